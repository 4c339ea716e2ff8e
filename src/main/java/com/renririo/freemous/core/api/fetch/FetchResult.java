/*
 * Carries the outcome of one frame fetch. The four-argument constructor fills the name, type and
 * raw data and leaves the error null; the two-argument one fills only the error and leaves the
 * other three null. Which group is filled depends on the constructor used, not on the success
 * flag, which the caller passes in separately. So readers should check isSuccess before reading
 * either group.
 */
package com.renririo.freemous.core.api.fetch;

import com.renririo.freemous.core.frameset.FramesetType;

public class FetchResult implements FetchOutcome {
    private boolean success;
    private String name;
    private FramesetType type;
    private String raw;
    private FrameError error;

    public FetchResult(boolean success, String name, FramesetType type, String raw) {
        this.success = success;
        this.name = name;
        this.type = type;
        this.raw = raw;
    }

    public FetchResult(boolean success, FrameError error) {
        this.success = success;
        this.error = error;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public FramesetType getType() {
        return type;
    }

    @Override
    public String getRaw() {
        return raw;
    }

    @Override
    public FrameError getError() {
        return error;
    }
}
