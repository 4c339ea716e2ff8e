/*
 * Robolectric tests that run the app from MainActivity into the camera screen and back. The
 * CameraEngine.PICTURE_SETTING system property names a picture file, and its bytes come back as
 * the captured photo. With the property unset, the camera screen finishes cancelled. MainActivity
 * starts the camera for a result; the tests build the camera activity from that intent, tap its
 * views, and then hand its result back through receiveResult to see what MainActivity does next.
 * tearDown clears the property and the app's singletons so that no state carries between tests.
 */
package com.renririo.freemous;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.commonsware.cwac.cam2.CameraEngine;
import com.google.android.material.snackbar.Snackbar;
import com.renririo.freemous.core.editor.AvatarEditSession;
import com.renririo.freemous.core.editor.AvatarEditor;
import com.renririo.freemous.pi.android.screens.EditActivity;
import com.renririo.freemous.pi.android.screens.MainActivity;
import com.renririo.freemous.pi.android.slider.FrameSlider;
import com.renririo.freemous.pi.cwaccam2.FreemousCameraActivity;

import com.renririo.freemous.pi.android.screens.AboutActivity;
import com.renririo.freemous.pi.android.screens.AvatarGalleryActivity;
import com.renririo.freemous.pi.android.screens.FrameGalleryActivity;
import com.renririo.freemous.pi.android.screens.HelpActivity;
import com.renririo.freemous.pi.cwaccam2.CameraRequests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @After
    public void tearDown() throws Exception {
        // Cleared because the camera behaves differently with and without a picture path, and a
        // value left by one test would change the next.
        System.clearProperty(CameraEngine.PICTURE_SETTING);
        AppTestSupport.newProcess();
    }

    @Test
    public void captureWithSliderFrameReachesEditor() throws Exception {
        File picture = AppTestSupport.picture("device.png", Color.BLUE);
        System.setProperty(CameraEngine.PICTURE_SETTING, picture.getPath());
        MainActivity main = AppTestSupport.startToCamera();
        // The camera is MainActivity's first start-for-result, and it must use request code 33367.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(33367, request.requestCode);
        FreemousCameraActivity camera = Robolectric.buildActivity(FreemousCameraActivity.class, request.intent).setup().get();
        // The progress bar goes GONE once the camera is ready; after that the shutter is enabled
        // and the zoom controls are visible.
        AppTestSupport.await(() -> camera.findViewById(R.id.cameraProgressBar).getVisibility() == View.GONE);
        assertTrue(camera.findViewById(R.id.camera_action).isEnabled());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.zoomContainer).getVisibility());

        ((FrameSlider) camera.findViewById(R.id.frame_slider)).scrollToPosition(2);
        // After the slider scrolls to position 2, the shutter tap finishes the camera with
        // RESULT_OK and a data URI whose file holds exactly the configured picture's bytes.
        AppTestSupport.tap(camera.findViewById(R.id.camera_action));
        AppTestSupport.await(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertArrayEquals(Files.readAllBytes(picture.toPath()),
                Files.readAllBytes(new File(result.getData().getPath()).toPath()));

        // Handing that result to MainActivity starts EditActivity. The edit session's avatar is
        // named d3, the name this test expects after scrolling to position 2, and its source
        // content is the captured URI.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(EditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AvatarEditSession session = (AvatarEditSession) AvatarEditor.getInstance().getSession();
        assertEquals("d3", session.getAvatar().getName());
        assertEquals(result.getData(), session.getSource().getContent());
    }

    @Test
    public void menuRequestsOpenTheirScreens() throws Exception {
        System.setProperty(CameraEngine.PICTURE_SETTING, AppTestSupport.picture("device.png", Color.BLUE).getPath());
        // Each row pairs a camera menu button with the screen MainActivity should open; null marks
        // load-photo, which starts a picker instead.
        Object[][] routes = {
                {R.id.avatar_button, AvatarGalleryActivity.class}, {R.id.frame_gallery_button, FrameGalleryActivity.class},
                {R.id.help_button, HelpActivity.class}, {R.id.about_button, AboutActivity.class},
                {R.id.load_photo_button, null}};
        for (Object[] route : routes) {
            // Each route gets a fresh MainActivity and camera, and newProcess at the end of the
            // loop resets the singletons before the next route.
            MainActivity main = AppTestSupport.startToCamera();
            ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
            FreemousCameraActivity camera = Robolectric.buildActivity(FreemousCameraActivity.class, request.intent).setup().get();
            AppTestSupport.tap(camera.findViewById((Integer) route[0]));
            assertTrue(camera.isFinishing());
            // Menu buttons finish the camera with result code 78956 instead of RESULT_OK; the
            // result intent carries the request.
            assertEquals(78956, shadowOf(camera).getResultCode());

            shadowOf(main).receiveResult(request.intent, 78956, shadowOf(camera).getResultIntent());
            // A screen route starts that screen and finishes MainActivity. Load-photo instead
            // starts a chooser for a result under code 33368.
            if (route[1] != null) {
                assertEquals(((Class<?>) route[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
                assertTrue(main.isFinishing());
            } else {
                ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
                assertEquals(33368, pick.requestCode);
                assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
            }
            AppTestSupport.newProcess();
        }
    }

    @Test
    public void cameraRequestRules() throws Exception {
        // isValidRequest accepts these five request names, rejects OPEN_SETTINGS and throws
        // NullPointerException for null.
        for (String name : new String[] {"LOAD_PHOTO", "OPEN_FRAMEGAL", "OPEN_AVAGAL", "OPEN_HELP", "OPEN_ABOUT"}) {
            assertTrue(CameraRequests.isValidRequest(name));
        }
        assertFalse(CameraRequests.isValidRequest("OPEN_SETTINGS"));
        assertThrows(NullPointerException.class, () -> CameraRequests.isValidRequest(null));

        MainActivity main = AppTestSupport.startToCamera();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // A 78956 result with an unknown CAM_REQ, or with no intent at all, makes MainActivity
        // throw IllegalStateException. A cancelled camera result finishes MainActivity.
        assertThrows(IllegalStateException.class,
                () -> shadowOf(main).receiveResult(request.intent, 78956, new Intent().putExtra("CAM_REQ", "OPEN_SETTINGS")));
        assertThrows(IllegalStateException.class, () -> shadowOf(main).receiveResult(request.intent, 78956, null));
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void controlsMenusAndBack() throws Exception {
        MainActivity main = AppTestSupport.startToCamera();
        FreemousCameraActivity camera = Robolectric.buildActivity(FreemousCameraActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // No picture property is set yet, so the camera finishes with RESULT_CANCELED without any
        // tap.
        AppTestSupport.await(() -> camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());

        System.setProperty(CameraEngine.PICTURE_SETTING, AppTestSupport.picture("device.png", Color.BLUE).getPath());
        // A second camera built from the same intent, now with a picture configured, gets past
        // loading.
        FreemousCameraActivity working = Robolectric.buildActivity(FreemousCameraActivity.class,
                camera.getIntent()).setup().get();
        AppTestSupport.await(() -> working.findViewById(R.id.cameraProgressBar).getVisibility() == View.GONE);
        ImageView flash = working.findViewById(R.id.flash_toggle_icon);
        Drawable before = flash.getDrawable();
        // The controls panel opens, and the flash toggle swaps the icon's drawable object.
        // Switching camera reloads, so the test waits on the progress bar again.
        AppTestSupport.tap(working.findViewById(R.id.camera_controls_action));
        assertEquals(View.VISIBLE, working.findViewById(R.id.camera_controls_panel).getVisibility());
        AppTestSupport.tap(working.findViewById(R.id.flash_toggle_button));
        assertNotSame(before, flash.getDrawable());
        AppTestSupport.tap(working.findViewById(R.id.switch_camera_button));
        AppTestSupport.await(() -> working.findViewById(R.id.cameraProgressBar).getVisibility() == View.GONE);

        // Back closes an open panel before anything else: first the controls panel, then the main
        // menu panel opened by menu_button. Each fades to INVISIBLE without finishing, and only
        // the third back, with no panel open, finishes the camera.
        working.onBackPressed();
        AppTestSupport.await(() -> working.findViewById(R.id.camera_controls_panel).getVisibility() == View.INVISIBLE);
        assertFalse(working.isFinishing());
        AppTestSupport.tap(working.findViewById(R.id.menu_button));
        assertEquals(View.VISIBLE, working.findViewById(R.id.main_menu_panel).getVisibility());
        working.onBackPressed();
        AppTestSupport.await(() -> working.findViewById(R.id.main_menu_panel).getVisibility() == View.INVISIBLE);
        working.onBackPressed();
        assertTrue(working.isFinishing());
    }

    @Test
    public void bottomBarSettlesWhenASnackbarReportsAgainMidAnimation() throws Exception {
        System.setProperty(CameraEngine.PICTURE_SETTING, AppTestSupport.picture("device.png", Color.BLUE).getPath());
        MainActivity main = AppTestSupport.startToCamera();
        FreemousCameraActivity camera = Robolectric.buildActivity(FreemousCameraActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        CoordinatorLayout coordinator = camera.findViewById(R.id.main_coordinator_layout);
        RelativeLayout bar = (RelativeLayout) camera.findViewById(R.id.menu_button).getParent();
        Snackbar.make(coordinator, "message", Snackbar.LENGTH_INDEFINITE).show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The snackbar is the last child added to the coordinator.
        View snackbar = coordinator.getChildAt(coordinator.getChildCount() - 1);
        // After one second the bar sits exactly one snackbar height higher, so the two do not
        // overlap.
        assertEquals(-snackbar.getHeight(), bar.getTranslationY(), 0);

        // Translating the snackbar down by its own height mimics it sliding out of view.
        snackbar.setTranslationY(snackbar.getHeight());
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).getBehavior();
        behavior.onDependentViewChanged(coordinator, bar, snackbar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        behavior.onDependentViewChanged(coordinator, bar, snackbar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, bar.getTranslationY(), 0);
    }
}
