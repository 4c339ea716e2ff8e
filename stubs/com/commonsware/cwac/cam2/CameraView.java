/* Stand-in for the cwac-cam2 camera library (not served by any registry here). A camera preview
 * surface: it shows the picture of the camera the controller has opened on it. */
package com.commonsware.cwac.cam2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CameraView extends ImageView {
    private boolean mirror;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        setScaleX(mirror ? -1 : 1);
    }
}
