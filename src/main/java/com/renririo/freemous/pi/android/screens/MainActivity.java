package com.renririo.freemous.pi.android.screens;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.commonsware.cwac.cam2.CameraActivity;
import com.commonsware.cwac.cam2.Facing;
import com.commonsware.cwac.cam2.FlashMode;
import com.commonsware.cwac.cam2.FocusMode;
import com.commonsware.cwac.cam2.ZoomStyle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renririo.freemous.R;
import com.renririo.freemous.core.api.files.UriProvider;
import com.renririo.freemous.common.mapping.Mapping;
import com.renririo.freemous.core.avatar.AvatarItem;
import com.renririo.freemous.core.editor.AvatarEditSession;
import com.renririo.freemous.core.editor.AvatarEditor;
import com.renririo.freemous.core.source.AvatarSourceType;
import com.renririo.freemous.pi.android.core.model.TypedUri;
import com.renririo.freemous.pi.cwaccam2.FreemousCameraActivity;
import com.renririo.freemous.cache.FrameManager;
import com.renririo.freemous.storage.CacheUriProvider;
import com.renririo.freemous.storage.LogcatLogger;
import com.renririo.freemous.storage.TutorialFlags;
import com.renririo.freemous.tasks.RestoreTask;

import java.io.File;

/**
 * Entry screen. It shows the loading layout, restores state once, and then hands off to the
 * camera. Every exit from this screen either starts another activity and finishes, or goes back to
 * the camera.
 */
public class MainActivity extends AppCompatActivity implements Mapping<Uri, File> {
  /**
   * This is static, so it outlives a single MainActivity instance. Once a restore has completed in
   * this process, later starts skip RestoreTask and open the camera directly.
   */
  private static boolean introShown;

  /**
   * Returns a {@link UriProvider} for the cached location of the captured photo.
   *
   * @return A {@link UriProvider} backed by {@link CacheUriProvider}.
   */
  public UriProvider<Uri, File> getPhotoSource() {
    return new CacheUriProvider(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 33367: camera request, 33368: image pick request
    if (requestCode == 33367) {
      if (resultCode == RESULT_OK) {
        LogcatLogger.getInstance().info("MainActivity received captured photo.");

        // disable transition to/from camera
        overridePendingTransition(0, 0);

        Uri uri = data.getData();

        onPhotoReceived(AvatarSourceType.CAPTURED, uri);
      } else if (resultCode == 78956) {
        if (data != null) {
          // get the request string sent by the camera activity
          String camActivityRequestCode = data.getStringExtra("CAM_REQ");

          // A CAM_REQ that matches none of the five strings reaches the default and throws.
          switch (camActivityRequestCode) {
            case "OPEN_AVAGAL":
              openAvatarGallery();
              break;
            case "OPEN_FRAMEGAL":
              openFrameGallery();
              break;
            case "LOAD_PHOTO":
              pickPhotoFromGallery();
              break;
            case "OPEN_HELP":
              openHelp();
              break;
            case "OPEN_ABOUT":
              openAbout();
              break;
            default:
              throw new IllegalStateException("Invalid camera request.");
          }
        } else {
          LogcatLogger.getInstance().warn("CameraRequest received but the data is null.");
          throw new IllegalStateException("CameraRequest received but the data is null.");
        }
      } else if (resultCode == RESULT_CANCELED) {
        // Backing out of the camera also closes this screen instead of leaving the loading layout
        // showing.
        finish();
      }
    } else if (requestCode == 33368) {
      // Cancelling the picker returns to the camera. Any result other than OK or CANCELED is
      // ignored.
      if (resultCode == RESULT_CANCELED) {
        launchCamera();
      } else {
        if (resultCode == RESULT_OK) {
          Uri photoUri = data.getData();
          onPhotoReceived(AvatarSourceType.LOADED, photoUri);
        }
      }
    }
  }

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A window feature has to be requested before setContentView. Android throws if it is
    // requested after content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow()
        .setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_loading);

