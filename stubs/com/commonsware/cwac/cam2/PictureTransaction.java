/* Stand-in for the cwac-cam2 camera library (not served by any registry here): where a picture
 * that is taken goes. */
package com.commonsware.cwac.cam2;

import android.content.Context;
import android.net.Uri;

public class PictureTransaction {
    final Context context;
    final Uri output;

    private PictureTransaction(Context context, Uri output) {
        this.context = context;
        this.output = output;
    }

    public static class Builder {
        private Context context;
        private Uri output;

        public Builder toUri(Context context, Uri output, boolean updateMediaStore) {
            this.context = context.getApplicationContext();
            this.output = output;
            return this;
        }

        public PictureTransaction build() {
            return new PictureTransaction(context, output);
        }
    }
}
