/*
 * Stand-in for com.foound.widget.AmazingListView (the AmazingListView library, served by no
 * registry here). Written from the app's callers (ConnectionListFragment): a ListView that keeps
 * the header of the topmost section pinned at its top.
 */
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for an {@link AmazingAdapter}: the view given to setPinnedHeaderView is drawn over
 * the top of the list and shows the section of the topmost row; when the next section comes up,
 * it pushes the pinned header out.
 */
public class AmazingListView extends ListView {

    private View headerView;
    private boolean headerViewVisible;
    private int headerViewWidth;
    private int headerViewHeight;
    private AmazingAdapter adapter;
    private AbsListView.OnScrollListener externalScrollListener;

    public AmazingListView(Context context) {
        super(context);
        init();
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (adapter != null) {
                    adapter.onScrollStateChanged(view, scrollState);
                }
                if (externalScrollListener != null) {
                    externalScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter != null) {
                    adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (externalScrollListener != null) {
                    externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * The adapter gets the scroll events too; this listener is called after it.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        externalScrollListener = listener;
    }

    /**
     * The view pinned at the top; it is filled by the adapter's configurePinnedHeader. Null
     * removes it.
     */
    public void setPinnedHeaderView(View view) {
        headerView = view;
        // a fading edge would fade the pinned header too
        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        headerViewVisible = false;
        requestLayout();
    }

    /**
     * Takes an {@link AmazingAdapter} for the pinned header; other adapters work as in a
     * ListView, without it.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter instanceof AmazingAdapter ? (AmazingAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerViewWidth = headerView.getMeasuredWidth();
            headerViewHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null) {
            headerView.layout(0, 0, headerViewWidth, headerViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * Places and fills the pinned header for the row at the top; called on scrolling and layout.
     */
    public void configureHeaderView(int position) {
        if (headerView == null || adapter == null) {
            headerViewVisible = false;
            return;
        }
        int adapterPosition = position - getHeaderViewsCount();
        switch (adapter.getPinnedHeaderState(adapterPosition)) {
            case AmazingAdapter.PINNED_HEADER_VISIBLE: {
                adapter.configurePinnedHeader(headerView, adapterPosition, 255);
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerViewWidth, headerViewHeight);
                }
                headerViewVisible = true;
                break;
            }
            case AmazingAdapter.PINNED_HEADER_PUSHED_UP: {
                View firstView = getChildAt(0);
                int y = 0;
                int alpha = 255;
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    int headerHeight = headerView.getHeight();
                    if (headerHeight > 0 && bottom < headerHeight) {
                        y = bottom - headerHeight;
                        alpha = 255 * (headerHeight + y) / headerHeight;
                    }
                }
                adapter.configurePinnedHeader(headerView, adapterPosition, alpha);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerViewWidth, headerViewHeight + y);
                }
                headerViewVisible = true;
                break;
            }
            default:
                headerViewVisible = false;
                break;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerViewVisible && headerView != null) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
