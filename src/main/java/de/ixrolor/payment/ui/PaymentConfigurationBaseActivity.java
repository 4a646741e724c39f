/*
 * Base for activities hosting an edit fragment with a payment configuration fragment nested inside
 * it. onCreate asks the subclass for its content view; when an edit fragment reports its activity
 * as created, the subclass's configuration fragment is placed into the edit fragment's child
 * manager. The class name of that fragment, stored as its identifier, is what getListener later
 * uses to hand it the parent fragment as listener. Most other fragment callbacks do nothing.
 */
package de.ixrolor.payment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;

import java.util.ArrayList;

public abstract class PaymentConfigurationBaseActivity  extends IxroLorActionBarActivity implements BaseFragment.FragmentListenerProxy, IxroLorBaseFragment.IxroLorBaseListener {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the activity from showing an options menu.
        return false;
    }

    @Override
    public BaseFragment.BaseListener getListener(BaseFragment fragment, ArrayList<String> fragmentIdentifier) {
        // Reads the first identifier entry, so the list must not be empty; only an exact
        // PaymentConfigurationFragment gets its parent fragment as listener, and any other
        // identifier gets null.
        if (PaymentConfigurationFragment.class.getName().equals(fragmentIdentifier.get(0))) {
            return (BaseFragment.BaseListener) fragment.getParentFragment();
        } else {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold the container that onFragmentActivityCreated later fills.
        onSetContentView();
    }

    protected abstract void onSetContentView();

    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        return false;
    }
    
    

    @Override
    public void userInput(BaseFragment fragment) {
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
        // Only an edit fragment gets a nested configuration fragment; other fragments are ignored.
        if (fragment instanceof PaymentConfigurationEditFragment) {
            Bundle b = new Bundle();
            Fragment f = onCreatePaymentConfigurationFragment();
            ArrayList<String> arrayList = new ArrayList<String>();
            // The identifier is the created fragment's exact class name, so a subclass of
            // PaymentConfigurationFragment would not match the check in getListener.
            arrayList.add(f.getClass().getName());
            b.putStringArrayList("FragmentIdentifier", arrayList);
            f.setArguments(b);
            String tag = PaymentConfigurationFragment.class.getName();
            FragmentManager fm = fragment.getChildFragmentManager();
            // Uses the edit fragment's child manager, so the new fragment's parent is that edit
            // fragment, which getListener returns as its listener.
            fm.beginTransaction().replace(R.id.my_profile_payment_configuration, f, tag).commit();
        }
    }
    
    protected abstract Fragment onCreatePaymentConfigurationFragment();

    @Override
    public void onDestroyView(BaseFragment fragment) {
    }
    
    @Override
    public void onResume(BaseFragment fragment) {
    }

}
