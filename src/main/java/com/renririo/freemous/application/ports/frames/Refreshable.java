/*
 * Callback that a FrameSet listener implements to be told that the current frame changed.
 */
package com.renririo.freemous.application.ports.frames;

public interface Refreshable {
    void refresh();
}
