/*
 * Lets observers register for and cancel change callbacks on the frameset it exposes.
 */
package com.renririo.freemous.core.frameset;

public interface FramesetObservable {
    void addObserver(FramesetObserver o);
    void removeObserver(FramesetObserver o);
    Frameset getFrameset();
}
