package com.renririo.freemous.storage;

import android.content.Context;
import android.os.Environment;

import com.renririo.freemous.R;
import com.renririo.freemous.core.api.files.AvatarStorage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <h1>AvatarFileStore</h1>
 *
 * <p>Provides filenames and File access for avatars.</p>
 * <p>New filenames are built from the current date and time.
 */
public class AvatarFileStore implements AvatarStorage {

    private Context context;

    /**
     * Provide a {@link Context} whose {@link android.content.res.Resources} is used by this class
     *
     * @param context The context whose resources will be used to search or store avatars
     */
    public AvatarFileStore(Context context) {
        this.context = context;
    }

    @Override
    public String generateFileName() {
        // Locale.US keeps the stamp in ASCII digits whatever the device locale. The stamp is 15
        // characters and resolves to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String date = sdf.format(new Date());
        return context.getString(R.string.XparSlur)
                + context.getString(R.string.stringDivider) + date
                + context.getString(R.string.XparDotPng);
    }

    public File avatarDirectory() {
        File root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File target = new File(root, context.getString(R.string.XpathAvatarDir));

        // Each call creates the directory if it is absent, so getFile points into it once creation
        // has succeeded.
        if (!target.exists()) target.mkdirs();

        return target;
    }

    @Override
    public File getFile(String postfix) {
        return new File(avatarDirectory(), postfix);
    }
}
