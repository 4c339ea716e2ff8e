/* Stand-in for the cwac-cam2 camera library (not served by any registry here). Opens the cameras of
 * CameraEngine on their CameraViews and posts the library's events on the EventBus. */
package com.commonsware.cwac.cam2;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import de.greenrobot.event.EventBus;

public class CameraController {
    private final CameraEngine engine = new CameraEngine();
    private List<CameraView> cameraViews;
    private int current;
    private boolean started;
    private boolean opened;

    public CameraController(Facing facing) {
        current = facing == Facing.FRONT ? 1 : 0;
    }

    /** A back and a front camera. */
    public int getNumberOfCameras() {
        // Fixed at two here; the library reports the cameras the device actually has.
        return 2;
    }

    public CameraEngine getEngine() {
        return engine;
    }

    public void setCameraViews(List<CameraView> cameraViews) {
        this.cameraViews = cameraViews;
        if (started) open();
    }

    public void start() {
        started = true;
        if (cameraViews == null) EventBus.getDefault().post(new ControllerReadyEvent(this));
        else open();
    }

    public void stop() {
        started = false;
        opened = false;
    }

    public void switchCamera() {
        stop();
        current = (current + 1) % getNumberOfCameras();
        start();
    }

    public boolean supportsZoom() {
        // Always true here, whereas the library asks the opened camera.
        return true;
    }

    /** Zooms smoothly: the end is posted as a SmoothZoomCompletedEvent. */
    public boolean setZoom(int level) {
        // No zoom level is applied; only the completion event is posted.
        if (!opened) return false;
        EventBus.getDefault().post(new CameraEngine.SmoothZoomCompletedEvent());
        return true;
    }

    /** Writes the camera's picture to the transaction's Uri. */
    public void takePicture(PictureTransaction transaction) {
        Exception failure = null;
        try (InputStream in = new FileInputStream(engine.picture());
             OutputStream out = transaction.context.getContentResolver().openOutputStream(transaction.output)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            Log.e("CameraController", "picture not taken", e);
            failure = e;
        }
        EventBus.getDefault().post(new CameraEngine.PictureTakenEvent(failure));
    }

    public void postError(int code, Exception e) {
        Log.e("CameraController", "camera error " + code, e);
    }

    private void open() {
        Exception failure = null;
        try {
            String path = engine.picture().getPath();
            for (int i = 0; i < cameraViews.size(); i++) {
                CameraView view = cameraViews.get(i);
                view.setVisibility(i == current ? CameraView.VISIBLE : CameraView.INVISIBLE);
                if (i == current) view.setImageBitmap(BitmapFactory.decodeFile(path));
            }
            opened = true;
        } catch (Exception e) {
            failure = e;
        }
        EventBus.getDefault().post(new CameraEngine.OpenedEvent(failure));
    }

    public static class ControllerReadyEvent {
        private final CameraController controller;

        ControllerReadyEvent(CameraController controller) {
            this.controller = controller;
        }

        public boolean isEventForController(CameraController controller) {
            return this.controller == controller;
        }
    }
}
