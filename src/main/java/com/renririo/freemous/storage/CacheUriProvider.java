package com.renririo.freemous.storage;

import android.content.Context;
import android.net.Uri;

import com.renririo.freemous.R;
import com.renririo.freemous.core.api.files.UriProvider;

import java.io.File;

public class CacheUriProvider implements UriProvider<Uri, File> {

    /**
     * <h1>CacheUriProvider</h1>
     * <p>Provides the Uri of the shared image file
     * kept in the app's cache directory.</p>
     */

    private Context context;

    public CacheUriProvider(Context context) {
        this.context = context;
    }

    /**
     * Every call returns the same path in the cache directory, so there is a single shared image
     * slot.
     */
    public File cacheFile() { return new File(context.getCacheDir(), context.getString(R.string.XsharedImagePng)); }

    @Override
    public Uri getUri() {
        return Uri.fromFile(cacheFile());
    }
}
