package com.renririo.freemous.application.ports.featured;

/**
 * Keeps the tag of the last featured push that was downloaded, and tells listeners when an update
 * has finished.
 */
public interface FeaturedStore {
    void refresh();
    void pause();
    void resume();
    boolean isPaused();
    String getLastPush();
    void updateLastPush(String lastPush);
    void addListener(FrameGalleryListener listener);
    void removeListener(FrameGalleryListener listener);
    void reset();
    void finishUpdate();
    boolean shouldShowHint();
}
