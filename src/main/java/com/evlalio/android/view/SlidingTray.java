package com.evlalio.android.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.evlalio.util.Side;

/**
 * A drawer lying on one side of its area: while closed only its handle shows at that side; when
 * opened the handle moves to the opposite side and the content, which follows the handle, fills
 * the area between. The handle can be tapped to open or close the tray or dragged; released, the
 * tray settles open or closed depending on the fling speed or on how far it was dragged.
 * <p>
 * Touches outside the handle and outside the visible content are not taken, so the views under a
 * closed tray stay usable.
 */
public class SlidingTray extends ViewGroup
{
	/** the orientations: the side the tray lies on, as the ordinals of {@link Side} */
	public static final int LEFT = 0;
	public static final int TOP = 1;
	public static final int RIGHT = 2;
	public static final int BOTTOM = 3;

	private static final int MAX_ANIMATION_DURATION = 300;
	/** fling speed in dp per second above which a released drag follows the fling */
	private static final int FLING_VELOCITY_DP = 500;

	public interface OnDrawerOpenListener
	{
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener
	{
		void onDrawerClosed();
	}

	private final View handle;
	private final View content;
	private final Side orientation;
	private Side handlePosition = Side.CENTER;
	/** offset of the handle from the tray's side while closed; a negative value moves it inwards */
	private int bottomOffset;

	private boolean opened;
	/** how far the handle is from its closed place towards its open place, 0..range() */
	private int offset;

	private boolean tracking;
	private boolean moved;
	private float touchStart;
	private int offsetAtTouchStart;
	private VelocityTracker velocityTracker;
	private ValueAnimator animator;

	private final int touchSlop;
	private final float flingVelocity;

	private OnDrawerOpenListener onDrawerOpenListener;
	private OnDrawerCloseListener onDrawerCloseListener;

	/**
	 * @param context     the context
	 * @param handle      the view that stays visible while closed and is dragged or tapped
	 * @param content     the view shown while opened
	 * @param orientation the side the tray lies on: {@link #LEFT}, {@link #TOP}, {@link #RIGHT}
	 *                    or {@link #BOTTOM}
	 */
	public SlidingTray(Context context, View handle, View content, int orientation)
	{
		super(context);
		Side side = Side.fromInt(orientation);
		if (side == null)
			throw new IllegalArgumentException("orientation must be LEFT, TOP, RIGHT or BOTTOM, not " + orientation);
		if (handle == null || content == null)
			throw new IllegalArgumentException("handle and content are required");
		this.orientation = side;
		this.handle = handle;
		this.content = content;
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		flingVelocity = FLING_VELOCITY_DP * getResources().getDisplayMetrics().density;
		// the handle is added last, so it is drawn over the content
		addView(content);
		addView(handle);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener)
	{
		onDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener)
	{
		onDrawerCloseListener = listener;
	}

	/**
	 * Where the handle sits along the tray's side: CENTER, or the start (LEFT/TOP) or the end
	 * (RIGHT/BOTTOM) of the side.
	 */
	public void setHandlePosition(Side position)
	{
		handlePosition = position == null ? Side.CENTER : position;
		requestLayout();
	}

	/**
	 * Offset of the closed handle from the tray's side in pixels. A negative value moves the
	 * handle inwards (e.g. up for a tray at the bottom), a positive one hides part of it.
	 */
	public void setBottomOffset(int bottomOffset)
	{
		this.bottomOffset = bottomOffset;
		requestLayout();
	}

	public boolean isOpened()
	{
		return opened;
	}

	/** <code>true</code> while the tray is dragged or animated */
	private boolean isMoving()
	{
		return tracking || (animator != null && animator.isRunning());
	}

	/**
	 * Opens the tray at once, without animation. The open listener is told if it was closed.
	 */
	public void open()
	{
		stopAnimation();
		setOffset(range());
		setOpened(true);
	}

	/**
	 * Closes the tray at once, without animation. The close listener is told if it was open.
	 */
	public void close()
	{
		stopAnimation();
		setOffset(0);
		setOpened(false);
	}

	/** Opens or closes the tray with an animation. */
	private void animateToggle()
	{
		animateTo(!opened);
	}

	private void setOpened(boolean open)
	{
		if (opened == open) return;
		opened = open;
		if (open)
		{
			if (onDrawerOpenListener != null) onDrawerOpenListener.onDrawerOpened();
		}
		else
		{
			if (onDrawerCloseListener != null) onDrawerCloseListener.onDrawerClosed();
		}
	}

	private boolean isVertical()
	{
		return orientation == Side.TOP || orientation == Side.BOTTOM;
	}

	/** +1 if opening moves the handle towards larger coordinates (LEFT, TOP), else -1 */
	private int openingSign()
	{
		return orientation == Side.LEFT || orientation == Side.TOP ? 1 : -1;
	}

	private int handleExtent()
	{
		return isVertical() ? handle.getMeasuredHeight() : handle.getMeasuredWidth();
	}

