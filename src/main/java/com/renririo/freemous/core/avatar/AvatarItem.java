/*
 * Describes an avatar by its frameset type, name and content of type T.
 */
package com.renririo.freemous.core.avatar;

import com.renririo.freemous.core.frameset.FramesetType;

public interface AvatarItem<T> {

    FramesetType getType();
    String getName();
    T getContent();
}
