/*
 * Reasons a frame fetch can fail, carried by a failed FetchOutcome.
 */
package com.renririo.freemous.core.api.fetch;

public enum FrameError {
    NETWORK_ERROR,
    DOES_NOT_EXIST,
    EXPIRED,
    DATA_CORRUPTED,
    CANCELLED
}
