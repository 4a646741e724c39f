/*
 * Login screen used in the profile content slot, titled like the profile screen.
 */
package de.ixrolor.payment.ui.registration;

import de.ixrolor.uilib.R;

public class MyProfileLoginFragment extends LoginFragment {

    @Override
    public String getTitle() {
        return getString(R.string.id_2653);
    }

}
