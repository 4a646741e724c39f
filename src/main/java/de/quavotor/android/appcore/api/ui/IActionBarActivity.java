package de.quavotor.android.appcore.api.ui;

/**
 * Interface for an generic activity with an actionbar
 */
public interface IActionBarActivity {

    /**
     * Takes no color argument, so the implementation decides which color to apply.
     */
    public void setActionBarColor();

    public void setStatusBarColor();

}
