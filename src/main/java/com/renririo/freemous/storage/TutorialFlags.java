/*
 * Keeps one boolean, whether the tutorial is done, in a private SharedPreferences file reached
 * through the application context, so it survives restarts. The single instance loads the
 * preferences once, on first use.
 */
package com.renririo.freemous.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.renririo.freemous.pi.android.core.FreemousApplication;

public class TutorialFlags {

    /**
     * <h1>TutorialFlags</h1>
     *
     * <p>Singleton that keeps track of whether
     * the tutorial has been completed.</p>
     */

    private static TutorialFlags instance;

    private SharedPreferences prefs;

    private TutorialFlags() {
        loadPreferences();
    }

    public static TutorialFlags getInstance() {
        if (instance == null) instance = new TutorialFlags();
        return instance;
    }

    /**
     * Returns false until setDone(true) has been stored, which includes a fresh install.
     */
    public boolean isDone() {
        return prefs.getBoolean("TUT_DONE", false);
    }

    public void loadPreferences() {
        Context context = FreemousApplication.getAppContext();
        prefs = context.getSharedPreferences("tutorialFlags", Context.MODE_PRIVATE);
    }

    public void setDone(boolean done) {
        prefs.edit().putBoolean("TUT_DONE", done).apply();
    }
}
