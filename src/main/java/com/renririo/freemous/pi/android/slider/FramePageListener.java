/*
 * Receives slider page changes: for the new position `to`, the adapter's avatar at that position
 * and its frameset are wrapped in a FrameItem and set as the FrameManager singleton's current
 * state, while `from` is not used.
 */
package com.renririo.freemous.pi.android.slider;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.renririo.freemous.application.ports.frames.FrameItem;
import com.renririo.freemous.client.app.adapter.SliderAdapter;
import com.renririo.freemous.cache.FrameManager;

/**
 * Passes the frame selected in the slider to the FrameManager.
 */
public class FramePageListener implements RecyclerViewPager.OnPageChangedListener {

    private SliderAdapter adapter;
    public FramePageListener(SliderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void a(int from, int to) {
        FrameItem currentFrameItem = new FrameItem(this.adapter.getAvatarAt(to),
                this.adapter.getFrameset());
        FrameManager.getInstance().setCurrentState(currentFrameItem);

    }
}
