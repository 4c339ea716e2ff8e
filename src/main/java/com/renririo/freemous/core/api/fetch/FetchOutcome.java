package com.renririo.freemous.core.api.fetch;

import com.renririo.freemous.core.frameset.FramesetType;

/**
 * A successful outcome carries the frame's name, type and base64 data; a failed one its error.
 */
public interface FetchOutcome {
    boolean isSuccess();
    String getName();
    FramesetType getType();
    String getRaw();
    FrameError getError();
}
