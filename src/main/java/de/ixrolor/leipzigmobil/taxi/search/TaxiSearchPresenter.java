/*
 * Declares an empty public class with no fields or methods.
 */
package de.ixrolor.leipzigmobil.taxi.search;

public class TaxiSearchPresenter {

}
