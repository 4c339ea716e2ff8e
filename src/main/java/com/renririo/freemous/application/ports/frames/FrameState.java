package com.renririo.freemous.application.ports.frames;

import com.renririo.freemous.core.avatar.AvatarItem;
import com.renririo.freemous.core.frameset.Frameset;

/**
 * A frame together with the frameset it belongs to.
 */
public interface FrameState {
    AvatarItem getAvatar();
    Frameset getFrameset();
}
