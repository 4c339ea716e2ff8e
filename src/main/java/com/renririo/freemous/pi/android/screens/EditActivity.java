/*
 * Shows the photo being edited behind the chosen avatar frame, lets the user pan and zoom the
 * photo, and then saves or discards the result. The shared AvatarEditor session supplies both
 * images as URIs. On each resume, loadImages loads them with Glide and attaches a
 * PhotoViewAttacher to the photo. Saving crops the on-screen composition to the frame's bounds and
 * hands the bitmap to an ExportAvatarTask before the editor is reset. Discarding deletes a
 * captured photo's cache file, discards the session and returns to MainActivity, and every action
 * is reported to the analytics tracker.
 */
package com.renririo.freemous.pi.android.screens;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renririo.freemous.R;
import com.renririo.freemous.common.mapping.Identifiable;
import com.renririo.freemous.core.editor.AvatarEditSession;
import com.renririo.freemous.core.editor.AvatarEditor;
import com.renririo.freemous.core.source.AvatarSourceType;
import com.renririo.freemous.pi.android.core.FreemousApplication;
import com.renririo.freemous.storage.AvatarFileStore;
import com.renririo.freemous.storage.CacheUriProvider;
import com.renririo.freemous.tasks.ExportAvatarTask;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EditActivity extends AppCompatActivity implements Identifiable {

    private ImageView capturedImage, avatarImage;

    private MaterialRippleLayout discardButton, changeFrameButton;

    private FloatingActionButton saveButton;

    /**
     * Recreated on every loadImages call. The previous one is cleaned up first, so repeated
     * resumes do not leave older attachers bound to the same ImageView.
     */
    private PhotoViewAttacher photoViewAttacher;

    /**
     * Taken from the application in onCreate, which runs before onStart and before any click
     * handler that uses it.
     */
    private Tracker tracker;
    private String screenName = "Edit";

    private void initViews() {

        capturedImage = findViewById(R.id.captured_image);
        avatarImage = findViewById(R.id.avatar_image);
        saveButton = findViewById(R.id.save_button);
        discardButton = findViewById(R.id.discard_button);
        changeFrameButton = findViewById(R.id.change_frame_button);
    }

    /**
     * Runs on every resume, so both images are reloaded and the zoom levels are rebuilt each time
     * the screen returns.
     */
    private void loadImages() {

        // For a captured photo, Glide's memory and disk caches are emptied before loading, so the
        // image is read from its URI instead of from an earlier cached copy.
        if (AvatarEditor.getInstance().getSession().getSource().getType() == AvatarSourceType.CAPTURED) {
            // Glide requires clearDiskCache to run off the main thread, hence the background
            // thread. clearMemory, by contrast, must run on the main thread.
            new Thread() {
                @Override
                public void run() {
                    Glide.get(EditActivity.this).clearDiskCache();
                }
            }.start();
            Glide.get(this).clearMemory();
        }

        AvatarEditSession session = (AvatarEditSession) AvatarEditor.getInstance().getSession();

        Uri imageUri = (Uri) session.getSource().getContent();
        Uri frameUri = (Uri) session.getAvatar().getContent();

        Glide.with(this).load(frameUri).into(avatarImage);
        Glide.with(this).load(imageUri).into(capturedImage);

        // With a base of 1, getFraction returns each fraction resource unscaled, so a value
        // written as 250% yields 2.5.
        float deviceDensity = 1;
        float minZoom = getResources().getFraction(R.fraction.edit_minScale, (int) deviceDensity, (int) deviceDensity);
        float midZoom = getResources().getFraction(R.fraction.edit_medScale, (int) deviceDensity, (int) deviceDensity);
        float maxZoom = getResources().getFraction(R.fraction.edit_maxScale, (int) deviceDensity, (int) deviceDensity);
        if (photoViewAttacher != null) photoViewAttacher.cleanup();
        photoViewAttacher = new PhotoViewAttacher(capturedImage);
        photoViewAttacher.setScaleLevels(minZoom, midZoom, maxZoom);
        photoViewAttacher.setZoomTransitionDuration(getResources().getInteger(R.integer.zoom_anim_duration));
    }

    // Crops the layout's drawing cache to the bounds of the avatar image and scales it to a square
    private Bitmap captureAvatarBitmap() {

        View avatarLayout = findViewById(R.id.primary_view);

        // Hidden before the capture so the guide overlay is not drawn into the saved avatar.
        findViewById(R.id.crop_guide).setVisibility(View.GONE);
        ViewGroup.LayoutParams params = avatarImage.getLayoutParams();

        int[] avatarLocation = new int[2];
        int[] avatarLayoutLocation = new int[2];

        // Subtracting the layout's screen position from the avatar's gives the avatar's offset
        // inside the layout's drawing cache. For example, an avatar at (40, 300) inside a layout
        // at (0, 100) is cropped from (40, 200).
        avatarImage.getLocationOnScreen(avatarLocation);
        avatarLayout.getLocationOnScreen(avatarLayoutLocation);

        avatarLayout.setDrawingCacheEnabled(true);
        avatarLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The layout params width and height are used as pixel sizes, so the avatar view needs
        // fixed dimensions that fit inside the layout, or createBitmap throws.
        Bitmap avatar = Bitmap.createBitmap(avatarLayout.getDrawingCache(),
                avatarLocation[0] - avatarLayoutLocation[0],
                avatarLocation[1] - avatarLayoutLocation[1],
                params.width, params.height);

        // Stretches the crop to a square of its longest side: a 300 by 280 crop becomes 300 by
        // 300, scaled without filtering.
        int longestSide = Math.max(avatar.getWidth(), avatar.getHeight());

        return Bitmap.createScaledBitmap(avatar, longestSide, longestSide, false);
    }

    private void initButtons() {

        Drawable checkIcon = ContextCompat.getDrawable(this, R.drawable.ic_check_black_24dp);
        saveButton.setImageDrawable(checkIcon);
        saveButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color
                .orange_800)));

        ImageView discardImage = findViewById(R.id.discard_image);
        Drawable trashIcon = ContextCompat.getDrawable(this, R.drawable.ic_delete_black_24dp);
        discardImage.setImageDrawable(trashIcon);

        // Hides the frame-change icon and makes its ripple container disabled and invisible, which
        // takes it out of interaction while keeping its layout space.
        findViewById(R.id.change_frame_image).setVisibility(View.GONE);
        MaterialRippleLayout rippleLayout = findViewById(R.id.change_frame_button);
        rippleLayout.setEnabled(false);
        rippleLayout.setVisibility(View.INVISIBLE);
    }

    private void setClickListeners() {

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAvatar();
            }
        });
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardAvatar();
            }
        });

        changeFrameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFrameGallery();
            }
        });
    }

    /**
     * The bitmap is captured from the views before the editor is reset, and the export continues
     * in ExportAvatarTask after this method returns.
     */
    public void saveAvatar() {

        Bitmap avatarBitmap = captureAvatarBitmap();

        AvatarFileStore fileStore = new AvatarFileStore(this);
        ExportAvatarTask exportTask = new ExportAvatarTask(this, avatarBitmap, fileStore);
        exportTask.execute();
        AvatarEditor.getInstance().reset();

        tracker.send(new HitBuilders.EventBuilder().setCategory("avatar").setAction("accepted avatar").build());
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the discard button rather than simply finishing the activity.
        discardAvatar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView. initViews must also run
        // before initButtons and setClickListeners, which use the fields it fills.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_edit);

        initViews();
        initButtons();
        setClickListeners();

        tracker = ((FreemousApplication) getApplication()).getTracker();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        loadImages();
    }

    @Override
    protected void onStart() {
        super.onStart();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void openFrameGallery() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("avatar").setAction("change avatar frame by opening frame gallery in Edit").build());

        Intent intent = new Intent(this, FrameGalleryActivity.class);
        startActivity(intent);
        finish();
    }

    public void discardAvatar() {
        // The cache file from CacheUriProvider is deleted only for a captured source, and other
        // sources leave their files untouched. The session is then discarded, a new MainActivity
        // is started and this activity finishes.
        if (AvatarEditor.getInstance().getSession().getSource().getType() ==
                AvatarSourceType.CAPTURED) {
            File imageFile = new CacheUriProvider(this).cacheFile();
            imageFile.delete();
        }
        AvatarEditor.getInstance().discard();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        tracker.send(new HitBuilders.EventBuilder().setCategory("avatar").setAction("discarded avatar").build());
    }
}
