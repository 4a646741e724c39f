/*
 * Holds empty save and restore hooks that subclasses can override; neither hook touches the
 * Bundle.
 */
package de.ixrolor.logic;

import android.os.Bundle;

public class BaseFragmentHandler {
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }
}
