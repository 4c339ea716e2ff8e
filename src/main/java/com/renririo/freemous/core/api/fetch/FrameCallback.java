/*
 * Receives the outcome of a frame fetch, whether it succeeded or failed.
 */
package com.renririo.freemous.core.api.fetch;

public interface FrameCallback {
    void onFrameFetched(FetchOutcome outcome);
}
