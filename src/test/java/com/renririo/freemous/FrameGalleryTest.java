/*
 * Robolectric tests of the frame gallery screen, run against two user frames and three featured
 * frames that setup caches from the same cyan PNG. Each test opens the gallery on a chosen
 * ViewPager page and finds a tab's fragment by reading its private tabType field. It then drives
 * that tab's grid. A tap makes the frame current and returns either to MainActivity or, when an
 * edit session is open, to EditActivity with the session updated. A long press opens a contextual
 * action mode that saves featured frames into the user set or deletes user frames, and the Default
 * tab refuses it.
 */
package com.renririo.freemous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.renririo.freemous.cache.FrameCacher;
import com.renririo.freemous.cache.FrameManager;
import com.renririo.freemous.client.app.adapter.FrameGridAdapter;
import com.renririo.freemous.core.api.fetch.FetchResult;
import com.renririo.freemous.core.editor.AvatarEditSession;
import com.renririo.freemous.core.editor.AvatarEditor;
import com.renririo.freemous.core.frameset.FramesetType;
import com.renririo.freemous.core.source.AvatarSourceType;
import com.renririo.freemous.pi.android.core.model.TypedUri;
import com.renririo.freemous.pi.android.screens.EditActivity;
import com.renririo.freemous.pi.android.screens.FrameGalleryActivity;
import com.renririo.freemous.pi.android.screens.FrameGalleryTabFragment;
import com.renririo.freemous.pi.android.screens.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameGalleryTest {

    @Before
    public void framesInEverySet() throws Exception {
        AppTestSupport.startToCamera();
        // All five frames share these encoded bytes; Base64.DEFAULT wraps its output in lines,
        // unlike the NO_WRAP encoding used by the sync tests.
        String raw = Base64.encodeToString(Files.readAllBytes(AppTestSupport.picture("f.png", Color.CYAN).toPath()), Base64.DEFAULT);
        for (String name : new String[] {"u1", "u2"}) FrameCacher.getInstance().cache(new FetchResult(true, name, FramesetType.USER, raw));
        for (String name : new String[] {"f1", "f2", "f3"}) FrameCacher.getInstance().cache(new FetchResult(true, name, FramesetType.FEATURED, raw));
        // Caching finishes later, which is why the code waits here; it waits on f3, the last frame
        // queued, before any test reads the framesets.
        AppTestSupport.await(() -> FrameCacher.getInstance().isCached("f3", FramesetType.FEATURED));
    }

    @After
    public void tearDown() throws Exception {
        // Resets the app state the helper manages, so singletons and cached frames from one test
        // do not leak into the next.
        AppTestSupport.newProcess();
    }

    /**
     * Returns names in frameset order, so the list assertions below check order as well as
     * membership.
     */
    private static List<String> names(FramesetType type) {
        return FrameManager.getInstance().getFrameSet(type).getAvatarNames();
    }

    /**
     * Reads the name of the avatar in FrameManager's current state; every "which frame is
     * selected" assertion goes through this.
     */
    private static String current() {
        return FrameManager.getInstance().getCurrentState().getAvatar().getName();
    }

    /**
     * Tabs are told apart only by the private tabType field, compared with == because FramesetType
     * is an enum; if the ViewPager has not created that tab's fragment yet, an AssertionError
     * names the missing type.
     */
    private static FrameGalleryTabFragment tab(FrameGalleryActivity gallery, FramesetType type) throws Exception {
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FrameGalleryTabFragment && type == AppTestSupport.field(fragment, "tabType")) return (FrameGalleryTabFragment) fragment;
        }
        throw new AssertionError("no " + type + " tab");
    }

    private static GridView grid(FrameGalleryTabFragment tab) {
        // Needs the fragment's view to exist; getView() returns null before the fragment's view is
        // created, and this line would then throw.
        return tab.getView().findViewById(R.id.frame_grid);
    }

    private static FrameGalleryActivity openGallery(int page) throws Exception {
        FrameGalleryActivity gallery = Robolectric.buildActivity(FrameGalleryActivity.class).setup().get();
        ((ViewPager) gallery.findViewById(R.id.viewpager)).setCurrentItem(page);
        // The wait's condition is already true; it is used only for the helper's pass over pending
        // work after the page change, before the gallery is handed back.
        AppTestSupport.await(() -> true);
        return gallery;
    }

    @Test
    public void choosingAFrameMakesItCurrentAndReturns() throws Exception {
        FrameGalleryActivity gallery = Robolectric.buildActivity(FrameGalleryActivity.class).setup().get();
        ViewPager pager = gallery.findViewById(R.id.viewpager);
        TabLayout tabs = gallery.findViewById(R.id.tab_layout);
        // The gallery opens on index 2, the Default tab, where the add button stays hidden.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList("Featured", "Yours", "Default"), Arrays.asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        assertEquals(View.GONE, gallery.findViewById(R.id.add_button).getVisibility());

        pager.setCurrentItem(1);
        // Index 1 is the Yours tab; the add button appears only there, so its becoming visible
        // signals that the switch took effect.
        AppTestSupport.await(() -> gallery.findViewById(R.id.add_button).getVisibility() == View.VISIBLE);
        assertEquals("u1", current());
        // Position 1 in the user grid is u2, the second cached user frame; with no edit open, the
        // choice leads back to MainActivity and the gallery finishes.
        grid(tab(gallery, FramesetType.USER)).performItemClick(null, 1, 1);
        assertEquals("u2", current());
        assertEquals(MainActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gallery.isFinishing());

        // Once an edit session wraps the current avatar, the next gallery must send its choice
        // into the session instead of to the main screen.
        AvatarEditor.getInstance().startEdit(new AvatarEditSession(FrameManager.getInstance().getCurrentState().getAvatar(),
                new TypedUri(AvatarSourceType.LOADED, android.net.Uri.parse("file:///photo.png"))));
        FrameGalleryActivity editing = openGallery(0);
        assertEquals("f1", current());
        // Position 2 on the Featured tab is f3; picking it updates both the current state and the
        // open session's avatar, then starts EditActivity.
        grid(tab(editing, FramesetType.FEATURED)).performItemClick(null, 2, 2);
        assertEquals("f3", current());
        assertEquals("f3", ((AvatarEditSession) AvatarEditor.getInstance().getSession()).getAvatar().getName());
        assertEquals(EditActivity.class.getName(), shadowOf(editing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contextualBarSavesFeaturedAndDeletesUserFrames() throws Exception {
        FrameGalleryActivity gallery = openGallery(0);
        FrameGalleryTabFragment featured = tab(gallery, FramesetType.FEATURED);
        GridView featuredGrid = grid(featured);
        // A long press at position 0 starts the action mode with f1 selected; while the mode is
        // active, the plain click that follows selects f3 instead of choosing it, giving the
        // two-frame title.
        featuredGrid.getOnItemLongClickListener().onItemLongClick(featuredGrid, null, 0, 0);
        featuredGrid.performItemClick(null, 2, 2);
        ActionMode mode = (ActionMode) AppTestSupport.field(featured, "actionMode");
        assertEquals("Selected 2 frames", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.menu_save_featured, 0);
        // Saved featured frames are appended after the existing user frames in selection order:
        // u1, u2, then f1 and f3.
        assertEquals(Arrays.asList("u1", "u2", "f1", "f3"), names(FramesetType.USER));
        assertTrue(new File(FrameCacher.getInstance().getFrame("f3", FramesetType.USER).getContent().toString().substring(7)).exists());
        // Finishing a menu action ends the mode and clears the fragment's actionMode field.
        assertNull(AppTestSupport.field(featured, "actionMode"));

        featuredGrid.getOnItemLongClickListener().onItemLongClick(featuredGrid, null, 1, 1);
        ((ViewPager) gallery.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppTestSupport.await(() -> true);
        // Leaving the Featured page ends its open action mode, so no selection carries over to
        // another tab.
        assertNull(AppTestSupport.field(featured, "actionMode"));

        FrameGalleryTabFragment user = tab(gallery, FramesetType.USER);
        GridView userGrid = grid(user);
        userGrid.getOnItemLongClickListener().onItemLongClick(userGrid, null, 0, 0);
        mode = (ActionMode) AppTestSupport.field(user, "actionMode");
        // Save-all selects every user frame, now four, before the delete action runs.
        mode.getMenu().performIdentifierAction(R.id.menu_save_all, 0);
        assertEquals("Selected 4 frames", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.menu_delete_frames, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(names(FramesetType.USER).isEmpty());
        assertEquals(0, ((FrameGridAdapter) userGrid.getAdapter()).getCount());
        // The current user frame has been deleted, so the current state falls back to d1 in the
        // DEFAULT frameset.
        assertEquals("d1", current());
        assertEquals(FramesetType.DEFAULT, FrameManager.getInstance().getCurrentState().getFrameset().getType());
    }

    @Test
    public void defaultFramesOpenNoContextualBarAndBackFollowsTheEditor() throws Exception {
        FrameGalleryActivity gallery = openGallery(2);
        GridView defaults = grid(tab(gallery, FramesetType.DEFAULT));
        // The Default tab's long-press listener returns false, so it does not consume the press
        // and starts no action mode.
        assertEquals(false, defaults.getOnItemLongClickListener().onItemLongClick(defaults, null, 0, 0));
        // With no edit in progress, back returns to MainActivity.
        gallery.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        AvatarEditor.getInstance().startEdit(new AvatarEditSession(FrameManager.getInstance().getCurrentState().getAvatar(),
                new TypedUri(AvatarSourceType.LOADED, android.net.Uri.parse("file:///photo.png"))));
        FrameGalleryActivity editing = openGallery(2);
        // When an edit session is open, the toolbar's home button goes back to EditActivity.
        shadowOf(editing).clickMenuItem(android.R.id.home);
        assertEquals(EditActivity.class.getName(), shadowOf(editing).getNextStartedActivity().getComponent().getClassName());
    }
}
