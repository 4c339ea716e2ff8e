/* Stand-in for the cwac-cam2 camera library (not served by any registry here). The camera device is
 * not rebuilt: every camera of this device sees the image file named by the system property
 * freemous.camera.picture, and without one no camera opens. */
package com.commonsware.cwac.cam2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class CameraEngine {
    public static final String PICTURE_SETTING = "freemous.camera.picture";

    private List<FlashMode> preferredFlashModes = new ArrayList<>();

    public void setPreferredFlashModes(List<FlashMode> flashModes) {
        preferredFlashModes = new ArrayList<>(flashModes);
    }

    /** The picture this device's cameras see. */
    File picture() throws FileNotFoundException {
        String path = System.getProperty(PICTURE_SETTING);
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("no camera picture: set " + PICTURE_SETTING);
        }
        return new File(path);
    }

    public static class OpenedEvent {
        public final Exception exception;

        OpenedEvent(Exception exception) {
            this.exception = exception;
        }
    }

    public static class SmoothZoomCompletedEvent {
    }

    public static class PictureTakenEvent {
        public final Exception exception;

        PictureTakenEvent(Exception exception) {
            this.exception = exception;
        }
    }
}
