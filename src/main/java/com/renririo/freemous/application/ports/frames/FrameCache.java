/*
 * Declares a store of fetched frame images, keyed by the pair of name and frameset type. Fetch
 * outcomes go in, and frames come back out by that pair. A stored frame can be refiled under
 * another type, and the defaults can be restored from a FrameSet.
 */
package com.renririo.freemous.application.ports.frames;

import com.renririo.freemous.core.api.fetch.FetchOutcome;
import com.renririo.freemous.core.avatar.AvatarItem;
import com.renririo.freemous.core.frameset.FramesetType;

/**
 * Stores frame images by name and frameset type.
 */
public interface FrameCache {
    void cache(FetchOutcome fetchOutcome);
    AvatarItem getFrame(String name, FramesetType frameSetType);
    void restoreDefaults(FrameSet frameManager);
    boolean isCached(String name, FramesetType frameSetType);
    void moveCache(AvatarItem frameItem, FramesetType to);
    void removeFrame(String name, FramesetType frameSetType);
}
