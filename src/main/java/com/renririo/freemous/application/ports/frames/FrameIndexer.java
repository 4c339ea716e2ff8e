package com.renririo.freemous.application.ports.frames;

import com.renririo.freemous.core.frameset.FramesetType;

import java.util.List;

/**
 * Persists the frame names of each set and the current frame.
 */
public interface FrameIndexer {
    void setSet(FramesetType type, List<String> imageNames);
    void saveCurrent(FrameState newCurrent);
}
