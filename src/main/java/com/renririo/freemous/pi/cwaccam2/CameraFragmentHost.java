package com.renririo.freemous.pi.cwaccam2;

/**
 * Marker interface implemented by the camera fragment.
 */
public interface CameraFragmentHost {
}
