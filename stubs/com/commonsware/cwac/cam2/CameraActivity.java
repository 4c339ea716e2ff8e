/* Stand-in for the cwac-cam2 camera library (not served by any registry here). Shows the fragment
 * that buildFragment makes; a picture taken ends the activity with RESULT_OK and the output Uri. */
package com.commonsware.cwac.cam2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.Collections;

import de.greenrobot.event.EventBus;

public class CameraActivity extends Activity {
    private CameraFragment fragment;

    protected CameraFragment buildFragment() {
        return new CameraFragment();
    }

    protected Uri getOutputUri() {
        return getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the facing and flash-mode extras are read here; the zoom style, focus mode,
        // classic-API and confirm extras that IntentBuilder sets are ignored, whereas the library
        // applies them.
        CameraController controller = new CameraController((Facing) getIntent().getSerializableExtra("cwac_cam2_facing"));
        FlashMode flashMode = (FlashMode) getIntent().getSerializableExtra("cwac_cam2_flash_mode");
        if (flashMode != null) controller.getEngine().setPreferredFlashModes(Collections.singletonList(flashMode));
        fragment = buildFragment();
        fragment.setController(controller);
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(CameraEngine.PictureTakenEvent event) {
        fragment.shutdown();
        if (event.exception == null) setResult(RESULT_OK, new Intent().setData(getOutputUri()));
        finish();
    }

    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, CameraActivity.class);
        }

        public IntentBuilder skipConfirm() {
            intent.putExtra("cwac_cam2_confirm", false);
            return this;
        }

        public IntentBuilder to(Uri output) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            return this;
        }

        public IntentBuilder zoomStyle(ZoomStyle zoomStyle) {
            intent.putExtra("cwac_cam2_zoom_style", zoomStyle);
            return this;
        }

        public IntentBuilder focusMode(FocusMode focusMode) {
            intent.putExtra("cwac_cam2_focus_mode", focusMode);
            return this;
        }

        public IntentBuilder forceClassic() {
            intent.putExtra("cwac_cam2_force_classic", true);
            return this;
        }

        public IntentBuilder facing(Facing facing) {
            intent.putExtra("cwac_cam2_facing", facing);
            return this;
        }

        public IntentBuilder flashMode(FlashMode flashMode) {
            intent.putExtra("cwac_cam2_flash_mode", flashMode);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
