/*
 * An edit session can replace its avatar and report the source of that avatar.
 */
package com.renririo.freemous.core.editor;

import com.renririo.freemous.core.avatar.AvatarItem;
import com.renririo.freemous.core.source.AvatarSource;

public interface EditSession {
    void setAvatar(AvatarItem avatar);
    AvatarSource getSource();
}
