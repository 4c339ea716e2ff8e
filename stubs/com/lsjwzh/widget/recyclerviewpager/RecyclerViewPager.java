/* Stand-in for the RecyclerViewPager library (not served by any registry here): a RecyclerView
 * that snaps to one page at a time and tells its listeners, a(from, to), when the page changes. */
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {
    private final List<OnPageChangedListener> listeners = new ArrayList<>();
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private int currentPage;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Snapping is left to PagerSnapHelper here, and attrs goes only to RecyclerView, unlike
        // the library, which handles flings itself and reads its own pager attributes such as the
        // trigger offset and fling factor.
        snapHelper.attachToRecyclerView(this);
    }

    public void a(OnPageChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        if (position >= 0) changePage(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        View snapped = state == SCROLL_STATE_IDLE && getLayoutManager() != null
                ? snapHelper.findSnapView(getLayoutManager()) : null;
        if (snapped != null) changePage(getChildAdapterPosition(snapped));
    }

    private void changePage(int page) {
        int from = currentPage;
        if (page == from) return;
        currentPage = page;
        for (OnPageChangedListener listener : new ArrayList<>(listeners)) {
            listener.a(from, page);
        }
    }

    public interface OnPageChangedListener {
        void a(int from, int to);
    }
}
