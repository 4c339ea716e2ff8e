/*
 * Shows one saved avatar image and lets the user share, delete, or save it to external storage,
 * logging each action as an analytics event. It requires three intent extras: AVA_URI_KEY,
 * SHOW_AVAGAL_BTN and PARENT_ACTIVITY. If any is missing, onCreate throws. PARENT_ACTIVITY decides
 * where back, up and a confirmed delete go, always by starting that screen anew and finishing this
 * one. Saving needs write permission to external storage. If the permission is not yet granted,
 * the save happens only after the grant arrives in onRequestPermissionsResult.
 */
package com.renririo.freemous.pi.android.screens;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renririo.freemous.R;
import com.renririo.freemous.storage.LogcatLogger;
import com.renririo.freemous.pi.android.core.FreemousApplication;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.Random;

public class AvatarDetailActivity extends AppCompatActivity {

  /**
   * Parsed from the AVA_URI_KEY string. Share and delete turn its path into a File, so the path
   * must name a local file.
   */
  private Uri imageUri;
  /**
   * When true, onCreateOptionsMenu inflates the menu holding the gallery shortcut.
   */
  private boolean showAvagalButton = false;
  /**
   * Set from the PARENT_ACTIVITY extra via ParentScreen.valueOf.
   */
  private ParentScreen parentScreen;
  private String screenName = "Avatar Detail";
  private Tracker tracker;

  /**
   * MAIN opens MainActivity and AVAGAL opens the gallery. Either way a new instance is started and
   * this one is finished.
   */
  private void navigateToParent() {
    if (parentScreen == ParentScreen.MAIN) {
      final Intent intent = new Intent(this, MainActivity.class);
      startActivity(intent);
      finish();
    } else if (parentScreen == ParentScreen.AVAGAL) {
      final Intent intent = new Intent(this, AvatarGalleryActivity.class);
      startActivity(intent);
      finish();
    }
  }

  private void loadImage() {
    // Lookup view for data population
    ImageView preview = findViewById(R.id.content_avatar_detail_ava_preview);
    // Populate the data into the template view using the data object
    Glide.with(this)
        .load(imageUri)
        .into(preview);
  }

