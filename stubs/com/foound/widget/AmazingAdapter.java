/*
 * Stand-in for com.foound.widget.AmazingAdapter (the AmazingListView library, served by no
 * registry here). Written from the app's callers (ConnectionListAdapter): an adapter whose rows
 * fall into sections, for AmazingListView's pinned section header.
 */
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter for {@link AmazingListView}. Subclasses make the rows in getAmazingView, show or hide
 * a row's own section header in bindSectionHeader (shown on the first row of each section), and
 * fill the list's pinned header in configurePinnedHeader. The sections come from the
 * SectionIndexer methods.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {

    /** no pinned header is drawn */
    public static final int PINNED_HEADER_GONE = 0;
    /** the pinned header is drawn at the top of the list */
    public static final int PINNED_HEADER_VISIBLE = 1;
    /** the last row of a section is at the top: the next section's header pushes the pinned one up */
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    /** the page the data covers so far; the first data is page 1 */
    private int page = 1;
    /** item count at which the next page was last requested, so each end is asked for once */
    private int requestedAtCount = -1;

    public AmazingAdapter() {
    }

    /**
     * Called when the list was scrolled to its last row, once per item count, with the number of
     * the page after the ones shown so far. Subclasses load more rows here or ignore it.
     */
    protected abstract void onNextPageRequested(int page);

    /**
     * Shows or hides the section header that is part of the row view.
     *
     * @param displaySectionHeader true for the first row of a section
     */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    /** Makes the row view, as getView does for a plain adapter. */
    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /**
     * Fills the pinned header for the section holding position.
     *
     * @param alpha 255 while fully shown, less while it is pushed up and out
     */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    /**
     * The pinned header state for the row at the top of the list, one of the PINNED_HEADER_
     * values.
     */
    public int getPinnedHeaderState(int position) {
        if (position < 0 || position >= getCount()) {
            return PINNED_HEADER_GONE;
        }
        int section = getSectionForPosition(position);
        if (section < 0) {
            return PINNED_HEADER_GONE;
        }
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition > position && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    /** Whether the row at position is the first of its section. */
    protected boolean isFirstInSection(int position) {
        int section = getSectionForPosition(position);
        return section >= 0 && getPositionForSection(section) == position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        bindSectionHeader(view, position, isFirstInSection(position));
        return view;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof AmazingListView) {
            ((AmazingListView) view).configureHeaderView(firstVisibleItem);
        }
        if (totalItemCount > 0 && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != requestedAtCount) {
            requestedAtCount = totalItemCount;
            page++;
            onNextPageRequested(page);
        }
    }

    /**
     * Nothing to do when the scroll state changes; subclasses override it to react, calling
     * super.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
