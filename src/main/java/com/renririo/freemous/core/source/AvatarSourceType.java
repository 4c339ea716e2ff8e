/*
 * The two ways an avatar source can be obtained, loaded or captured.
 */
package com.renririo.freemous.core.source;

public enum AvatarSourceType {
    LOADED,
    CAPTURED
}
