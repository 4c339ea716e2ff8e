/*
 * Handle for pending work, which the holder stops by calling cancel.
 */
package com.renririo.freemous.core.api.fetch;

public interface Cancellable {
    void cancel();
}
