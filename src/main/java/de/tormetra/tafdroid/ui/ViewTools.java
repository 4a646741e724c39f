package de.tormetra.tafdroid.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

/**
 * Helpers for whole view trees: enabling, showing and focusing views.
 */
public final class ViewTools {

	private ViewTools() {
	}

	/**
	 * Enables or disables the view group and every view below it. Views whose id is in exceptIds
	 * are skipped together with everything below them, so e.g. a home button stays usable while a
	 * request runs.
	 */
	public static void setViewGroupEnabled(boolean enabled, ViewGroup viewGroup, int... exceptIds) {
		if (viewGroup == null || isExcepted(viewGroup, exceptIds)) {
			return;
		}
		viewGroup.setEnabled(enabled);
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (isExcepted(child, exceptIds)) {
				continue;
			}
			if (child instanceof ViewGroup) {
				setViewGroupEnabled(enabled, (ViewGroup) child, exceptIds);
			} else {
				child.setEnabled(enabled);
			}
		}
	}

	private static boolean isExcepted(View view, int[] exceptIds) {
		if (exceptIds != null && view.getId() != View.NO_ID) {
			for (int id : exceptIds) {
				if (view.getId() == id) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Gives every direct child of the view group the visibility (View.VISIBLE, INVISIBLE or
	 * GONE); the group itself keeps its own.
	 */
	public static void setViewGroupVisibility(int visibility, ViewGroup viewGroup) {
		if (viewGroup == null) {
			return;
		}
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			viewGroup.getChildAt(i).setVisibility(visibility);
		}
	}

	/**
	 * Sets the background drawable; setBackgroundDrawable is used below API 16, which lacks
	 * setBackground.
	 */
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Focuses the view, shows the soft keyboard for it and scrolls the scroll view so the view is
	 * visible.
	 */
	public static void setFocus(Context context, View view, ScrollView scrollView) {
		setFocus(context, view, scrollView, null);
	}

	/**
	 * Focuses the view and shows the soft keyboard for it. The scroll view is scrolled so that
	 * scrollTo is at its top, or, when scrollTo is null, the focused view. A null scroll view
	 * scrolls nothing.
	 */
	public static void setFocus(Context context, final View view, final ScrollView scrollView, final View scrollTo) {
		if (view == null) {
			return;
		}
		view.requestFocus();
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}
		if (scrollView != null) {
			// Posted, so the scroll happens after a keyboard that just opened has resized the
			// layout.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					View target = scrollTo != null ? scrollTo : view;
					scrollView.smoothScrollTo(0, topInScrollView(target, scrollView));
				}
			});
		}
	}

	/** Top of the view relative to the scroll view's content. */
	private static int topInScrollView(View view, ScrollView scrollView) {
		int top = 0;
		View current = view;
		while (current != null && current != scrollView) {
			top += current.getTop();
			if (!(current.getParent() instanceof View)) {
				break;
			}
			current = (View) current.getParent();
		}
		return top;
	}
}
