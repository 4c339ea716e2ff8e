/*
 * Holds the avatar under edit together with the source it came from; setAvatar can replace the
 * avatar, while the source is fixed at construction.
 */
package com.renririo.freemous.core.editor;

import com.renririo.freemous.core.avatar.AvatarItem;
import com.renririo.freemous.core.source.AvatarSource;

public class AvatarEditSession implements EditSession {
    private AvatarItem avatar;
    private AvatarSource source;

    public AvatarEditSession(AvatarItem avatar, AvatarSource source) {
        this.avatar = avatar;
        this.source = source;
    }

    @Override
    public void setAvatar(AvatarItem avatar) {
        this.avatar = avatar;
    }

    public AvatarItem getAvatar() {
        return avatar;
    }

    @Override
    public AvatarSource getSource() {
        return source;
    }
}
