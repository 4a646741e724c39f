package de.ixrolor.baselib.logic;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import de.ixrolor.baselib.R;

/**
 * Base of the app's action bar activities.
 * <ul>
 * <li>A layout that brings its own {@link Toolbar} (id "toolbar") gets it as support action bar
 * when the theme supplies none.</li>
 * <li>{@link #setSupportProgressBarIndeterminateVisibility(boolean)}, which AppCompat no longer
 * implements, shows an indeterminate progress bar at the top of the content while background work
 * (e.g. a ServerTask) runs.</li>
 * </ul>
 */
public abstract class BaseActionBarActivity extends AppCompatActivity {

	private ProgressBar progressBar;

	public BaseApp getApp() {
		return (BaseApp) getApplication();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		attachToolbar();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		attachToolbar();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		attachToolbar();
	}

	private void attachToolbar() {
		if (getSupportActionBar() == null) {
			View toolbar = findViewById(R.id.toolbar);
			if (toolbar instanceof Toolbar) {
				setSupportActionBar((Toolbar) toolbar);
			}
		}
	}

	@Override
	public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
		super.setSupportProgressBarIndeterminateVisibility(visible);
		if (visible) {
			ProgressBar bar = getProgressBar();
			if (bar != null) {
				bar.setVisibility(View.VISIBLE);
				bar.bringToFront();
			}
		} else if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the progress bar on first use inside the content frame, or returns null while the
	 * window has no content frame.
	 */
	private ProgressBar getProgressBar() {
		if (progressBar == null || progressBar.getParent() == null) {
			View content = findViewById(android.R.id.content);
			if (!(content instanceof FrameLayout)) {
				return null;
			}
			progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
			progressBar.setIndeterminate(true);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
			((FrameLayout) content).addView(progressBar, params);
		}
		return progressBar;
	}
}
