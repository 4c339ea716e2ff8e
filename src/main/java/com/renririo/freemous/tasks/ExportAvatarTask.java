/*
 * Saves a bitmap as an avatar file off the main thread while a progress dialog that cannot be
 * cancelled is shown, then opens the avatar detail screen. AvatarStorage supplies both the file
 * name and the File. The bitmap is written to that file, and a MediaScannerConnection is opened to
 * index it. onPostExecute passes the file's Uri to AvatarDetailActivity and finishes the calling
 * screen, so the context must be an AppCompatActivity.
 */
package com.renririo.freemous.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.renririo.freemous.R;
import com.renririo.freemous.core.api.files.AvatarStorage;
import com.renririo.freemous.storage.LogcatLogger;
import com.renririo.freemous.pi.android.screens.AvatarDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExportAvatarTask extends AsyncTask<Void, Void, Void> {

    /**
     * <h1>Avatar Save Task</h1>
     *
     * <p>Wraps the actual saving of the avatar into an async task.
     *
     * <p>After the image is saved, the avatar detail screen
     * will be launched.
     *
     */

    private AvatarStorage avatarStorage;
    private Bitmap bitmap;
    private Context context;
    private Uri avatarUri;

    private MaterialDialog progressDialog;

    public ExportAvatarTask(Context context, Bitmap bitmap, AvatarStorage avatarStorage) {
        this.avatarStorage = avatarStorage;
        this.context = context;
        this.bitmap = bitmap;
    }

    @Override
    protected Void doInBackground(Void... param) {

        // Build filename
        String name = avatarStorage.generateFileName();
        File file = avatarStorage.getFile(name);

        // The Uri is taken before writing, so onPostExecute still has one to pass on when the
        // write throws an IOException.
        avatarUri = Uri.fromFile(file);

        // Write out file
        LogcatLogger.getInstance().info("Avatar filename will be " + name + ". Writing...");
        try {
            if (file.exists()) file.delete();
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. compress() writes into the open stream,
            // which the next line closes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // Lets the media scanner pick up the new file
            class ScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
                File file;
                MediaScannerConnection msc;

                /**
                 * Connecting from the constructor starts the sequence. Once the connection is up,
                 * onMediaScannerConnected asks for a scan of the file, and onScanCompleted closes
                 * the connection again.
                 */
                ScanListener(Context context, File file) {
                    this.file = file;
                    msc = new MediaScannerConnection(context, ScanListener.this);
                    msc.connect();
                }

                @Override
                public void onMediaScannerConnected() {
                    msc.scanFile(file.getAbsolutePath(), null);
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    LogcatLogger.getInstance().info("New avatar scanned by MediaScanner.");

                    msc.disconnect();
                }
            }
            // Creating the listener is enough because its constructor connects. No reference to it
            // is kept here.
            new ScanListener(context, file);
        } catch (IOException ex) {
            LogcatLogger.getInstance().warn("Export Avatar Task exception: " + ex.getMessage());
        }

        return null;
    }


    @Override
    protected void onPreExecute() {
        MaterialDialog.Builder progressBuilder = new MaterialDialog.Builder(context);
        progressBuilder.title(context.getString(R.string.savingAvatar));
        progressBuilder.progress(true, 0);
        progressBuilder.autoDismiss(false);
        progressBuilder.theme(Theme.LIGHT);
        progressBuilder.cancelable(false);
        progressDialog = progressBuilder.build();

        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Void param) {
        // Dismissed before the new screen starts, because the activity that owns the dialog is
        // finished below.
        progressDialog.dismiss();

        LogcatLogger.getInstance().info("Avatar exported.");

        Intent intent = new Intent(context, AvatarDetailActivity.class);
        // The detail screen receives the Uri as a string, not as a Uri object.
        intent.putExtra("AVA_URI_KEY", avatarUri.toString());
        intent.putExtra("PARENT_ACTIVITY", AvatarDetailActivity.ParentScreen.MAIN.toString());
        intent.putExtra("SHOW_AVAGAL_BTN", true);

        // The calling activity is finished right after the start, so going back does not return to
        // it. The cast on the following line throws if the context is not an AppCompatActivity.
        context.startActivity(intent);

        ((AppCompatActivity) context).finish();
    }

}
