package com.renririo.freemous;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renririo.freemous.cache.FeaturedTracker;
import com.renririo.freemous.cache.FrameCacher;
import com.renririo.freemous.cache.FrameIndex;
import com.renririo.freemous.cache.FrameManager;
import com.renririo.freemous.core.editor.AvatarEditor;
import com.renririo.freemous.pi.android.screens.MainActivity;
import com.renririo.freemous.storage.TutorialFlags;
import com.renririo.freemous.sync.ServerTimeCheckerImpl;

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
