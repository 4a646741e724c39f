/*
 * Login screen that differs from LoginFragment only in its title, taken from a string resource.
 */
package de.ixrolor.payment.ui.registration;

import de.ixrolor.uilib.R;

public class ChargeTimeLoginFragment extends LoginFragment {
    
    @Override
    public String getTitle() {
       return getString(R.string.id_3112); 
    }
    
}
