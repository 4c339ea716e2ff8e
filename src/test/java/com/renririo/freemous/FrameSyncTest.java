/*
 * Robolectric tests of fetching frames by code and of syncing the featured set. The database
 * helper writes a JSON document to the app's files directory and points the
 * Firebase.DOCUMENT_SETTING system property at it. It then refreshes ServerTimeCheckerImpl and
 * waits until a server timestamp is known. Against that document, the tests check that a fetched
 * user frame survives a rebuild of the index. They also check how each bad code maps to a
 * FrameError, how ExpiryChecker compares dates with server time, and that FeaturedTracker replaces
 * the featured set only when the lastPush value changes.
 */
package com.renririo.freemous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.Base64;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.client.Firebase;
import com.renririo.freemous.application.ports.featured.FrameGalleryListener;
import com.renririo.freemous.cache.ExpiryChecker;
import com.renririo.freemous.cache.FeaturedTracker;
import com.renririo.freemous.cache.FrameCacher;
import com.renririo.freemous.cache.FrameIndex;
import com.renririo.freemous.cache.FrameManager;
import com.renririo.freemous.core.api.fetch.FetchOutcome;
import com.renririo.freemous.core.api.fetch.FrameError;
import com.renririo.freemous.core.frameset.FramesetType;
import com.renririo.freemous.pi.android.screens.FrameGalleryActivity;
import com.renririo.freemous.sync.FrameFetchTask;
import com.renririo.freemous.sync.ServerTimeCheckerImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameSyncTest {

    @After
    public void tearDown() throws Exception {
        // The property has to be cleared along with the reset, or the next test's client would
        // still read this test's document.
        System.clearProperty(Firebase.DOCUMENT_SETTING);
        AppTestSupport.newProcess();
    }

    private static String raw() throws Exception {
        // NO_WRAP keeps each raw value on one line inside the JSON strings.
        return Base64.encodeToString(Files.readAllBytes(AppTestSupport.picture("raw.png", Color.MAGENTA).toPath()), Base64.NO_WRAP);
    }

    /** Writes the frame database and brings the server time checker online with it. */
    private static File database(String lastPush, String... featured) throws Exception {
        JSONObject f = new JSONObject();
        // Code 1234 carries its image as a data URL, and the fetch test checks that the prefix is
        // gone; 5678 has plain base64; 4444 has only a name and no raw field.
        JSONObject raws = new JSONObject()
                .put("1234", new JSONObject().put("raw", "data:image/png;base64," + raw()))
                .put("5678", new JSONObject().put("raw", raw()))
                .put("4444", new JSONObject().put("name", "4444"));
        // Each featured name gets a true flag under meta.f and its own raw entry, so the tracker
        // can load it.
        for (String name : featured) {
            f.put(name, true);
            raws.put(name, new JSONObject().put("raw", raw()));
        }
        // Under meta, u holds each code's expiry: 1234 and 4444 expire far in the future, 5678 has
        // already expired, and 9999 has a non-date expiry and no raw at all.
        JSONObject document = new JSONObject()
                .put("meta", new JSONObject()
                        .put("serverTimestamp", 0)
                        .put("f_lastPush", new JSONObject().put("lastPush", lastPush))
                        .put("f", f)
                        .put("u", new JSONObject()
                                .put("1234", new JSONObject().put("expireDate", "20991231235959"))
                                .put("5678", new JSONObject().put("expireDate", "20000101000000"))
                                .put("4444", new JSONObject().put("expireDate", "20991231235959"))
                                .put("9999", new JSONObject().put("expireDate", "tomorrow"))))
                .put("raws", raws);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "frames.json");
        Files.write(file.toPath(), document.toString().getBytes("UTF-8"));
        // This property tells the Firebase client which file to read; without it, fetches end in
        // NETWORK_ERROR, as the end of fetchErrors shows.
        System.setProperty(Firebase.DOCUMENT_SETTING, file.getPath());
        ServerTimeCheckerImpl.getInstance().refresh();
        // Fetches and expiry checks need server time, so the helper returns only once the checker
        // is not expired and holds a timestamp.
        AppTestSupport.await(() -> !ServerTimeCheckerImpl.getInstance().isExpired()
                && ServerTimeCheckerImpl.getInstance().getTimestamp() != null);
        return file;
    }

    /**
     * Runs one USER fetch, collects the callback's outcomes in a list, waits until the first one
     * arrives and returns it.
     */
    private static FetchOutcome fetch(String id) throws Exception {
        List<FetchOutcome> outcomes = new ArrayList<>();
        new FrameFetchTask(id, FramesetType.USER, outcomes::add).execute();
        AppTestSupport.await(() -> !outcomes.isEmpty());
        return outcomes.get(0);
    }

    @Test
    public void fetchedFrameIsKeptInUserFrames() throws Exception {
        AppTestSupport.startToCamera();
        database("push-1");
        FrameGalleryActivity gallery = Robolectric.buildActivity(FrameGalleryActivity.class).setup().get();
        ((ViewPager) gallery.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The add button on the Yours tab opens an input dialog for a frame code.
        gallery.findViewById(R.id.add_button).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.getCustomView().findViewById(R.id.et_input)).setText("1234");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // Sending the code replaces the input dialog with a confirmation whose title is
        // fetched_frame_prompt; accepting that adds 1234 to the user set.
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != input
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()
                        .equals(gallery.getString(R.string.fetched_frame_prompt)));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Arrays.asList("1234"), FrameManager.getInstance().getFrameSet(FramesetType.USER).getAvatarNames());
        AppTestSupport.await(() -> FrameCacher.getInstance().isCached("1234", FramesetType.USER));

        // Clearing both singletons and calling restoreAll rebuilds the user set from what was
        // persisted, showing that the fetched frame was saved beyond memory.
        AppTestSupport.setStatic(FrameIndex.class, "instance", null);
        AppTestSupport.setStatic(FrameManager.class, "instance", null);
        FrameIndex.getInstance().restoreAll(FrameManager.getInstance(), FrameCacher.getInstance());
        assertEquals(Arrays.asList("1234"), FrameManager.getInstance().getFrameSet(FramesetType.USER).getAvatarNames());
    }

    @Test
    public void fetchErrors() throws Exception {
        database("push-1");
        // Each error has its own cause: 5678 is expired, 4321 is missing from the document, 9999
        // has an unusable expiry, and 4444 has no raw.
        assertTrue(fetch("5678").getError() == FrameError.EXPIRED);
        assertEquals(FrameError.DOES_NOT_EXIST, fetch("4321").getError());
        assertEquals(FrameError.DATA_CORRUPTED, fetch("9999").getError());
        assertEquals(FrameError.DATA_CORRUPTED, fetch("4444").getError());
        FetchOutcome kept = fetch("1234");
        assertTrue(kept.isSuccess());
        // The data URL prefix on 1234 is stripped, so the returned raw is bare base64.
        assertFalse(kept.getRaw().startsWith("data:"));

        List<FetchOutcome> cancelled = new ArrayList<>();
        FrameFetchTask task = new FrameFetchTask("1234", FramesetType.USER, cancelled::add);
        // A task cancelled before execute never calls back; the sleep and the wait give it time to
        // do so before the empty check.
        task.cancel();
        task.execute();
        Thread.sleep(200);
        AppTestSupport.await(() -> true);
        assertTrue(cancelled.isEmpty());

        System.clearProperty(Firebase.DOCUMENT_SETTING);
        // With the property cleared and the time checker singleton reset, the fetch fails with
        // NETWORK_ERROR.
        AppTestSupport.setStatic(ServerTimeCheckerImpl.class, "instance", null);
        assertEquals(FrameError.NETWORK_ERROR, fetch("1234").getError());
    }

    @Test
    public void expiryCheckerAnswers() throws Exception {
        AppTestSupport.setStatic(ServerTimeCheckerImpl.class, "instance", null);
        // With no server time known, accept gives null rather than true or false.
        assertNull(ExpiryChecker.getInstance().accept(new Date()));
        database("push-1");
        Date serverTime = ServerTimeCheckerImpl.getInstance().getTimestamp();
        // Against server time, accept returns true for a date 1000 ms earlier and false for one
        // 1000 ms later.
        assertTrue(ExpiryChecker.getInstance().accept(new Date(serverTime.getTime() - 1000)));
        assertFalse(ExpiryChecker.getInstance().accept(new Date(serverTime.getTime() + 1000)));
    }

    @Test
    public void featuredSyncReplacesTheSetOncePerPush() throws Exception {
        AppTestSupport.startToCamera();
        // A one-element array lets the lambda count notifications.
        int[] heard = {0};
        FrameGalleryListener listener = () -> heard[0]++;
        FeaturedTracker.getInstance().addListener(listener);
        database("push-1", "fa", "fb");
        FeaturedTracker.getInstance().refresh();
        AppTestSupport.await(() -> "push-1".equals(FeaturedTracker.getInstance().getLastPush()));
        assertEquals(new HashSet<>(Arrays.asList("fa", "fb")),
                new HashSet<>(FrameManager.getInstance().getFrameSet(FramesetType.FEATURED).getAvatarNames()));
        // The first sync of push-1 fills the featured set with fa and fb, notifies listeners once
        // and turns on the hint.
        assertEquals(1, heard[0]);
        assertTrue(FeaturedTracker.getInstance().shouldShowHint());

        // A second refresh with the same lastPush leaves the set alone and sends no notification;
        // the sleep gives a late callback time to show up.
        FeaturedTracker.getInstance().refresh();
        Thread.sleep(200);
        AppTestSupport.await(() -> true);
        assertEquals(1, heard[0]);
        assertEquals(2, FrameManager.getInstance().getFrameSet(FramesetType.FEATURED).getAvatarNames().size());

        AppTestSupport.setStatic(FeaturedTracker.class, "instance", null);
        // A fresh tracker instance still reports push-1, so lastPush is persisted rather than held
        // only in memory.
        assertEquals("push-1", FeaturedTracker.getInstance().getLastPush());
        database("push-2", "fc");
        FeaturedTracker.getInstance().refresh();
        AppTestSupport.await(() -> "push-2".equals(FeaturedTracker.getInstance().getLastPush()));
        // A new push replaces the featured set with exactly the new names, so fa and fb are gone.
        assertEquals(Arrays.asList("fc"), FrameManager.getInstance().getFrameSet(FramesetType.FEATURED).getAvatarNames());
    }
}
