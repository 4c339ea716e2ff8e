/*
 * Supplies a URI of the type that the implementing class chooses.
 */
package com.renririo.freemous.core.api.files;

public interface UriProvider<T, F> {
    T getUri();
}
