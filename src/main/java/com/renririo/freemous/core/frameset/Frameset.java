/*
 * An ordered, named collection of avatars of one type, read by name list or by position, that also
 * gives access to its change notifier.
 */
package com.renririo.freemous.core.frameset;

import com.renririo.freemous.core.avatar.AvatarItem;

import java.util.List;

public interface Frameset {
    void addAvatar(AvatarItem avatar);
    void removeAvatar(String name);
    List<String> getAvatarNames();
    void clear();
    FramesetType getType();

    boolean isEmpty();

    AvatarItem getAvatarAt(int position);

    FramesetObservable getObservable();
}
