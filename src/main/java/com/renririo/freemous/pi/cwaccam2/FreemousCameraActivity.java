/*
 * Hosts MainCameraFragment in a full-screen, title-less cwac-cam2 camera activity. buildFragment
 * creates the fragment from intent extras and keeps it, so onBackPressed lets the fragment close
 * an open menu first and uses default back handling only when nothing was handled.
 */
package com.renririo.freemous.pi.cwaccam2;

import android.media.CamcorderProfile;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import com.commonsware.cwac.cam2.CameraActivity;
import com.commonsware.cwac.cam2.ZoomStyle;

/**
 * FreemousCameraActivity - extends CameraActivity
 * Used to instansiate MainCameraFragment.
 */
public class FreemousCameraActivity extends CameraActivity {

    private MainCameraFragment fragment;

    @Override
    public void onBackPressed() {
        if (!this.fragment.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before super.onCreate because Android requires them before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected MainCameraFragment buildFragment() {
        // Missing extras fall back to false for the media-store update and QUALITY_HIGH for
        // quality; a missing zoom style arrives as null.
        this.fragment = MainCameraFragment.newInstance(getOutputUri(),
                        getIntent().getBooleanExtra("cwac_cam2_update_media_store",
                                false),
                        getIntent().getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY,
                                CamcorderProfile.QUALITY_HIGH),
                        (ZoomStyle)getIntent().getSerializableExtra("cwac_cam2_zoom_style"));
        return this.fragment;
    }
}
