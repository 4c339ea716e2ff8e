/*
 * Callback that a listener implements to hear that the featured frames have been updated.
 */
package com.renririo.freemous.application.ports.featured;

public interface FrameGalleryListener {
    void onFeaturedUpdated();
}
