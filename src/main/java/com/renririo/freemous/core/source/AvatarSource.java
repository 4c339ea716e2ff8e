/*
 * Where an avatar comes from: its content of type T and how it was obtained.
 */
package com.renririo.freemous.core.source;

public interface AvatarSource<T> {
    T getContent();
    AvatarSourceType getType();
}