	/** the distance the handle travels between closed and opened */
	private int range()
	{
		int length = isVertical() ? getMeasuredHeight() : getMeasuredWidth();
		return Math.max(0, length - handleExtent() + bottomOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (isVertical())
		{
			if (widthMode == MeasureSpec.UNSPECIFIED) width = handle.getMeasuredWidth();
			int contentWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			if (heightMode == MeasureSpec.UNSPECIFIED)
			{
				content.measure(contentWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = handle.getMeasuredHeight() + content.getMeasuredHeight();
			}
			else
			{
				int contentHeight = Math.max(0, height - handle.getMeasuredHeight());
				content.measure(contentWidthSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
			}
		}
		else
		{
			if (heightMode == MeasureSpec.UNSPECIFIED) height = handle.getMeasuredHeight();
			int contentHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			if (widthMode == MeasureSpec.UNSPECIFIED)
			{
				content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), contentHeightSpec);
				width = handle.getMeasuredWidth() + content.getMeasuredWidth();
			}
			else
			{
				int contentWidth = Math.max(0, width - handle.getMeasuredWidth());
				content.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), contentHeightSpec);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (!isMoving())
		{
			offset = opened ? range() : 0;
		}
		else
		{
			offset = Math.min(offset, range());
		}
		positionChildren();
	}

	/** the handle's place across the tray's side */
	private int crossPosition(int size, int handleSize)
	{
		switch (handlePosition)
		{
		case LEFT:
		case TOP:
			return 0;
		case RIGHT:
		case BOTTOM:
			return size - handleSize;
		default:
			return (size - handleSize) / 2;
		}
	}

	private void positionChildren()
	{
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int hw = handle.getMeasuredWidth();
		int hh = handle.getMeasuredHeight();
		int cw = content.getMeasuredWidth();
		int ch = content.getMeasuredHeight();
		switch (orientation)
		{
		case BOTTOM:
		{
			int top = height - hh + bottomOffset - offset;
			int left = crossPosition(width, hw);
			handle.layout(left, top, left + hw, top + hh);
			content.layout(0, top + hh, cw, top + hh + ch);
			break;
		}
		case TOP:
		{
			int top = -bottomOffset + offset;
			int left = crossPosition(width, hw);
			handle.layout(left, top, left + hw, top + hh);
			content.layout(0, top - ch, cw, top);
			break;
		}
		case RIGHT:
		{
			int left = width - hw + bottomOffset - offset;
			int top = crossPosition(height, hh);
			handle.layout(left, top, left + hw, top + hh);
			content.layout(left + hw, 0, left + hw + cw, ch);
			break;
		}
		default: // LEFT
		{
			int left = -bottomOffset + offset;
			int top = crossPosition(height, hh);
			handle.layout(left, top, left + hw, top + hh);
			content.layout(left - cw, 0, left, ch);
			break;
		}
		}
	}

	private void setOffset(int value)
	{
		offset = Math.max(0, Math.min(range(), value));
		positionChildren();
		invalidate();
	}

	private float axis(MotionEvent event)
	{
		return isVertical() ? event.getY() : event.getX();
	}

	private boolean isOnHandle(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();
		return x >= handle.getLeft() && x < handle.getRight() && y >= handle.getTop() && y < handle.getBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			if (!isOnHandle(event)) return false;
			stopAnimation();
			tracking = true;
			moved = false;
			touchStart = axis(event);
			offsetAtTouchStart = offset;
			if (velocityTracker != null) velocityTracker.recycle();
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			return true;
		}
		return tracking;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!tracking) return false;
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// the down event that onInterceptTouchEvent took
			break;
		case MotionEvent.ACTION_MOVE:
		{
			velocityTracker.addMovement(event);
			float delta = axis(event) - touchStart;
			if (!moved && Math.abs(delta) > touchSlop) moved = true;
			if (moved) setOffset(offsetAtTouchStart + (int) (openingSign() * delta));
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			velocityTracker.addMovement(event);
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = openingSign() * (isVertical() ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity());
			endTracking();
			if (!moved)
			{
				animateToggle();
			}
			else if (velocity > flingVelocity)
			{
				animateTo(true);
			}
			else if (velocity < -flingVelocity)
			{
				animateTo(false);
			}
			else
			{
				animateTo(offset > range() / 2);
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			endTracking();
			animateTo(moved ? offset > range() / 2 : opened);
			break;
		default:
			break;
		}
		return true;
	}

	private void endTracking()
	{
		tracking = false;
		if (velocityTracker != null)
		{
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void stopAnimation()
	{
		if (animator != null)
		{
			ValueAnimator running = animator;
			animator = null;
			running.cancel();
		}
	}

	/**
	 * Moves the handle to the open or closed place; the listeners are told when it gets there.
	 */
	private void animateTo(final boolean open)
	{
		stopAnimation();
		final int target = open ? range() : 0;
		int distance = Math.abs(target - offset);
		if (distance == 0 || range() == 0)
		{
			setOffset(target);
			setOpened(open);
			return;
		}
		final ValueAnimator anim = ValueAnimator.ofInt(offset, target);
		anim.setDuration(Math.max(1, (long) MAX_ANIMATION_DURATION * distance / range()));
		anim.setInterpolator(new DecelerateInterpolator());
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		anim.addListener(new AnimatorListenerAdapter()
		{
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation)
			{
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (animator == anim) animator = null;
				if (!cancelled)
				{
					setOffset(target);
					setOpened(open);
				}
			}
		});
		animator = anim;
		anim.start();
	}
}
