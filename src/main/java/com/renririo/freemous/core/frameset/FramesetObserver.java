/*
 * Callback that receives a frameset's type and its current name list after a change.
 */
package com.renririo.freemous.core.frameset;

import java.util.List;

public interface FramesetObserver {
    void onFramesetChanged(FramesetType type, List<String> items);
}
