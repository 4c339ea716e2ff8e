/*
 * Declares the frame carousel as a RecyclerViewPager subclass whose three constructors only
 * forward to the matching superclass ones, including the Context-plus-AttributeSet form Android
 * needs for layout inflation.
 */
package com.renririo.freemous.pi.android.slider;

import android.content.Context;
import android.util.AttributeSet;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

/**
 * FrameSlider - extends RecyclerViewPager
 */
public class FrameSlider extends RecyclerViewPager {

    public FrameSlider(Context context) {
        super(context);
    }

    public FrameSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
}
