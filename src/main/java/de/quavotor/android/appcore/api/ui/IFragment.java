package de.quavotor.android.appcore.api.ui;

import android.support.annotation.StringRes;

/**
 * Interface for a generic fragment
 */
public interface IFragment {

    /**
     * This overload takes a string resource ID, while the other takes text that is already
     * resolved.
     */
    public void showToast(@StringRes int messageResID);

    public void showToast(String message);

}
