/*
 * A horizontal scroll view that records the horizontal distance between finger down and finger up.
 * Callers can ask whether the last touch moved farther than the system touch slop. An optional
 * listener sees every event before the scroll view does and can consume it.
 */
package de.ixrolor.ui.connection.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import de.tormetra.tafdroid.Log;

public class MyHorizontalScrollView extends HorizontalScrollView {
    private boolean scrollHasChanged = false;

    public MyHorizontalScrollView(final Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        Log.v("MyScroll", "touchSlop=" + touchSlop);
    }

    public void setOnDispatchTouchListener(final OnTouchListener l) {
        onDispatchTouchListener = l;
    }

    /**
     * Reports only the last completed gesture. The flag is reset on each ACTION_DOWN.
     */
    public boolean hasScrolled() {
        return scrollHasChanged;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // track the horizontal movement to detect a scroll
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollHasChanged = false;
                downX = ev.getX();
                break;

            // Only the start and end positions are compared, not the path in between. With a touch
            // slop of 16, going down at x = 100 and up at x = 80 gives 20, which counts as a
            // scroll.
            case MotionEvent.ACTION_UP:
                Log.v("MyScroll", "up downX=" + ev.getX());

                if (Math.abs(downX - ev.getX()) > touchSlop)
                    scrollHasChanged = true;
                break;
        }

        // pass event to the listener
        // stop if it returns true
        if (onDispatchTouchListener != null
                && onDispatchTouchListener.onTouch(this, ev)) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    private OnTouchListener onDispatchTouchListener;
    /**
     * X position of the last ACTION_DOWN, kept for the comparison on ACTION_UP.
     */
    private float downX;
    /**
     * The system's scaled touch slop in pixels, read once in the constructor.
     */
    private int touchSlop;
}
