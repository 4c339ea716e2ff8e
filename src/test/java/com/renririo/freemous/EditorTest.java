/*
 * Robolectric tests that follow a photo into EditActivity, either from the camera's load-photo
 * request or from a capture, and then through saving or discarding. pickPhoto plays the picker's
 * part and returns whatever MainActivity starts next. The save test checks the written avatar's
 * folder, name, byte format and pixels. The discard test checks that the cached capture is deleted
 * and that the camera reports the discard. The editor's state lives in the AvatarEditor singleton,
 * which tearDown resets along with the picture property.
 */
package com.renririo.freemous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.commonsware.cwac.cam2.CameraEngine;
import com.renririo.freemous.core.editor.AvatarEditor;
import com.renririo.freemous.core.editor.EditState;
import com.renririo.freemous.pi.android.screens.AvatarDetailActivity;
import com.renririo.freemous.pi.android.screens.EditActivity;
import com.renririo.freemous.pi.android.screens.MainActivity;
import com.renririo.freemous.pi.cwaccam2.FreemousCameraActivity;
import com.renririo.freemous.storage.AvatarFileStore;
import com.renririo.freemous.storage.CacheUriProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import uk.co.senab.photoview.PhotoViewAttacher;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    @After
    public void tearDown() throws Exception {
        System.clearProperty(CameraEngine.PICTURE_SETTING);
        AppTestSupport.newProcess();
    }

    /** The camera's load-photo request, answered by the picker with the given photo. */
    private static Intent pickPhoto(MainActivity main, Uri photo) {
        // The camera is the first start-for-result. Answering it with 78956 and LOAD_PHOTO makes
        // MainActivity start a chooser that wraps a GET_CONTENT request for images.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(camera.intent, 78956, new Intent().putExtra("CAM_REQ", "LOAD_PHOTO"));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Intent wanted = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, wanted.getAction());
        assertEquals("image/*", wanted.getType());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void pickedPhotoIsSavedUnderTheFrame() throws Exception {
        File photo = AppTestSupport.picture("photo.png", Color.GREEN);
        MainActivity main = AppTestSupport.startToCamera();
        Intent edit = pickPhoto(main, Uri.fromFile(photo));
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        ImageView frame = editor.findViewById(R.id.avatar_image);
        ImageView captured = editor.findViewById(R.id.captured_image);
        // The frame and the photo load asynchronously, so the test waits until both ImageViews
        // have drawables.
        AppTestSupport.await(() -> frame.getDrawable() != null && captured.getDrawable() != null);
        // The zoom allows scales from 1 through 1.75 to 3, and the change-frame button is disabled
        // and invisible in this editor.
        PhotoViewAttacher zoom = (PhotoViewAttacher) AppTestSupport.field(editor, "photoViewAttacher");
        assertEquals(1.0f, zoom.getMinimumScale(), 0.01f);
        assertEquals(1.75f, zoom.getMediumScale(), 0.01f);
        assertEquals(3.0f, zoom.getMaximumScale(), 0.01f);
        assertFalse(editor.findViewById(R.id.change_frame_button).isEnabled());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.change_frame_button).getVisibility());

        // Save finishes the editor with the crop guide GONE, starts the detail screen with MAIN as
        // parent and the gallery shortcut shown, and returns the editor state to NOT_IN_EDIT.
        AppTestSupport.tap(editor.findViewById(R.id.save_button));
        AppTestSupport.await(editor::isFinishing);
        assertEquals(View.GONE, editor.findViewById(R.id.crop_guide).getVisibility());
        // nextStarted passes over any screen started before the detail screen.
        Intent detail = AppTestSupport.nextStarted(AvatarDetailActivity.class);
        assertEquals("MAIN", detail.getStringExtra("PARENT_ACTIVITY"));
        assertTrue(detail.getBooleanExtra("SHOW_AVAGAL_BTN", false));
        assertEquals(EditState.NOT_IN_EDIT, AvatarEditor.getInstance().getState());

        File saved = new File(Uri.parse(detail.getStringExtra("AVA_URI_KEY")).getPath());
        // The avatar lands in avatars under the app's external Pictures directory, named avatar_
        // plus eight digits, an underscore and six digits.
        File avatarDir = new File(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "avatars");
        assertEquals(avatarDir, saved.getParentFile());
        assertTrue(saved.getName().matches("avatar_\\d{8}_\\d{6}\\.png"));
        // Despite the .png name, the bytes begin FF D8, the JPEG start-of-image marker.
        byte[] bytes = Files.readAllBytes(saved.toPath());
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        // The avatar is square. A pixel 4 px in from the left edge at mid-height must be strongly
        // red with little blue (frame d6), while the centre pixel must be the green photo.
        Bitmap avatar = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(avatar.getWidth(), avatar.getHeight());
        int border = avatar.getPixel(4, avatar.getHeight() / 2);
        int middle = avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
        assertTrue("d6 is orange: " + Integer.toHexString(border), Color.red(border) > 200 && Color.blue(border) < 60);
        assertTrue("the photo is green: " + Integer.toHexString(middle), Color.green(middle) > 200 && Color.red(middle) < 60);
    }

    @Test
    public void discardDeletesTheCaptureAndTheCameraTellsOnce() throws Exception {
        System.setProperty(CameraEngine.PICTURE_SETTING, AppTestSupport.picture("device.png", Color.BLUE).getPath());
        MainActivity main = AppTestSupport.startToCamera();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The capture is a one-byte file at CacheUriProvider's cache path, returned to
        // MainActivity as the camera's OK result.
        File cache = new CacheUriProvider(main).cacheFile();
        Files.write(cache.toPath(), new byte[] {1});
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cache)));
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Back from the editor deletes that file, sets DISCARDED_NOT_ACKNOWLEDGED and starts
        // MainActivity.
        editor.onBackPressed();
        assertFalse(cache.exists());
        assertEquals(EditState.DISCARDED_NOT_ACKNOWLEDGED, AvatarEditor.getInstance().getState());
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        // A MainActivity built from that back intent starts the camera again. Once the looper is
        // idle, the state is NOT_IN_EDIT and the coordinator shows the photo_draft_discarded text.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        FreemousCameraActivity camera = Robolectric.buildActivity(FreemousCameraActivity.class,
                shadowOf(again).getNextStartedActivityForResult().intent).setup().get();
        AppTestSupport.await(() -> true);
        assertEquals(EditState.NOT_IN_EDIT, AvatarEditor.getInstance().getState());
        assertTrue(AppTestSupport.showsText(camera.findViewById(R.id.main_coordinator_layout),
                camera.getString(R.string.photo_draft_discarded)));
        // The snackbar that carries the notice pushes the bottom bar up, so its translation goes
        // negative.
        View bottomBar = (View) camera.findViewById(R.id.menu_button).getParent();
        AppTestSupport.await(() -> bottomBar.getTranslationY() < 0);
    }

    @Test
    public void pickCancelledOrImpossible() throws Exception {
        MainActivity main = AppTestSupport.startToCamera();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(camera.intent, 78956, new Intent().putExtra("CAM_REQ", "LOAD_PHOTO"));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled pick sends MainActivity back to starting the camera for a result.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(FreemousCameraActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // checkActivities(true) makes starting an activity that nothing resolves fail. So the next
        // LOAD_PHOTO, sent through the first camera request, shows the app-not-found dialog
        // instead of a chooser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(main).receiveResult(camera.intent, 78956, new Intent().putExtra("CAM_REQ", "LOAD_PHOTO"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.app_not_found_title), dialog.getTitleView().getText().toString());
    }

    @Test
    public void avatarFileNames() {
        // generateFileName yields avatar_ with eight and six digits and .png. getFile resolves a
        // name inside avatarDirectory, which already exists as a directory.
        AvatarFileStore store = new AvatarFileStore(RuntimeEnvironment.getApplication());
        String name = store.generateFileName();
        assertTrue(name, name.matches("avatar_\\d{8}_\\d{6}\\.png"));
        assertEquals(new File(store.avatarDirectory(), name), store.getFile(name));
        assertTrue(store.avatarDirectory().isDirectory());
    }
}
