/*
 * Frameset fixed to the USER type, with all behaviour inherited from AbstractFrameset.
 */
package com.renririo.freemous.core.frameset.impl;

import com.renririo.freemous.core.frameset.FramesetType;

public class UserFrameset extends AbstractFrameset {

    public UserFrameset () {
        super(FramesetType.USER);
    }
}
