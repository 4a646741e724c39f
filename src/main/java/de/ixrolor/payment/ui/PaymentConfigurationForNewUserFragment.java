/*
 * Keeps the whole activation flow of PaymentConfigurationEditFragment and only inflates a
 * different layout. That layout still needs the save button id, because onActivityCreated looks it
 * up.
 */
package de.ixrolor.payment.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixrolor.uilib.R;

public class PaymentConfigurationForNewUserFragment extends PaymentConfigurationEditFragment {

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflate the layout for this fragment
      return inflater
            .inflate(R.layout.payment_configuration_for_new_user_fragment, container, false);
   }
}
