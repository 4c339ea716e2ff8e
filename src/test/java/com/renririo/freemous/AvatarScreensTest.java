/*
 * Robolectric tests that drive the avatar gallery and detail screens against real files written
 * into the app's avatar store. Each test writes its avatars with a helper, builds activities
 * through setup, then acts on grid items, menus and dialogs. It checks files on disk, intent
 * extras and the next activity started. The gallery tests cover listing order, opening an item,
 * multi-select and deletion. The detail tests cover sharing, saving behind a permission request,
 * deleting and returning to the right parent screen.
 */
package com.renririo.freemous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import android.view.Menu;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renririo.freemous.pi.android.screens.AvatarDetailActivity;
import com.renririo.freemous.pi.android.screens.AvatarGalleryActivity;
import com.renririo.freemous.pi.android.screens.MainActivity;
import com.renririo.freemous.storage.AvatarFileStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarScreensTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.newProcess();
    }

    /**
     * Copies the bytes of a fresh red PNG into the avatar store as avatar_<stamp>.png. The tests
     * write their stamps in rising order, and the file is returned so that tests can check later
     * whether it still exists.
     */
    private static File avatar(String stamp) throws Exception {
        File file = new AvatarFileStore(RuntimeEnvironment.getApplication()).getFile("avatar_" + stamp + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // picture rewrites a.png in the files directory on every call; only its bytes are
            // copied, so each avatar is a separate file.
            out.write(java.nio.file.Files.readAllBytes(AppTestSupport.picture("a.png", Color.RED).toPath()));
        }
        return file;
    }

    /**
     * Clicks the positive button of the most recent dialog, which must be a MaterialDialog or the
     * cast fails. It is used to accept delete confirmations.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void galleryListsNewestFirstOpensAndDeletesSelection() throws Exception {
        // No avatars are written yet, so the gallery shows its empty-state container.
        AvatarGalleryActivity empty = Robolectric.buildActivity(AvatarGalleryActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_state_container).getVisibility());

        File oldest = avatar("20260101_000001");
        File middle = avatar("20260102_000001");
        File newest = avatar("20260103_000001");
        // A new gallery is built after the three files exist; it lists 3 items and hides the empty
        // state.
        AvatarGalleryActivity gallery = Robolectric.buildActivity(AvatarGalleryActivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.content_avatar_gallery_grid);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.GONE, gallery.findViewById(R.id.empty_state_container).getVisibility());

        // Position 0 is the newest avatar. Its file URI goes to the detail screen along with the
        // parent tag AVAGAL and SHOW_AVAGAL_BTN false, which keeps the go-to-gallery shortcut out
        // of the detail menu.
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Uri.fromFile(newest).toString(), detail.getStringExtra("AVA_URI_KEY"));
        assertEquals("AVAGAL", detail.getStringExtra("PARENT_ACTIVITY"));
        assertFalse(detail.getBooleanExtra("SHOW_AVAGAL_BTN", true));

        AvatarGalleryActivity selecting = Robolectric.buildActivity(AvatarGalleryActivity.class).setup().get();
        GridView selectGrid = selecting.findViewById(R.id.content_avatar_gallery_grid);
        // A long click on position 0 opens the action mode with one item selected. A plain click
        // on position 2, the oldest avatar, then raises the count to two.
        selectGrid.getOnItemLongClickListener().onItemLongClick(selectGrid, null, 0, 0);
        ActionMode mode = actionMode(selecting);
        assertEquals("Selected 1 avatar", mode.getTitle().toString());
        selectGrid.performItemClick(null, 2, 2);
        assertEquals("Selected 2 avatar", mode.getTitle().toString());
        // Delete asks for confirmation first. After confirming, only the middle file is left, the
        // grid shrinks to 1 item and the actionMode field is back to null.
        mode.getMenu().performIdentifierAction(R.id.menu_avagal_item_delete, 0);
        confirm();
        assertFalse(newest.exists());
        assertFalse(oldest.exists());
        assertTrue(middle.exists());
        assertEquals(1, selectGrid.getAdapter().getCount());
        assertNull(actionMode(selecting));

        // Back from the gallery starts MainActivity.
        selecting.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(selecting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectionCounts() throws Exception {
        avatar("20260101_000001");
        avatar("20260102_000001");
        avatar("20260103_000001");
        AvatarGalleryActivity gallery = Robolectric.buildActivity(AvatarGalleryActivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.content_avatar_gallery_grid);
        // The long click on position 1 opens selection mode, and select all takes the count from 1
        // to 3.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        ActionMode mode = actionMode(gallery);
        mode.getMenu().performIdentifierAction(R.id.menu_avagal_item_select_all, 0);
        assertEquals("Selected 3 avatar", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.menu_avagal_item_delete, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(actionMode(gallery));
        assertEquals(3, grid.getAdapter().getCount());

        // A long click and then a click on the same position select and then deselect the only
        // item; with nothing selected, the action mode ends.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        grid.performItemClick(null, 1, 1);
        assertNull(actionMode(gallery));
    }

    /**
     * Reads the gallery's private actionMode field, which the tests above find null whenever no
     * selection is open.
     */
    private static ActionMode actionMode(AvatarGalleryActivity gallery) throws Exception {
        return (ActionMode) AppTestSupport.field(gallery, "actionMode");
    }

    @Test
    public void detailSharesSavesAndDeletes() throws Exception {
        File file = avatar("20260101_000001");
        Intent extras = new Intent(RuntimeEnvironment.getApplication(), AvatarDetailActivity.class)
                .putExtra("AVA_URI_KEY", Uri.fromFile(file).toString())
                .putExtra("PARENT_ACTIVITY", "MAIN")
                .putExtra("SHOW_AVAGAL_BTN", true);
        AvatarDetailActivity detail = Robolectric.buildActivity(AvatarDetailActivity.class, extras).setup().get();

        // Share starts a chooser whose wrapped send intent streams a content URI under the app's
        // provider authority, not the file URI the screen was given.
        detail.findViewById(R.id.content_avatar_detail_share_button).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.renririo.freemous.provider", shared.getAuthority());

        // The first save only requests WRITE_EXTERNAL_STORAGE, and the freemous_images folder does
        // not exist yet.
        detail.findViewById(R.id.content_avatar_detail_save_button).performClick();
        File copies = new File(Environment.getExternalStorageDirectory(), "freemous_images");
        assertFalse(copies.exists());
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Granting the permission and delivering a granted result makes the screen write one
        // Image-<digits>.jpg copy and show the success toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, copies.listFiles().length);
        assertTrue(copies.listFiles()[0].getName().matches("Image-\\d+\\.jpg"));
        assertEquals("Save Image Success !!", ShadowToast.getTextOfLatestToast());
        // Once the avatar file holds three bytes that are not an image, another save shows no new
        // toast.
        java.nio.file.Files.write(file.toPath(), new byte[] {1, 2, 3});
        int toasts = ShadowToast.shownToastCount();
        detail.findViewById(R.id.content_avatar_detail_save_button).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());

        // SHOW_AVAGAL_BTN true puts the go-to-gallery shortcut in the toolbar menu.
        assertNotNull(menu(detail).findItem(R.id.action_avatar_detail_shortcut_go_to_gallery));
        // A confirmed delete removes the file and starts MainActivity, the parent named by MAIN.
        detail.findViewById(R.id.content_avatar_detail_delete_button).performClick();
        confirm();
        assertFalse(file.exists());
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    private static Menu menu(AvatarDetailActivity detail) throws InterruptedException {
        // await with a condition that is always true idles the main looper once, so that work
        // posted there has run before the toolbar menu is read.
        AppTestSupport.await(() -> true);
        return ((Toolbar) detail.findViewById(R.id.toolbar_avatar_detail)).getMenu();
    }

    @Test
    public void detailNeedsItsExtrasAndReturnsToItsParent() throws Exception {
        // Without its extras the detail screen throws IllegalStateException during setup.
        assertThrows(IllegalStateException.class, () -> Robolectric.buildActivity(AvatarDetailActivity.class).setup());
        Intent extras = new Intent(RuntimeEnvironment.getApplication(), AvatarDetailActivity.class)
                .putExtra("AVA_URI_KEY", Uri.fromFile(avatar("20260101_000001")).toString())
                .putExtra("PARENT_ACTIVITY", "AVAGAL")
                .putExtra("SHOW_AVAGAL_BTN", false);
        AvatarDetailActivity detail = Robolectric.buildActivity(AvatarDetailActivity.class, extras).setup().get();
        assertNull(menu(detail).findItem(R.id.action_avatar_detail_shortcut_go_to_gallery));
        // With AVAGAL as the parent, Up starts the avatar gallery and finishes the detail screen.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertEquals(AvatarGalleryActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }
}
