package de.tormetra.tafdroid.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user remove list rows by swiping them sideways. Set it as the ListView's
 * OnTouchListener. A row that is dragged past the threshold (or flung) slides out, its height
 * folds to 0, and then the callbacks get its position; they must remove the item from the
 * adapter. Rows removed while another fold is running are reported together, highest position
 * first.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	/**
	 * The callbacks of a swipe-dismiss listener.
	 */
	public interface DismissCallbacks {
		/**
		 * Whether the row at the position may be swiped away.
		 */
		boolean canDismiss(int position);

		/**
		 * The rows at the positions were dismissed; the positions come highest first, so removing
		 * them in this order keeps the lower ones valid.
		 */
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView listView;
	private final DismissCallbacks callbacks;
	/** part of the row width a drag must pass to dismiss the row on release, 0..1 */
	private final float dismissThreshold;
	/** alpha of a row that is dragged its full width, 0..1 */
	private final float minAlpha;

	private final int slop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final long animationTime;

	private int viewWidth = 1;

	private final List<PendingDismiss> pendingDismisses = new ArrayList<PendingDismiss>();
	private int dismissAnimationRefCount = 0;

	private float downX;
	private float downY;
	private boolean swiping;
	private int swipingSlop;
	private VelocityTracker velocityTracker;
	private int downPosition = ListView.INVALID_POSITION;
	private View downView;

	/**
	 * @param listView         the list whose rows can be swiped away
	 * @param callbacks        decides which rows may go and is told which went
	 * @param dismissThreshold part of the row width (0..1) a drag must pass to dismiss the row
	 * @param minAlpha         alpha (0..1) a row fades to while it is dragged its full width
	 */
	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks,
			float dismissThreshold, float minAlpha) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		this.slop = vc.getScaledTouchSlop();
		this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		this.animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.listView = listView;
		this.callbacks = callbacks;
		this.dismissThreshold = Math.max(0f, Math.min(1f, dismissThreshold));
		this.minAlpha = Math.max(0f, Math.min(1f, minAlpha));
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (viewWidth < 2) {
			viewWidth = listView.getWidth();
		}

		switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				downView = findChildAt((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
				if (downView != null) {
					downX = motionEvent.getRawX();
					downY = motionEvent.getRawY();
					downPosition = listView.getPositionForView(downView);
					if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
						velocityTracker = VelocityTracker.obtain();
						velocityTracker.addMovement(motionEvent);
					} else {
						downView = null;
					}
				}
				// the list still gets the event, for clicks and scrolling
				return false;
			}

			case MotionEvent.ACTION_CANCEL: {
				if (velocityTracker == null) {
					break;
				}
				if (downView != null && swiping) {
					animateBack(downView);
				}
				resetTracking();
				break;
			}

			case MotionEvent.ACTION_UP: {
				if (velocityTracker == null) {
					break;
				}
				float deltaX = motionEvent.getRawX() - downX;
				velocityTracker.addMovement(motionEvent);
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float velocityX = velocityTracker.getXVelocity();
				float absVelocityX = Math.abs(velocityX);
				float absVelocityY = Math.abs(velocityTracker.getYVelocity());
				boolean dismiss = false;
				boolean dismissRight = false;
				if (Math.abs(deltaX) > viewWidth * dismissThreshold && swiping) {
					dismiss = true;
					dismissRight = deltaX > 0;
				} else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
						&& absVelocityY < absVelocityX && swiping) {
					// a fling only counts in the direction the row was dragged
					dismiss = (velocityX < 0) == (deltaX < 0);
					dismissRight = velocityX > 0;
				}
				if (dismiss && downPosition != ListView.INVALID_POSITION) {
					final View dismissView = downView;
					final int dismissPosition = downPosition;
					++dismissAnimationRefCount;
					dismissView.animate()
							.translationX(dismissRight ? viewWidth : -viewWidth)
							.alpha(minAlpha)
							.setDuration(animationTime)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									performDismiss(dismissView, dismissPosition);
								}
							});
				} else if (downView != null && swiping) {
					animateBack(downView);
				}
				resetTracking();
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				if (velocityTracker == null) {
					break;
				}
				velocityTracker.addMovement(motionEvent);
				float deltaX = motionEvent.getRawX() - downX;
				float deltaY = motionEvent.getRawY() - downY;
				if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					swiping = true;
					swipingSlop = deltaX > 0 ? slop : -slop;
					listView.requestDisallowInterceptTouchEvent(true);
					// cancel the list's own handling (press state, long press)
					MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL
							| (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					listView.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}
				if (swiping) {
					downView.setTranslationX(deltaX - swipingSlop);
					float fraction = Math.min(1f, Math.abs(deltaX) / viewWidth);
					downView.setAlpha(1f - (1f - minAlpha) * fraction);
					return true;
				}
				break;
			}
			default:
				break;
		}
		return false;
	}

	private View findChildAt(int rawX, int rawY) {
		Rect rect = new Rect();
		int[] listViewCoords = new int[2];
		listView.getLocationOnScreen(listViewCoords);
		int x = rawX - listViewCoords[0];
		int y = rawY - listViewCoords[1];
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				return child;
			}
		}
		return null;
	}

	private void animateBack(View view) {
		view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
	}

	private void resetTracking() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
		}
		velocityTracker = null;
		downX = 0;
		downY = 0;
		downView = null;
		downPosition = ListView.INVALID_POSITION;
		swiping = false;
	}

	private static final class PendingDismiss implements Comparable<PendingDismiss> {
		final int position;
		final View view;
		final int originalHeight;

		PendingDismiss(int position, View view, int originalHeight) {
			this.position = position;
			this.view = view;
			this.originalHeight = originalHeight;
		}

		@Override
		public int compareTo(PendingDismiss other) {
			// highest position first
			return other.position - position;
		}
	}

	/**
	 * Folds the row's height to 0; when the last running fold ends, the callbacks get all
	 * dismissed positions and the rows are reset for reuse.
	 */
	private void performDismiss(final View dismissView, final int dismissPosition) {
		final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
		final int originalHeight = dismissView.getHeight();

		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				--dismissAnimationRefCount;
				if (dismissAnimationRefCount == 0) {
					Collections.sort(pendingDismisses);
					int[] dismissPositions = new int[pendingDismisses.size()];
					for (int i = pendingDismisses.size() - 1; i >= 0; i--) {
						dismissPositions[i] = pendingDismisses.get(i).position;
					}
					callbacks.onDismiss(listView, dismissPositions);

					// The rows are recycled by the list, so they get their look back.
					for (PendingDismiss pendingDismiss : pendingDismisses) {
						pendingDismiss.view.setAlpha(1f);
						pendingDismiss.view.setTranslationX(0);
						ViewGroup.LayoutParams params = pendingDismiss.view.getLayoutParams();
						params.height = pendingDismiss.originalHeight;
						pendingDismiss.view.setLayoutParams(params);
					}
					pendingDismisses.clear();
				}
			}
		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				lp.height = (Integer) valueAnimator.getAnimatedValue();
				dismissView.setLayoutParams(lp);
			}
		});

		pendingDismisses.add(new PendingDismiss(dismissPosition, dismissView, originalHeight));
		animator.start();
	}
}
