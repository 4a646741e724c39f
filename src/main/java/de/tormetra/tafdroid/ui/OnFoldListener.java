/*
 * Callback pair that signals when a fold starts and when it ends.
 */
package de.tormetra.tafdroid.ui;

public interface OnFoldListener {
	void onStartFold();

	void onEndFold();

}
