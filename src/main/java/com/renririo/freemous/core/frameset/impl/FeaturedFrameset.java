/*
 * Frameset fixed to the FEATURED type, with all behaviour inherited from AbstractFrameset.
 */
package com.renririo.freemous.core.frameset.impl;

import com.renririo.freemous.core.frameset.FramesetType;

public class FeaturedFrameset extends AbstractFrameset {

    public FeaturedFrameset() {
        super(FramesetType.FEATURED);
    }

}