  private void setupButtons() {
    FloatingActionButton shareButton = findViewById(R.id.content_avatar_detail_share_button);
    FloatingActionButton deleteButton = findViewById(R.id.content_avatar_detail_delete_button);
    FloatingActionButton saveButton = findViewById(R.id.content_avatar_detail_save_button);
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(getString(R.string.share_image_type));
        // The content URI is built with the authority "<package>.provider", which has to match a
        // FileProvider declared for the app. requireNonNull throws if the URI has no path.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),
            getApplicationContext().getPackageName() + ".provider",
            new File(Objects.requireNonNull(imageUri.getPath()))));
        tracker.send(new HitBuilders.EventBuilder()
            .setCategory("avatar detail")
            .setAction("pressed share avatar button")
            .build());
        startActivity(Intent.createChooser(shareIntent,
            getString(R.string.share_dialog_intro)));
      }
    });
    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Nothing is deleted until the user confirms in the dialog.
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(AvatarDetailActivity.this);
        builder.title(R.string.delete_dialog_title);
        builder.positiveText(R.string.action_delete_ava_json);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            // The result of delete is not checked; the screen navigates back to its parent either
            // way.
            final File image = new File(imageUri.getPath());
            if (image.exists()) {
              image.delete();
            }
            tracker.send(new HitBuilders.EventBuilder()
                .setCategory("avatar detail")
                .setAction("confirmed delete")
                .build());
            navigateToParent();
          }
        });
        builder.negativeText(R.string.delete_dialog_cancel);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            tracker.send(new HitBuilders.EventBuilder()
                .setCategory("avatar detail")
                .setAction("canceled delete")
                .build());
          }
        });
        builder.show();
        // The press is logged right after the dialog opens, separately from the later confirm or
        // cancel event.
        tracker.send(new HitBuilders.EventBuilder()
            .setCategory("avatar detail")
            .setAction("pressed delete button")
            .build());
      }
    });

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // When the permission is missing, this tap saves nothing. On API 23+ it asks for the
        // permission, and the save continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1 is not checked when the result arrives.
            ActivityCompat.requestPermissions(AvatarDetailActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
          }
        } else {
          // A success toast is shown only when the JPEG was written; a failure shows nothing.
          if (saveImage(decodeBitmap(imageUri))) {
            Toasty.a(getApplicationContext(), "Save Image Success !!", Toast.LENGTH_SHORT, true).show();
          }
        }

        tracker.send(new HitBuilders.EventBuilder()
            .setCategory("avatar detail")
            .setAction("pressed save button")
            .build());
      }
    });
  }

  @Override
  public void onBackPressed() {
    navigateToParent();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_avatar_detail);
    final Toolbar toolbar = findViewById(R.id.toolbar_avatar_detail);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    final Bundle passedData = getIntent().getExtras();
    // All three extras must be present; there are no defaults for any of them.
    if (passedData == null
        || !passedData.containsKey("AVA_URI_KEY")
        || !passedData.containsKey("SHOW_AVAGAL_BTN")
        || !passedData.containsKey("PARENT_ACTIVITY")) {
      LogcatLogger.getInstance().error("AvatarDetailActivity called without arguments.");
      throw new IllegalStateException("AvatarDetailActivity called without arguments.");
    }
    imageUri = Uri.parse(passedData.getString("AVA_URI_KEY"));
    showAvagalButton = passedData.getBoolean("SHOW_AVAGAL_BTN");
    // valueOf throws IllegalArgumentException for any name other than MAIN or AVAGAL.
    parentScreen = ParentScreen.valueOf(passedData.getString("PARENT_ACTIVITY"));

    loadImage();
    setupButtons();

    tracker = ((FreemousApplication) getApplication()).getTracker();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning true with no inflated items gives an empty options menu when the shortcut is
    // hidden.
    if (showAvagalButton) {
      getMenuInflater().inflate(R.menu.menu_avatar_detail, menu);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();
    switch (id) {
      case android.R.id.home:
        navigateToParent();
        tracker.send(new HitBuilders.EventBuilder()
            .setCategory("avatar detail")
            .setAction("went back to parent activity")
            .build());
        return true;
      case R.id.action_avatar_detail_shortcut_go_to_gallery:
        final Intent intent = new Intent(this, AvatarGalleryActivity.class);
        tracker.send(new HitBuilders.EventBuilder()
            .setCategory("avatar detail")
            .setAction("pressed shortcut to avatar gallery")
            .build());
        startActivity(intent);
        finish();
        // After finishing, this case falls through to the superclass call, whereas home returns
        // true directly.
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Only the first result is checked, since a single permission was requested.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      if (saveImage(decodeBitmap(imageUri))) {
        Toasty.a(getApplicationContext(), "Save Image Success !!", Toast.LENGTH_SHORT, true).show();
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    tracker.setScreenName(screenName);
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  /**
   * Opens the URI read-only through the ContentResolver and decodes it. It returns null if opening
   * throws an IOException or if BitmapFactory cannot decode the data.
   */
  private Bitmap decodeBitmap(Uri uri) {
    Bitmap bitmap = null;
    try {
      ParcelFileDescriptor parcelFileDescriptor =
          getContentResolver().openFileDescriptor(uri, "r");
      FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
      bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
      parcelFileDescriptor.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  /**
   * Writes a JPEG at quality 90 into freemous_images under the external storage root, creating the
   * folder when absent. The name uses a random number from 0 to 9999, so n = 42 gives
   * Image-42.jpg. A file that already has that name is deleted and replaced. A null bitmap makes
   * compress throw; the catch turns that into false.
   */
  private boolean saveImage(Bitmap finalBitmap) {
    String storageDir = Environment.getExternalStorageDirectory().toString();
    File myDir = new File(storageDir + "/freemous_images");
    if (!myDir.exists()) {
      myDir.mkdirs();
    }
    Random generator = new Random();
    int n = 10000;
    n = generator.nextInt(n);
    String fname = "Image-" + n + ".jpg";
    File file = new File(myDir, fname);
    if (file.exists()) file.delete();
    try (FileOutputStream out = new FileOutputStream(file)) {
      finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
      out.flush();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * The constant names travel as strings in the PARENT_ACTIVITY extra, so renaming one breaks the
   * valueOf lookup in onCreate.
   */
  public enum ParentScreen {
    MAIN, AVAGAL;
  }
}
