/*
 * Holder that pairs an avatar frame with its frameset. Both are set only in the constructor and
 * returned as given, with no null checks.
 */
package com.renririo.freemous.application.ports.frames;

import com.renririo.freemous.core.avatar.AvatarItem;
import com.renririo.freemous.core.frameset.Frameset;

public class FrameItem implements FrameState {
    private AvatarItem avatar;
    private Frameset frameset;

    public FrameItem(AvatarItem avatar, Frameset frameset) {
        this.avatar = avatar;
        this.frameset = frameset;
    }

    @Override
    public AvatarItem getAvatar() {
        return avatar;
    }

    @Override
    public Frameset getFrameset() {
        return frameset;
    }
}
