/*
 * Operations to start, update, discard, acknowledge and reset an avatar edit, and to read its
 * session and state.
 */
package com.renririo.freemous.core.editor;

import com.renririo.freemous.core.avatar.AvatarItem;

public interface AvatarEditorApi {
    void startEdit(EditSession session);
    void updateAvatar(AvatarItem avatar);
    void discard();
    void acknowledge();
    EditSession getSession();
    EditState getState();
    void reset();
}
