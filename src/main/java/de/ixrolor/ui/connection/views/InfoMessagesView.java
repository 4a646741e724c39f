/*
 * Stacks one inflated row per info message. Each row shows an icon for the message type and the
 * message text. Only the first row carries the collapse button and a two-line limit. Collapsed,
 * the first message is cut to that limit and the other rows are GONE; expanded, everything is
 * shown. Both heights are measured ahead of time for the current width. Switching states writes
 * the stored height into the layout params. The heights are measured again whenever the width
 * changes.
 */
package de.ixrolor.ui.connection.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.ixrolor.baselib.logic.objects.InfoMessages;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.ui.EllipsizingTextView;

/**
 *
 * This is a view that display multiple information messages. With one view
 * multiple messages can be displayed. The view can be collapsed and uncolapsed
 * to show all messages.
 *
 */
public class InfoMessagesView extends LinearLayout {
    /**
     * Starts collapsed, so a freshly filled view measures and shows only the first message.
     */
    boolean isCollapsed = true;
    /**
     * The first message's line limit while collapsed. A first message longer than this makes the
     * collapse button appear.
     */
    private int numberOfLinesIfCollapsed = 2;

    public InfoMessagesView(final Context context) {
        super(context);
    }

    /**
     * Only this constructor makes a click anywhere on the view toggle the state. The
     * single-argument constructor installs no click handler.
     */
    public InfoMessagesView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setCollapsedState(!isCollapsed);
            }
        });
    }

    /**
     * The view must already have layout params, because the height is reset to WRAP_CONTENT
     * through them. All cached sizes and first-row references are cleared so they cannot point
     * into rows that were just removed. A null argument leaves the view empty.
     */
    public void setInfoMessages(final InfoMessages infoMessages) {
        removeAllViews();
        layoutWidth = 0;
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;

        firstMessageView = null;
        firstCollapseButton = null;
        collapsedHeight = 0;
        expandedHeight = 0;

        if (infoMessages != null) {
            final boolean hasMultipleMessages = infoMessages
                    .getInfoMessages().size() > 1;
            for (int i = 0; i < infoMessages.getInfoMessages().size(); i++) {
                final InfoMessages.InfoMessage infoMessage = infoMessages
                        .getInfoMessages().get(i);

                View messageView = inflate(getContext(),
                        R.layout.info_message_item, null);

                final ImageView problemIcon = (ImageView) messageView
                        .findViewById(R.id.info_message_problem);
                final ImageView warningIcon = (ImageView) messageView
                        .findViewById(R.id.info_message_warning);
                final ImageView infoIcon = (ImageView) messageView
                        .findViewById(R.id.info_message_info);
                final EllipsizingTextView text = (EllipsizingTextView) messageView
                        .findViewById(R.id.info_message_text);
                final ImageView collapseButton = (ImageView) messageView
                        .findViewById(R.id.info_message_collapse);

                problemIcon.setVisibility(infoMessage.isProblem() ? View.VISIBLE
                        : View.GONE);
                warningIcon.setVisibility(infoMessage.isWarning() ? View.VISIBLE
                        : View.GONE);
                infoIcon.setVisibility(infoMessage.isInfo() ? View.VISIBLE
                        : View.GONE);
                text.setText(infoMessage.getMessage());
                // INVISIBLE rather than GONE, so every row keeps room for the button and text
                // widths stay the same across rows.
                collapseButton.setVisibility(INVISIBLE);

                if (i == 0) {
                    firstMessageView = text;
                    firstCollapseButton = collapseButton;
                    firstCollapseButton
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    setCollapsedState(!isCollapsed);
                                }
                            });

                    // With more than one message, the other messages are hidden when collapsed, so
                    // the button is always needed. With a single message, it is shown only once
                    // the text is actually ellipsized.
                    if (hasMultipleMessages) {
                        updateCollapseButton(VISIBLE);
                    } else {
                        // register to the first view only
                        text.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {
                            @Override
                            public void ellipsizeStateChanged(
                                    final boolean ellipsized) {
                                if (ellipsized) {
                                    updateCollapseButton(VISIBLE);
                                }
                            }
                        });
                    }
                }

                // One line centers the icons vertically next to the text. More lines pin them to
                // the top. The visibilities are then set again from the message type, the same way
                // as when the row was built.
                text.addLineCountListener(new EllipsizingTextView.LineCountListener() {
                    @Override
                    public void linesChanged(final int oldLineCount,
                            final int lineCount) {
                        // set gravity depending on line count
                        LayoutParams params = new LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        params.gravity = lineCount == 1 ? Gravity.CENTER_VERTICAL
                                : Gravity.TOP;
                        problemIcon.setLayoutParams(params);
                        warningIcon.setLayoutParams(params);
                        infoIcon.setLayoutParams(params);

                        // restore the icon visibility
                        problemIcon
                                .setVisibility(infoMessage.isProblem() ? View.VISIBLE
                                        : View.GONE);
                        warningIcon
                                .setVisibility(infoMessage.isWarning() ? View.VISIBLE
                                        : View.GONE);
                        infoIcon.setVisibility(infoMessage.isInfo() ? View.VISIBLE
                                : View.GONE);
                    }
                });

                // Lets a tap on the text reach this view's toggle handler.
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // redirect clicks in the text to the view
                        performClick();
                    }
                });

                addView(messageView);

                // Also shows the button when the first message's line count exceeds the collapsed
                // limit. For example, three lines against the limit of 2.
                if (i == 0) {
                    text.addLineCountListener(new EllipsizingTextView.LineCountListener() {
                        @Override
                        public void linesChanged(final int oldLineCount,
                                final int lineCount) {
                            if (lineCount > numberOfLinesIfCollapsed) {
                                updateCollapseButton(VISIBLE);
                            }
                        }
                    });
                }
            }

            // measure the collapsed layout
            if (isCollapsed) {
                // A width spec of 0 decodes as UNSPECIFIED, so this first collapsed height is
                // measured without a width limit. onSizeChanged measures again once the real width
                // is known.
                measureCollapsed(0);
            }
        }
    }

    /**
     * Sets the listener to get callbacks when the collapse state changes
     *
     * @param onCollapseStateListener
     */
    public void setOnCollapseStateListener(
            final OnCollapseStateListener onCollapseStateListener) {
        this.onCollapseStateListener = onCollapseStateListener;
    }

    /**
     * Collapse all Messages
     */
    public void collapse() {
        setCollapsedState(true);
    }

    /**
     * Show all messages
     */
    public void expand() {
        setCollapsedState(false);
    }

    /**
     * The layout is rebuilt only on a real change, but the listener is notified on every call,
     * including when the state does not change.
     */
    protected void setCollapsedState(final boolean collapsed) {
        if (isCollapsed != collapsed) {
            isCollapsed = collapsed;
            setLayout(collapsed);
        }
        if (onCollapseStateListener != null)
            onCollapseStateListener.onCollapseStateChanged(collapsed);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int left,
            final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
            final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // layoutWidth records the width the cached heights belong to. A change means both heights
        // are stale. With no children, there is nothing to measure.
        if (w != layoutWidth && getChildCount() > 0) {
            // re-measure the heights for the new width
            measureHeight(w);
            layoutWidth = w;
            setLayout(isCollapsed);
        }
    }

    /**
     * Measures with the collapsed layout first and the expanded one second. This leaves all rows
     * visible and the line limit lifted, so setLayout must be called afterwards to restore the
     * current state.
     */
    private void measureHeight(final int w) {
        Log.i("View", "measure width: " + String.valueOf(w));

        // The collapse button's width is taken off the available width. For example, w = 480 with
        // a 48-pixel button measures with an exact width of 432.
        int textWidth = w;

        if (firstCollapseButton != null) {
            int widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            firstCollapseButton.measure(widthSpec, heightSpec);
            textWidth -= firstCollapseButton.getMeasuredWidth();
        }

        Log.i("View", "measure width: " + String.valueOf(textWidth));
        int widthSpec = MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY);

        measureCollapsed(widthSpec);
        measureExpanded(widthSpec);

        // no height specified, is that okay?
        measure(widthSpec, 0);
        expandedHeight = getMeasuredHeight();
        Log.i("View", "new height measured: " + String.valueOf(expandedHeight));
    }

    private void measureCollapsed(final int widthMeasureSpec) {
        collapsedHeight = 0;

        if (firstMessageView != null)
            firstMessageView.setMaxLines(numberOfLinesIfCollapsed);

        // Child 0 is the first message and stays visible. Only the following rows are hidden for
        // the collapsed measurement.
        for (int i = 1; i < getChildCount(); i++)
            getChildAt(i).setVisibility(View.GONE);

        // no height specified, is that okay?
        measure(widthMeasureSpec, 0);
        collapsedHeight = getMeasuredHeight();
    }

    private void measureExpanded(final int widthMeasureSpec) {
        if (firstMessageView != null)
            firstMessageView.setMaxLines(Integer.MAX_VALUE);

        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setVisibility(View.VISIBLE);

        // no height specified, is that okay?
        measure(widthMeasureSpec, 0);
        expandedHeight = getMeasuredHeight();
        Log.i("View", "new height expanded: " + String.valueOf(expandedHeight));
    }

    /**
     * Heights are measured here only if no width has been recorded yet and the view already has a
     * width above zero. A stored height of 0 means nothing usable was measured, so the layout
     * params are left unchanged.
     */
    private void setLayout(final boolean collapse) {
        if (layoutWidth == 0) {
            Log.v("IM", "setLayout: view height is not yet measured, width = "
                    + getWidth());
            int w = getWidth();
            if (w > 0) {
                measureHeight(w);
                layoutWidth = w;
            }
        }

        if (firstMessageView != null)
            firstMessageView.setMaxLines(collapse ? numberOfLinesIfCollapsed
                    : Integer.MAX_VALUE);

        updateCollapseButtonIcon();

        for (int i = 1; i < getChildCount(); i++)
            getChildAt(i).setVisibility(collapse ? View.GONE : View.VISIBLE);

        final int height = collapse ? collapsedHeight : expandedHeight;
        Log.i("View", "height: " + String.valueOf(height));
        if (height != 0) {
            getLayoutParams().height = height;
            requestLayout();
        }
    }

    /**
     * Setting the button VISIBLE also refreshes its icon, so the icon matches the current state.
     */
    private void updateCollapseButton(final int visibility) {
        if (firstCollapseButton != null) {
            firstCollapseButton.setVisibility(visibility);

            if (visibility == View.VISIBLE)
                updateCollapseButtonIcon();
        }
    }

    /**
     * Picks the find-next icon while collapsed and the find-previous icon while expanded.
     */
    private void updateCollapseButtonIcon() {
        if (firstCollapseButton != null) {
            firstCollapseButton
                    .setImageResource(isCollapsed ? R.drawable.ic_find_next_holo_light
                            : R.drawable.ic_find_previous_holo_light);
        }
    }

    /**
     * Zero means no width has been measured yet; setLayout and onSizeChanged check it to decide
     * whether to measure again.
     */
    private int layoutWidth;
    /**
     * Cached heights for the recorded width. A value of 0 stops setLayout from applying it.
     */
    private int collapsedHeight;
    private int expandedHeight;
    private EllipsizingTextView firstMessageView;
    private ImageView firstCollapseButton;
    private OnCollapseStateListener onCollapseStateListener;

    public interface OnCollapseStateListener {
        void onCollapseStateChanged(boolean collapsed);
    }
}
