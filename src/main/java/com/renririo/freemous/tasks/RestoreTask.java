/*
 * Restores saved frame data off the main thread, then notifies its listener. Meanwhile a progress
 * dialog is shown that cannot be cancelled or dismissed by touching outside it. The background
 * work runs three steps in a fixed order on the shared FrameCacher, FrameIndex and FrameManager
 * instances: the default set check, the restore of framesets, and the restore of the current
 * state.
 */
package com.renririo.freemous.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.renririo.freemous.R;
import com.renririo.freemous.cache.FrameCacher;
import com.renririo.freemous.cache.FrameIndex;
import com.renririo.freemous.cache.FrameManager;
import com.renririo.freemous.storage.LogcatLogger;

public class RestoreTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private RestoreListener listener;

    private MaterialDialog progressDialog;

    public RestoreTask(Context context, RestoreListener listener) {
        this.context = context;
        this.listener = listener;
    }


    @Override
    protected Void doInBackground(Void... params) {

        // Check the default set first
        LogcatLogger.getInstance().info("Calling default set integrity check...");
        FrameCacher.getInstance().restoreDefaults(FrameManager.getInstance());

        // Next order of business: restore framesets
        LogcatLogger.getInstance().info("Calling Persistor to restore framesets...");
        FrameIndex.getInstance().restoreAll(FrameManager.getInstance(), FrameCacher.getInstance());

        // And restore current state
        LogcatLogger.getInstance().info("Calling Persistor to restore current state...");
        FrameIndex.getInstance().sendCurrent(FrameManager.getInstance(), FrameCacher.getInstance());

        return null;
    }

    @Override
    protected void onPreExecute() {
        MaterialDialog.Builder progressBuilder = new MaterialDialog.Builder(context);
        progressBuilder.theme(Theme.LIGHT);
        progressBuilder.title(R.string.error);
        progressBuilder.autoDismiss(false);
        progressBuilder.progress(true, 0);
        progressBuilder.cancelable(false);
        progressBuilder.canceledOnTouchOutside(false);
        progressDialog = progressBuilder.build();

        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Void param) {
        progressDialog.dismiss();
        // Runs on the main thread after the dialog is gone. The listener must not be null.
        listener.onRestored();
    }

    /**
     * Implemented by the caller so it can continue once all three restore steps have returned.
     */
    public interface RestoreListener {
        void onRestored();
    }
}
