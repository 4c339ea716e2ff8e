/*
 * Supplies three gallery tabs to a view pager, one FrameGalleryTabFragment per position, each with
 * a localized title for featured, user or default frames.
 */
package com.renririo.freemous.client.app.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renririo.freemous.R;
import com.renririo.freemous.pi.android.screens.FrameGalleryTabFragment;

public class FramesetPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;

    public FramesetPagerAdapter(FragmentManager fm, Context context){
        super(fm);
        this.context = context;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions 0, 1 and 2 map to the featured, your-frames and default titles; any other
        // position throws.
        switch (position){
            case 0 : return context.getString(R.string.featured);
            case 1 : return context.getString(R.string.your_frames);
            case 2 : return context.getString(R.string.default_frames);
        }

        throw new IllegalArgumentException("No Frameset equivalent of " + position);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built for the position each time the pager asks for one.
        return FrameGalleryTabFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Must match the three positions handled in getPageTitle.
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated
        return POSITION_NONE;
    }
}
