/*
 * The three states an avatar editor moves between while editing.
 */
package com.renririo.freemous.core.editor;

public enum EditState {
    IN_EDIT,
    DISCARDED_NOT_ACKNOWLEDGED,
    NOT_IN_EDIT
}
