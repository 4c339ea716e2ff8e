package com.renririo.freemous;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;


import com.renririo.freemous.cache.FeaturedTracker;
import com.renririo.freemous.cache.FrameCacher;
import com.renririo.freemous.cache.FrameIndex;
import com.renririo.freemous.cache.FrameManager;
import com.renririo.freemous.core.editor.AvatarEditor;
import com.renririo.freemous.pi.android.screens.MainActivity;
import com.renririo.freemous.storage.TutorialFlags;
import com.renririo.freemous.sync.ServerTimeCheckerImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the app's singletons outlive a test in Robolectric's class loader. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Forgets every process-wide singleton, as a new process would. */
    public static void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {FrameManager.class, FrameIndex.class, FrameCacher.class,
                FeaturedTracker.class, AvatarEditor.class, TutorialFlags.class, ServerTimeCheckerImpl.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(MainActivity.class, "introShown", false);
    }

    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the app past its tutorial: MainActivity restores the frames and asks for the camera. */
    public static MainActivity startToCamera() throws Exception {
        TutorialFlags.getInstance().setDone(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return main;
    }

    /** The next activity started for the given screen, passing over the others started before it. */
    public static Intent nextStarted(Class<?> screen) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** Writes a solid-colour image file, such as the camera device's picture. */
    public static File picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps a view; a MaterialRippleLayout hands its click listener to its child. */
    public static void tap(View view) {
        (view instanceof MaterialRippleLayout ? ((MaterialRippleLayout) view).getChildAt(0) : view).performClick();
    }

    /** Whether a visible TextView under the view shows the text. */
    public static boolean showsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Reads a private field of the app's own code. */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper until the condition holds; background work gets up to 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
            Thread.sleep(10);
        }
    }
}
