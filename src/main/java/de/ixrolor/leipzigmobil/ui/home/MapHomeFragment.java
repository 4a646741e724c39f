/*
 * Adds nothing to HomeFragment and inherits all of its behaviour unchanged.
 */
package de.ixrolor.leipzigmobil.ui.home;

public class MapHomeFragment extends HomeFragment {

}
