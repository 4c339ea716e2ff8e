/*
 * Single lazily created editor that holds one edit session and one of three EditState values.
 * startEdit stores a session and enters IN_EDIT, and updateAvatar works only in that state.
 * discard drops the session and waits in DISCARDED_NOT_ACKNOWLEDGED until acknowledge moves it to
 * NOT_IN_EDIT, while reset goes straight there from any state.
 */
package com.renririo.freemous.core.editor;

import com.renririo.freemous.storage.LogcatLogger;
import com.renririo.freemous.core.avatar.AvatarItem;

public class AvatarEditor implements AvatarEditorApi {
    private EditSession session;
    private EditState state;
    private static AvatarEditorApi instance;

    private AvatarEditor(){
        state = EditState.NOT_IN_EDIT;
    }

    public static AvatarEditorApi getInstance(){
        if (instance == null) instance = new AvatarEditor();
        return instance;
    }

    @Override
    public void startEdit(EditSession session) {
        this.session = session;
        state = EditState.IN_EDIT;
        LogcatLogger.getInstance().info("AvatarEditor is now in edit mode.");
    }

    @Override
    public void acknowledge() {
        // Has no effect in any other state, so an edit in progress is not ended by it.
        if (state == EditState.DISCARDED_NOT_ACKNOWLEDGED){
            state = EditState.NOT_IN_EDIT;
        }
    }

    @Override
    public EditSession getSession() {
        return session;
    }

    @Override
    public void discard() {
        session = null;
        state = EditState.DISCARDED_NOT_ACKNOWLEDGED;
    }

    @Override
    public EditState getState(){
        return state;
    }

    @Override
    public void updateAvatar(AvatarItem avatar) {
        // Both checks matter: after discard the session is null, and after reset the state is
        // NOT_IN_EDIT.
        if (session == null || state != EditState.IN_EDIT){
            throw new IllegalStateException("AvatarEditor does not have any avatar in edit.");
        }
        session.setAvatar(avatar);
    }

    @Override
    public void reset(){
        session = null;
        state = EditState.NOT_IN_EDIT;
    }
}
