package de.tormetra.tafdroid.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Folds views open and shut by animating their height.
 */
public final class TAFAnimator {

	/** time the view needs per dp of height, in ms */
	private static final float MS_PER_DP = 1f;
	private static final int MIN_DURATION = 150;
	private static final int MAX_DURATION = 400;

	private TAFAnimator() {
	}

	/**
	 * Shows a GONE view by growing its height from 0 to its wrap_content height (measured at the
	 * parent's width). Afterwards the view is left with wrap_content height.
	 */
	public static void expand(final View view) {
		if (view.getParent() instanceof View && !((View) view.getParent()).isShown()) {
			// An animation of a view that is not drawn never runs, so the view is shown at once.
			view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			view.setVisibility(View.VISIBLE);
			return;
		}
		int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
		int widthSpec = parentWidth > 0
				? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = view.getMeasuredHeight();

		view.getLayoutParams().height = 1;
		view.setVisibility(View.VISIBLE);
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				view.getLayoutParams().height = interpolatedTime >= 1f
						? ViewGroup.LayoutParams.WRAP_CONTENT
						: Math.max(1, (int) (targetHeight * interpolatedTime));
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration(duration(view, targetHeight));
		view.clearAnimation();
		view.startAnimation(animation);
	}

	/**
	 * Shrinks the view's height to 0 and then sets it GONE. Its height is reset to wrap_content,
	 * so a later expand measures it afresh.
	 */
	public static void collapse(final View view) {
		final int initialHeight = view.getMeasuredHeight();
		if (!view.isShown() || initialHeight <= 0) {
			// nothing visible to animate
			view.setVisibility(View.GONE);
			return;
		}
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime >= 1f) {
					view.setVisibility(View.GONE);
					view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
				}
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration(duration(view, initialHeight));
		view.clearAnimation();
		view.startAnimation(animation);
	}

	private static long duration(View view, int heightPx) {
		float density = view.getResources().getDisplayMetrics().density;
		int ms = (int) (heightPx / (density > 0 ? density : 1f) * MS_PER_DP);
		return Math.max(MIN_DURATION, Math.min(MAX_DURATION, ms));
	}
}
