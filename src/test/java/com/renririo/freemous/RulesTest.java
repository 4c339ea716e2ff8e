/*
 * Robolectric tests of three sets of rules. FrameCacher.restoreDefaults is tested on a first run,
 * a rerun with an unchanged name list, and a rerun after the stored list changed; the first run
 * also moves a legacy user frame into the user set. UserFrameset is tested for duplicate handling,
 * out-of-range lookups and observer notifications. The AvatarEditor state machine is tested across
 * startEdit, updateAvatar, discard, acknowledge and reset.
 */
package com.renririo.freemous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import com.renririo.freemous.application.ports.frames.FrameItem;
import com.renririo.freemous.cache.FrameCacher;
import com.renririo.freemous.cache.FrameManager;
import com.renririo.freemous.core.avatar.AvatarItem;
import com.renririo.freemous.core.editor.AvatarEditSession;
import com.renririo.freemous.core.editor.AvatarEditor;
import com.renririo.freemous.core.editor.EditState;
import com.renririo.freemous.core.frameset.Frameset;
import com.renririo.freemous.core.frameset.FramesetType;
import com.renririo.freemous.core.frameset.impl.UserFrameset;
import com.renririo.freemous.core.source.AvatarSourceType;
import com.renririo.freemous.pi.android.core.model.TypedUri;
import com.renririo.freemous.pi.android.core.model.UriEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The shipped default frame names in order; the first run writes this same list to
     * prefdef.list.
     */
    private static final List<String> DEFAULTS = Arrays.asList("d1", "d2", "d3", "d4", "d5", "d6");

    @After
    public void tearDown() throws Exception {
        AppTestSupport.newProcess();
    }

    private static AvatarItem item(String name) {
        // Only the name of these USER entries matters to the tests; the file URI is built from it.
        return new UriEntry(FramesetType.USER, name, Uri.parse("file:///" + name));
    }

    private static String current() {
        return FrameManager.getInstance().getCurrentState().getAvatar().getName();
    }

    @Test
    public void restoreDefaultsFirstRunUnchangedChangedAndLegacy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Frameset defaults = FrameManager.getInstance().getFrameSet(FramesetType.DEFAULT);
        // prefdef.list holds the serialized list of default names, which restoreDefaults compares
        // with DEFAULTS on each run.
        File list = new File(context.getDir("frame_cache", Context.MODE_PRIVATE), "prefdef.list");
        // A frame left in the legacy frameCache/u directory is moved into the user set on restore,
        // and the directory is removed.
        File legacy = new File(context.getDir("frameCache", Context.MODE_PRIVATE), "u");
        legacy.mkdirs();
        Files.copy(AppTestSupport.picture("old.png", Color.GRAY).toPath(), new File(legacy, "legacy7").toPath());

        // On the first run, all six defaults are added, the last one (d6) becomes current, the
        // list is written, d1 is cached and legacy7 is moved over.
        FrameCacher.getInstance().restoreDefaults(FrameManager.getInstance());
        assertEquals(DEFAULTS, defaults.getAvatarNames());
        assertEquals("d6", current());
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(list))) {
            assertEquals(DEFAULTS, in.readObject());
        }
        assertTrue(FrameCacher.getInstance().isCached("d1", FramesetType.DEFAULT));
        assertEquals(Arrays.asList("legacy7"), FrameManager.getInstance().getFrameSet(FramesetType.USER).getAvatarNames());
        assertFalse(legacy.exists());

        // When the stored list matches DEFAULTS, a rerun keeps the chosen frame d2 and does not
        // bring back d3.
        FrameManager.getInstance().setCurrentState(new FrameItem(defaults.getAvatarAt(1), defaults));
        defaults.removeAvatar("d3");
        FrameCacher.getInstance().restoreDefaults(FrameManager.getInstance());
        assertEquals("d2", current());
        assertFalse(defaults.getAvatarNames().contains("d3"));

        // A stored list that differs from the shipped names makes restore add all six again and
        // reset the current frame to d6.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(list))) {
            out.writeObject(new ArrayList<>(Arrays.asList("d1", "retired")));
        }
        FrameCacher.getInstance().restoreDefaults(FrameManager.getInstance());
        assertEquals(DEFAULTS, defaults.getAvatarNames());
        assertEquals("d6", current());
    }

    @Test
    public void framesetAddRemoveAndNotify() {
        UserFrameset set = new UserFrameset();
        List<List<String>> heard = new ArrayList<>();
        // Observers receive the frameset type and its name list.
        set.addObserver((type, names) -> heard.add(names));
        AvatarItem first = item("a");
        set.addAvatar(first);
        set.addAvatar(item("b"));
        // Adding a name that already exists changes nothing and sends no notification, and the
        // first "a" item stays in place.
        set.addAvatar(item("a"));
        assertEquals(2, heard.size());
        assertSame(first, set.getAvatarAt(0));
        // getAvatarAt returns null for indexes out of range at either end instead of throwing.
        assertNull(set.getAvatarAt(2));
        assertNull(set.getAvatarAt(-1));
        // Observers get the same list instance that getAvatarNames returns, not a copy.
        assertSame(set.getAvatarNames(), heard.get(0));

        // Removing an absent name sends no notification.
        set.removeAvatar("missing");
        assertEquals(2, heard.size());
        set.clear();
        // Clearing two frames adds two notifications; clearing an empty set adds none.
        assertEquals(4, heard.size());
        assertTrue(set.isEmpty());
        set.clear();
        assertEquals(4, heard.size());
    }

    @Test
    public void editorStates() {
        // acknowledge with no edit open leaves NOT_IN_EDIT, and updateAvatar outside an edit
        // throws IllegalStateException.
        AvatarEditor.getInstance().acknowledge();
        assertEquals(EditState.NOT_IN_EDIT, AvatarEditor.getInstance().getState());
        assertThrows(IllegalStateException.class, () -> AvatarEditor.getInstance().updateAvatar(item("x")));

        AvatarEditSession session = new AvatarEditSession(item("a"), new TypedUri(AvatarSourceType.CAPTURED, Uri.EMPTY));
        AvatarEditor.getInstance().startEdit(session);
        assertEquals(EditState.IN_EDIT, AvatarEditor.getInstance().getState());
        AvatarEditor.getInstance().acknowledge();
        // acknowledge does not end an active edit.
        assertEquals(EditState.IN_EDIT, AvatarEditor.getInstance().getState());
        AvatarEditor.getInstance().updateAvatar(item("b"));
        // updateAvatar changes the avatar inside the session object that was passed to startEdit.
        assertEquals("b", session.getAvatar().getName());

        // discard drops the session, but the editor stays in DISCARDED_NOT_ACKNOWLEDGED until
        // acknowledge returns it to NOT_IN_EDIT; updates are still refused in that state.
        AvatarEditor.getInstance().discard();
        assertNull(AvatarEditor.getInstance().getSession());
        assertEquals(EditState.DISCARDED_NOT_ACKNOWLEDGED, AvatarEditor.getInstance().getState());
        assertThrows(IllegalStateException.class, () -> AvatarEditor.getInstance().updateAvatar(item("c")));
        AvatarEditor.getInstance().acknowledge();
        assertEquals(EditState.NOT_IN_EDIT, AvatarEditor.getInstance().getState());

        AvatarEditor.getInstance().startEdit(session);
        // reset goes straight from IN_EDIT to NOT_IN_EDIT and clears the session, without needing
        // acknowledge.
        AvatarEditor.getInstance().reset();
        assertEquals(EditState.NOT_IN_EDIT, AvatarEditor.getInstance().getState());
        assertNull(AvatarEditor.getInstance().getSession());
    }
}
