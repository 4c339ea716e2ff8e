/*
 * Shows a six-page swipeable tutorial, each page an image decoded from a raw resource, with a row
 * of six dots marking the current page. The pager adapter creates one fragment per page with a
 * 1-based section number, and the fragment picks the image for that number. A page-change listener
 * moves the active dot and reports an analytics event on the last page. Back always opens
 * MainActivity.
 */
package com.renririo.freemous.pi.android.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renririo.freemous.R;
import com.renririo.freemous.pi.android.core.FreemousApplication;

import java.io.IOException;
import java.io.InputStream;

public class HelpActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;

    /**
     * One dot per page: positions 0 to 5 in updateIndicator match dot1 to dot6.
     */
    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;
    private ImageView dot5;
    private ImageView dot6;

    /**
     * Loaded once in initViews and shared by all six dots, so updateIndicator only swaps which
     * drawable each dot shows.
     */
    private Drawable activeDot;
    private Drawable inactiveDot;

    private Tracker tracker;
    private String screenName = "Help";

    /**
     * Keeps its section number in the arguments bundle, which survives recreation of the fragment,
     * rather than in a field.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
            int resId = 0;
            // Section numbers are not in file order: sections 2 to 5 use tutorial03 to tutorial06,
            // and section 6 uses tutorial02.
            switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
                case 1:
                    resId = R.raw.tutorial01;
                    break;
                case 2:
                    resId = R.raw.tutorial03;
                    break;
                case 3:
                    resId = R.raw.tutorial04;
                    break;
                case 4:
                    resId = R.raw.tutorial05;
                    break;
                case 5:
                    resId = R.raw.tutorial06;
                    break;
                case 6:
                    resId = R.raw.tutorial02;
                    break;
            }

            // A section number outside 1 to 6 leaves resId at 0, and the page is shown without an
            // image.
            if (resId != 0) {
                InputStream raw = getResources().openRawResource(resId);
                Bitmap img = BitmapFactory.decodeStream(raw);
                try {
                    // The stream is closed right after decoding, and a failed close is only
                    // printed.
                    raw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ImageView imageView = rootView.findViewById(R.id.image);
                imageView.setImageBitmap(img);
            }

            return rootView;
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions are 0-based and sections 1-based, so position 0 shows section 1.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Must match the six dots and the six cases in onCreateView and updateIndicator.
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returning null gives the pages no titles.
            return null;
        }
    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            updateIndicator(position);
        }
    }

    private void updateIndicator(int position) {
        // Sets exactly one dot active and the rest inactive. Positions outside 0 to 5 change
        // nothing.
        switch (position) {
            case 0:
                dot1.setBackground(activeDot);
                dot2.setBackground(inactiveDot);
                dot3.setBackground(inactiveDot);
                dot4.setBackground(inactiveDot);
                dot5.setBackground(inactiveDot);
                dot6.setBackground(inactiveDot);
                break;

            case 1:
                dot1.setBackground(inactiveDot);
                dot2.setBackground(activeDot);
                dot3.setBackground(inactiveDot);
                dot4.setBackground(inactiveDot);
                dot5.setBackground(inactiveDot);
                dot6.setBackground(inactiveDot);
                break;

            case 2:
                dot1.setBackground(inactiveDot);
                dot2.setBackground(inactiveDot);
                dot3.setBackground(activeDot);
                dot4.setBackground(inactiveDot);
                dot5.setBackground(inactiveDot);
                dot6.setBackground(inactiveDot);
                break;

            case 3:
                dot1.setBackground(inactiveDot);
                dot2.setBackground(inactiveDot);
                dot3.setBackground(inactiveDot);
                dot4.setBackground(activeDot);
                dot5.setBackground(inactiveDot);
                dot6.setBackground(inactiveDot);
                break;

            case 4:
                dot1.setBackground(inactiveDot);
                dot2.setBackground(inactiveDot);
                dot3.setBackground(inactiveDot);
                dot4.setBackground(inactiveDot);
                dot5.setBackground(activeDot);
                dot6.setBackground(inactiveDot);
                break;

            case 5:
                dot1.setBackground(inactiveDot);
                dot2.setBackground(inactiveDot);
                dot3.setBackground(inactiveDot);
                dot4.setBackground(inactiveDot);
                dot5.setBackground(inactiveDot);
                dot6.setBackground(activeDot);

                // Sent each time the last page is selected, including repeat visits.
                tracker.send(new HitBuilders.EventBuilder().setCategory("help").setAction("reached last help page").build());

                break;
        }
    }

    private void initViews() {
        dot1 = findViewById(R.id.iv_dot1);
        dot2 = findViewById(R.id.iv_dot2);
        dot3 = findViewById(R.id.iv_dot3);
        dot4 = findViewById(R.id.iv_dot4);
        dot5 = findViewById(R.id.iv_dot5);
        dot6 = findViewById(R.id.iv_dot6);

        activeDot = ContextCompat.getDrawable(this, R.drawable.tap_indicator_active);
        inactiveDot = ContextCompat.getDrawable(this, R.drawable.tap_indicator_inactive);
    }

    @Override
    public void onBackPressed() {
        // Opens a new MainActivity and finishes, rather than returning to whichever screen lies
        // below.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tutorial);

        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());

        // initViews must run before updateIndicator(0), which needs the dots and drawables. The
        // tracker is set afterwards, which works because only position 5 uses it.
        initViews();
        updateIndicator(0);

        tracker = ((FreemousApplication) getApplication()).getTracker();
    }

    @Override
    protected void onStart() {
        super.onStart();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
