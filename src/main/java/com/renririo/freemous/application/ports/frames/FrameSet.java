package com.renririo.freemous.application.ports.frames;

import com.renririo.freemous.core.frameset.Frameset;
import com.renririo.freemous.core.frameset.FramesetType;

/**
 * Holds one Frameset per type and the current frame; listeners hear every change of the current
 * frame.
 */
public interface FrameSet {
    FrameState getCurrentState();
    void setCurrentState(FrameState newCurrent);
    void addListener(Refreshable listener);
    void removeListener(Refreshable listener);
    Frameset getFrameSet(FramesetType frameSetType);
}
