/*
 * Generic interface over two type parameters that declares no methods.
 */
package com.renririo.freemous.common.mapping;

public interface Mapping<T, F> {
}