    // This runs from onCreate only, so each instance checks once, not on every resume.
    runStartupCheck();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Runs on every resume, so the loading controls are disabled again whenever this screen
    // returns to the foreground.
    styleLoadingViews();
  }

  /**
   * When a photo is received, this method starts the {@code EditActivity}.
   *
   * @param sourceType The photo's source.
   * @param photoUri The photo's URI.
   */
  public void onPhotoReceived(AvatarSourceType sourceType, Uri photoUri) {
    switch (sourceType) {
      case CAPTURED:
        LogcatLogger.getInstance().info("Captured photo: " + photoUri.toString());
        startEditSession(photoUri, AvatarSourceType.CAPTURED);
        break;
      case LOADED:
        LogcatLogger.getInstance().info("User has loaded photo: " + photoUri.toString());
        startEditSession(photoUri, AvatarSourceType.LOADED);
        break;
      default:
        throw new IllegalStateException("Invalid UserPhotoType in onResultReceived.");
    }

    Intent intent = new Intent(this, EditActivity.class);
    startActivity(intent);

    finish();
  }

  /**
   * Starts an edit session for the given photo.
   *
   * @param photoUri The photo's URI.
   * @param type The photo's source.
   */
  private void startEditSession(Uri photoUri, AvatarSourceType type) {
    // Precondition: FrameManager must already have a current frame. Its avatar is the one being
    // edited.
    AvatarItem avatarItem = FrameManager.getInstance().getCurrentState().getAvatar();
    TypedUri typedUri = new TypedUri(type, photoUri);
    AvatarEditSession session = new AvatarEditSession(avatarItem, typedUri);
    AvatarEditor.getInstance().startEdit(session);
  }

  /**
   * Deletes the cached camera photo, if any, before the camera is launched.
   */
  private void deleteCachedCapture() {
    // This is the same cache URI that launchCamera passes as the camera's output target. Clearing
    // it first means a file found there after a capture came from that capture.
    File cachedPhoto = new File(getPhotoSource().getUri().getPath());

    if (cachedPhoto.exists()) {
      LogcatLogger.getInstance().info("Camera cache found. Deleted.");
      cachedPhoto.delete();
    }
  }

  /**
   * On the first check, runs {@link RestoreTask} and then shows the tutorial dialog if
   * it has not been shown yet, or launches the camera otherwise. Later checks launch
   * the camera directly.
   */
  private void runStartupCheck() {
    if (!introShown) {
      new RestoreTask(this, new RestoreTask.RestoreListener() {

        @Override
        public void onRestored() {
          // introShown is set only once the restore reports back. If the activity is recreated
          // before then, the restore runs again.
          introShown = true;

          if (!TutorialFlags.getInstance().isDone()) {
            showTutorialDialog();
            // The flag is set as soon as the prompt is shown, not when the user acts on it. The
            // prompt therefore appears at most once, even if dismissed.
            TutorialFlags.getInstance().setDone(true);
          } else {
            launchCamera();
          }
        }
      }).execute();
    } else {
      launchCamera();
    }
  }

  /**
   * Loads a user's gallery and prompts user to select an image. A dialog is shown
   * if no app can handle the request.
   */
  private void pickPhotoFromGallery() {
    // Intent asking for photo, but not an intent that can launch a camera.
    Intent intent = new Intent();
    intent.setType(getString(R.string.image_type_intent));
    intent.setAction(Intent.ACTION_GET_CONTENT);
    try {
      startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)),
          33368);
    } catch (ActivityNotFoundException e) {
      new MaterialDialog.Builder(this).title(R.string.app_not_found_title)
          .theme(Theme.LIGHT)
          .cancelable(true)
          .canceledOnTouchOutside(true)
          .positiveText(R.string.take_selfie_insead)
          .build()
          .show();
    }
  }

  /**
   * Launches {@link AboutActivity}.
   */
  private void openAbout() {
    Intent intent = new Intent(this, AboutActivity.class);
    startActivity(intent);

    finish();
  }

  /**
   * Launches {@link AvatarGalleryActivity}.
   */
  private void openAvatarGallery() {
    Intent intent = new Intent(this, AvatarGalleryActivity.class);
    startActivity(intent);

    finish();
  }

  /**
   * Launches {@link FrameGalleryActivity}.
   */
  private void openFrameGallery() {
    Intent intent = new Intent(this, FrameGalleryActivity.class);
    startActivity(intent);

    finish();
  }

  /**
   * Launches {@link HelpActivity}.
   */
  private void openHelp() {
    Intent intent = new Intent(this, HelpActivity.class);
    startActivity(intent);

    finish();
  }

  /**
   * Shows the tutorial dialog.
   */
  private void showTutorialDialog() {
    // Only the callback that calls openHelp leaves for another screen. Every other path ends in
    // launchCamera: the follow-up dialog's two callbacks and both cancel listeners.
    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
    builder.theme(Theme.LIGHT);
    builder.title(R.string.freemous_tutorial_title);
    builder.positiveText(R.string.open_tutorial_negative_button);

    builder.onPositive(new MaterialDialog.SingleButtonCallback() {

      @Override
      public void onClick(MaterialDialog dialog, DialogAction which) {
        openHelp();
      }
    });

    builder.negativeText(R.string.open_tutorial_positive_button);
    builder.onNegative(new MaterialDialog.SingleButtonCallback() {

      @Override
      public void onClick(final MaterialDialog dialog, DialogAction which) {
        // MainActivity.this is used because inside the anonymous callback "this" is the callback
        // object, not a Context.
        MaterialDialog.Builder inner = new MaterialDialog.Builder(MainActivity.this);
        inner.theme(Theme.LIGHT);
        inner.title(R.string.freemous_read_tutorial_dialog_title);
        inner.positiveText(R.string.take_selfie_insead);
        inner.onPositive(new MaterialDialog.SingleButtonCallback() {

          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            launchCamera();
          }
        });

        inner.onNegative(new MaterialDialog.SingleButtonCallback() {

          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            launchCamera();
          }
        });

        inner.cancelable(true);
        inner.canceledOnTouchOutside(true);
        inner.cancelListener(new DialogInterface.OnCancelListener() {

          @Override
          public void onCancel(DialogInterface dialog) {
            launchCamera();
          }
        });
        inner.show();
      }
    });

    builder.cancelable(true);
    builder.canceledOnTouchOutside(true);
    builder.cancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        // Cancelling also opens the camera, so dismissing the prompt does not strand the user on
        // the loading layout.
        launchCamera();
      }
    });

    builder.show();
  }

  /**
   * Launches {@link FreemousCameraActivity}, which extends {@link CameraActivity} from the
   * cwac-cam2 camera library, to take a photo. The camera is set to back-facing mode with
   * no flash, continuous focus and a zoom seekbar.
   */
  private void launchCamera() {
    deleteCachedCapture();

    // setup the intent that will open the Activity
    CameraActivity.IntentBuilder b = new CameraActivity.IntentBuilder(this);
    b.skipConfirm();
    // The photo is written to the cache URI that deleteCachedCapture clears beforehand.
    b.to(getPhotoSource().getUri());
    b.zoomStyle(ZoomStyle.SEEKBAR);
    b.focusMode(FocusMode.CONTINUOUS);
    b.forceClassic();
    b.facing(Facing.BACK);
    b.flashMode(FlashMode.OFF);

    Intent i = b.build();
    // The builder targets CameraActivity. setClass swaps in FreemousCameraActivity and keeps the
    // extras the builder set.
    i.setClass(this, FreemousCameraActivity.class);
    // This pairs with overridePendingTransition(0, 0) on return, so neither direction animates.
    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    startActivityForResult(i, 33367);
  }

  /**
   * Disables any user controls that may launch other activities.
   */
  private void styleLoadingViews() {
    FloatingActionButton fab = findViewById(R.id.splash_fab);
    ColorStateList greyColors =
        ColorStateList.valueOf(android.graphics.Color.LTGRAY);
    // The FAB is only tinted grey here, not disabled. The three buttons below are the controls
    // that get disabled.
    fab.setBackgroundTintList(greyColors);
    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_photo_camera_white_24dp));

    ProgressBar progress = findViewById(R.id.splash_progress);
    progress.setIndeterminate(true);
    progress.setVisibility(View.VISIBLE);
    ViewCompat.setElevation(progress, 4.0f);

    findViewById(R.id.splash_gallery_btn).setEnabled(false);
    findViewById(R.id.splash_help_btn).setEnabled(false);
    findViewById(R.id.splash_about_btn).setEnabled(false);
    findViewById(R.id.splash_title).setVisibility(View.INVISIBLE);
  }

}
