/*
 * Shows the app icon, the installed version name, a disclaimer with clickable links, and a text
 * that opens a list of third-party libraries. Each time the screen starts it sends a screen-view
 * hit. Back and the toolbar up arrow both leave by starting MainActivity and finishing this
 * activity.
 */
package com.renririo.freemous.pi.android.screens;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.renririo.freemous.R;
import com.renririo.freemous.pi.android.core.FreemousApplication;

public class AboutActivity extends AppCompatActivity {

  /**
   * Name reported with the screen-view hit in onStart.
   */
  private String screenName = "About";
  private Tracker tracker;

  /**
   * Starts a fresh MainActivity and finishes this one, instead of relying on whatever is beneath
   * it on the back stack.
   */
  private void returnToMain() {
    final Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    finish();
  }

  @Override
  public void onBackPressed() {
    returnToMain();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    final Toolbar toolbar = findViewById(R.id.toolbar_about);
    setSupportActionBar(toolbar);
    final ActionBar actionBar = getSupportActionBar();
    final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
    // getSupportActionBar is non-null here only because the toolbar was installed just above.
    actionBar.setHomeAsUpIndicator(upArrow);
    actionBar.setDisplayHomeAsUpEnabled(true);

    final Drawable icon = getPackageManager().getApplicationIcon(getApplicationInfo());

    // If the package lookup fails, the label stays as the bare prefix with no version after it.
    String version = "Version ";
    try {
      version += getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    final ImageView appIcon = findViewById(R.id.main_app_icon);
    appIcon.setImageDrawable(icon);
    final TextView appVersion = findViewById(R.id.main_app_version);
    appVersion.setText(version);
    final TextView licenseText = findViewById(R.id.lik_licences);
    licenseText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Auto-detection is off, so the list shows only the libraries named here. The string
        // resource fields are passed so the library screen can find the definition strings stored
        // in app resources.
        new LibsBuilder()
            .withLibraries("CWACCam2", "RecyclerViewPager", "PhotoView", "MaterialRipple", "CircularReveal")
            .withFields(R.string.class.getFields())
            .withAutoDetect(false)
            .withLicenseShown(false)
            .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
            .withActivityTitle(getString(R.string.mat_aboutlibraries_title))
            .start(AboutActivity.this);
      }
    });

    final TextView disclaimer = findViewById(R.id.main_disclaimer);
    // Without LinkMovementMethod, links inside the disclaimer text would render but not respond to
    // taps.
    disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
    // The tracker is fetched at the end of onCreate. onStart uses it, and onStart always runs
    // after onCreate.
    tracker = ((FreemousApplication) getApplication()).getTracker();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();
    if (id == android.R.id.home) {
      returnToMain();
      return true;
    }
    // Items other than up go to the default handling.
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onStart() {
    super.onStart();
    tracker.setScreenName(screenName);
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }
}
