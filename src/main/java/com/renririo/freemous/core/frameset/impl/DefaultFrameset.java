/*
 * Frameset fixed to the DEFAULT type, with all behaviour inherited from AbstractFrameset.
 */
package com.renririo.freemous.core.frameset.impl;

import com.renririo.freemous.core.frameset.FramesetType;

public class DefaultFrameset extends AbstractFrameset {

    public DefaultFrameset() {
        super(FramesetType.DEFAULT);
    }

}
