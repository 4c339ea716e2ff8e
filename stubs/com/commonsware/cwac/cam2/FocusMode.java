/* Stand-in for the cwac-cam2 camera library (not served by any registry here): only the values the app uses. */
package com.commonsware.cwac.cam2;

public enum FocusMode {
    CONTINUOUS
}
