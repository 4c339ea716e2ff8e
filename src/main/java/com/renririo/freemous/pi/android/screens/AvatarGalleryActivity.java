/*
 * Shows the saved avatars from AvatarGridAdapter in a grid. A tap opens the detail screen; a long
 * press starts a contextual action mode for multi-select, with delete and select-all. The
 * actionMode field is the shared state that switches the grid between opening items and toggling
 * their selection. It is set by the long-click listener and cleared when the mode is destroyed.
 * Back and up return by starting MainActivity and finishing this activity.
 */
package com.renririo.freemous.pi.android.screens;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.renririo.freemous.R;
import com.renririo.freemous.client.app.adapter.AvatarGridAdapter;
import com.renririo.freemous.pi.android.core.FreemousApplication;

public class AvatarGalleryActivity extends AppCompatActivity {

  private Toolbar toolbar;
  private ActionBar actionBar;
  private AvatarGridAdapter avatarAdapter;
  private GridView gridView;
  /**
   * Non-null while the contextual action bar is showing. The long-click listener sets it and
   * onDestroyActionMode clears it.
   */
  private ActionMode actionMode;
  private String screenName = "Avatar Gallery";
  private Tracker tracker;

  private void navigateToMain() {
    final Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    finish();
  }

  private void setupGrid() {
    gridView = findViewById(R.id.content_avatar_gallery_grid);
    avatarAdapter = new AvatarGridAdapter(this);
    // The GridView shows this container in place of the grid whenever the adapter has no items.
    gridView.setEmptyView(findViewById(R.id.empty_state_container));
    gridView.setAdapter(avatarAdapter);
    gridView.setOnItemClickListener(new ItemClickListener());
    gridView.setOnItemLongClickListener(new ItemLongClickListener());
  }

  private void setupToolbar() {
    toolbar = findViewById(R.id.toolbar_avatar_gallery);
    setSupportActionBar(toolbar);
    actionBar = getSupportActionBar();
    final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
    actionBar.setHomeAsUpIndicator(upArrow);
    actionBar.setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public void onBackPressed() {
    navigateToMain();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_avatar_gallery);
    setupToolbar();
    setupGrid();

    tracker = ((FreemousApplication) getApplication()).getTracker();

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == android.R.id.home) {
      navigateToMain();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onStart() {
    super.onStart();
    tracker.setScreenName(screenName);
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  private void showSnackbar(String text) {
    Snackbar.make(findViewById(R.id.coordinator_avatar_gallery), text, Snackbar.LENGTH_LONG)
        .show();
  }

  /**
   * Handles the contextual action bar's menu and keeps the status bar color and the adapter's
   * selection in step with its lifecycle.
   */
  private class ActionModeCallback implements ActionMode.Callback {

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      switch (item.getItemId()) {
        // Delete asks for confirmation. Confirming removes the selected items and reports it in a
        // snackbar. Cancelling finishes the mode, which clears the selection through
        // onDestroyActionMode.
        case R.id.menu_avagal_item_delete:
          final MaterialDialog.Builder builder = new MaterialDialog.Builder(AvatarGalleryActivity.this);
          builder.title(R.string.delete_dialog_title);
          builder.positiveText(R.string.action_delete_ava_json);
          builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
              avatarAdapter.deleteSelected();
              showSnackbar(getString(R.string.delete_ava_snackbar_deleted));
              tracker.send(new HitBuilders.EventBuilder()
                  .setCategory("avatar gallery")
                  .setAction("confirmed delete")
                  .build());
            }
          });
          builder.negativeText(R.string.delete_dialog_dismiss);
          builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
              if (actionMode != null) {
                actionMode.finish();
              }
              tracker.send(new HitBuilders.EventBuilder()
                  .setCategory("avatar gallery")
                  .setAction("canceled delete")
                  .build());
            }
          });

          builder.show();
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("avatar gallery")
              .setAction("selected delete")
              .build());
          break;

        case R.id.menu_avagal_item_select_all:
          avatarAdapter.selectAll();

          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("avatar gallery")
              .setAction("selected all")
              .build());
          break;

        default:
          // Unknown items return false, leaving them unhandled.
          return false;
      }
      return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      // Inflate a menu resource providing context menu items
      mode.getMenuInflater().inflate(R.menu.menu_avagal_cab, menu);

      // Change status bar color
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // The status bar is recolored while the bar is shown and restored in onDestroyActionMode.
        // setStatusBarColor exists only from API 21, hence the version check.
        getWindow().setStatusBarColor(ContextCompat.getColor(AvatarGalleryActivity.this, R.color.cab_status_bar));
      }

      return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
      // Change status bar color
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        getWindow().setStatusBarColor(ContextCompat.getColor(AvatarGalleryActivity.this, R.color.colorPrimaryDark));
      }

      // The selection and the adapter's listener are cleared first, then actionMode is nulled so
      // the next long press can start a fresh mode.
      avatarAdapter.resetSelection();
      avatarAdapter.clearListener();
      actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // False means the menu was not changed.
      return false;
    }

  }

  private class ItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // In selection mode a tap toggles the item. When the count drops to zero the mode ends; for
      // example, with one item selected, tapping it again gives 0 and the mode finishes.
      if (actionMode != null) {
        final boolean isSelected = avatarAdapter.isSelected(position);
        avatarAdapter.setSelected(position, !isSelected);

        final int selected = avatarAdapter.getSelectedCount();
        if (selected == 0) {
          actionMode.finish();
        }

        tracker.send(new HitBuilders.EventBuilder()
            .setCategory("avatar gallery")
            .setAction("selected avatar when in CAB")
            .build());

      } else {
        // These are the three extras AvatarDetailActivity requires. The parent is AVAGAL so back
        // returns to a new gallery, and the gallery shortcut is hidden because the user came from
        // the gallery.
        final Intent intent = new Intent(AvatarGalleryActivity.this, AvatarDetailActivity.class);
        intent.putExtra("AVA_URI_KEY", avatarAdapter.getUri(position).toString());
        intent.putExtra("PARENT_ACTIVITY", AvatarDetailActivity.ParentScreen.AVAGAL.toString());
        intent.putExtra("SHOW_AVAGAL_BTN", false);
        tracker.send(new HitBuilders.EventBuilder()
            .setCategory("avatar gallery")
            .setAction("selected avatar")
            .build());
        startActivity(intent);
        finish();
      }

    }
  }

  private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      // A long press starts selection mode only when none is active; otherwise it returns false
      // and leaves the event unconsumed.
      if (actionMode == null) {
        actionMode = startSupportActionMode(new ActionModeCallback());
        // The adapter receives the action mode before the first item is marked selected.
        avatarAdapter.setListener(actionMode);
        avatarAdapter.setSelected(position, true);
        tracker.send(new HitBuilders.EventBuilder()
            .setCategory("avatar gallery")
            .setAction("launched CAB")
            .build());
        return true;
      } else {
        return false;
      }
    }
  }
}
