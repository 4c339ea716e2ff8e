/* Stand-in for the cwac-cam2 camera library (not served by any registry here). The camera screen's
 * fragment: it starts its controller while started and receives the controller's events. */
package com.commonsware.cwac.cam2;

import android.app.Fragment;

import de.greenrobot.event.EventBus;

public class CameraFragment extends Fragment {
    private CameraController controller;

    public CameraController getController() {
        return controller;
    }

    public void setController(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        if (controller != null) controller.start();
    }

    @Override
    public void onStop() {
        if (controller != null) controller.stop();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(CameraController.ControllerReadyEvent event) {
    }

    public void onEventMainThread(CameraEngine.OpenedEvent event) {
    }

    public void onEventMainThread(CameraEngine.SmoothZoomCompletedEvent event) {
    }

    /** Closes the camera. */
    public void shutdown() {
        if (controller != null) controller.stop();
    }
}
