/*
 * Starts MainActivity under Robolectric with native graphics and records each screen it reaches.
 * It first waits until the tutorial flag is set or the activity has a pending started activity. If
 * a dialog is showing at that point, the dialog is recorded and cancelled, and the run waits again
 * for a started activity. The activity named by the pending Intent is then built from that Intent
 * and recorded as well. For each screen, show prints the visible non-empty texts and saves the
 * view tree as a 480x800 PNG under target/start/.
 */
package com.renririo.freemous;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renririo.freemous.pi.android.screens.MainActivity;
import com.renririo.freemous.storage.TutorialFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the launcher activity as the app would, and shows what came
 * up (printed, and drawn to target/start/). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Either condition ends the wait, so this works both when a dialog appears and when the
        // app moves straight on to another activity.
        AppTestSupport.await(() -> TutorialFlags.getInstance().isDone()
                || shadowOf(main).peekNextStartedActivity() != null);
        show("1-start", main.getWindow().getDecorView(), main);
        // getLatestDialog gives the most recent dialog Robolectric saw, which may already be
        // dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show("2-dialog", dialog.getWindow().getDecorView(), main);
            System.out.println("The dialog is cancelled, as a person pressing back would.");
            dialog.cancel();
            AppTestSupport.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        }
        // Unlike the peek calls above, this removes the pending Intent, so it must exist by now or
        // next is null.
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("Next screen started: " + next.getComponent().getClassName());
        // The class is loaded by its name from the Intent, so whatever Activity the app started
        // can be built, and it receives that same Intent with its extras.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Thread.sleep(500);
        AppTestSupport.await(() -> true);
        show("3-next", screen.getWindow().getDecorView(), screen);
    }

    private static void show(String name, View root, Activity activity) throws Exception {
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        printTexts(root);
        // The decor view is measured and laid out with exact sizes so its bounds match the 480x800
        // bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/start/" + name + ".png");
        // The folder is created on the first call; the result is not checked, and mkdirs also
        // returns false when the folder already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   drawn to " + file.getPath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE stops the recursion, so no text inside a hidden or gone
        // parent is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only TextViews with text print, and subclasses such as buttons count too, named by their
        // class, with disabled ones marked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
