/*
 * Runs MainActivity under Robolectric for a first launch, a second launch and a fresh restore of
 * the frame state. On the first launch the splash progress is visible and the gallery button is
 * disabled. Once the tutorial flag is set, the tutorial dialog is showing and the default frameset
 * holds d1 to d6, with d6 current and cached. A second launch must then start the camera activity
 * for a result and keep d6. Finally the FrameIndex and FrameManager singletons are cleared, and
 * restoring must rebuild the same list, avatar and frameset. tearDown calls
 * AppTestSupport.newProcess after each test.
 */
package com.renririo.freemous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renririo.freemous.cache.FrameCacher;
import com.renririo.freemous.cache.FrameIndex;
import com.renririo.freemous.cache.FrameManager;
import com.renririo.freemous.core.frameset.FramesetType;
import com.renririo.freemous.pi.android.core.FreemousApplication;
import com.renririo.freemous.pi.android.screens.MainActivity;
import com.renririo.freemous.pi.cwaccam2.FreemousCameraActivity;
import com.renririo.freemous.storage.TutorialFlags;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.newProcess();
    }

    @Test
    public void firstRunRestoresDefaultsAndShowsTutorialThenCameraOpens() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These are asserted straight after setup, before any waiting, so they describe the screen
        // while startup work is still pending.
        assertEquals(View.VISIBLE, first.findViewById(R.id.splash_progress).getVisibility());
        assertFalse(first.findViewById(R.id.splash_gallery_btn).isEnabled());

        AppTestSupport.await(() -> TutorialFlags.getInstance().isDone());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(first.getString(R.string.freemous_tutorial_title),
                ((MaterialDialog) dialog).getTitleView().getText().toString());
        // The avatar names must come in exactly this order, because list equality compares
        // position by position.
        assertEquals(Arrays.asList("d1", "d2", "d3", "d4", "d5", "d6"),
                FrameManager.getInstance().getFrameSet(FramesetType.DEFAULT).getAvatarNames());
        assertEquals("d6", FrameManager.getInstance().getCurrentState().getAvatar().getName());
        // Caching is waited for separately, so d6 being current is not taken to mean its frames
        // are already cached.
        AppTestSupport.await(() -> FrameCacher.getInstance().isCached("d6", FramesetType.DEFAULT));

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This call gives the first activity that was started for a result; the test expects this
        // launch to go straight to the camera.
        Intent camera = shadowOf(second).getNextStartedActivityForResult().intent;
        assertEquals(FreemousCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("d6", FrameManager.getInstance().getCurrentState().getAvatar().getName());
        assertTrue(first.getApplication() instanceof FreemousApplication);

        // Nulling the instance fields makes the next getInstance calls build new objects, so the
        // assertions below pass only if restoring rebuilds the state from what the first run
        // stored.
        AppTestSupport.setStatic(FrameIndex.class, "instance", null);
        AppTestSupport.setStatic(FrameManager.class, "instance", null);
        FrameIndex.getInstance().restoreAll(FrameManager.getInstance(), FrameCacher.getInstance());
        // restoreAll runs first, so that sendCurrent works on the restored frame sets and current
        // state.
        FrameIndex.getInstance().sendCurrent(FrameManager.getInstance(), FrameCacher.getInstance());
        assertEquals(Arrays.asList("d1", "d2", "d3", "d4", "d5", "d6"),
                FrameManager.getInstance().getFrameSet(FramesetType.DEFAULT).getAvatarNames());
        assertEquals("d6", FrameManager.getInstance().getCurrentState().getAvatar().getName());
        assertEquals(FramesetType.DEFAULT, FrameManager.getInstance().getCurrentState().getFrameset().getType());
    }
}
