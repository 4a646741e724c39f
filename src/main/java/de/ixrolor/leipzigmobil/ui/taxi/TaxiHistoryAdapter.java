/*
 * Declares an empty class with no fields or methods.
 */
package de.ixrolor.leipzigmobil.ui.taxi;

public class TaxiHistoryAdapter  {
}
