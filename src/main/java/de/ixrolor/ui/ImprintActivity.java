package de.ixrolor.ui;

import android.os.Bundle;

import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.uilib.R;
import de.quavotor.android.service.info.InfoModule;
import de.quavotor.android.service.info.api.IInfo;
import de.quavotor.android.service.info.api.IInfoFragment;
import de.quavotor.android.service.info.api.IInfoFragmentProvider;

public class ImprintActivity extends IxroLorActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);
    }

    /**
     * Runs on every resume. The provider is pointed at this activity again and the imprint
     * fragment is switched in, without a back stack entry, each time the activity returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        IInfoFragmentProvider infoFragmentProvider = InfoModule.getInstance().get(IInfoFragmentProvider.class);
        infoFragmentProvider.setActivity(this);
        infoFragmentProvider.setFragmentContainerId(R.id.activity_main_fragment_container);
        IInfo info = InfoModule.getInstance().get(IInfo.class);
        info.setKey("imprint_text");
        // The imprint URL comes from the REST base interface, not from an intent extra.
        String url = rest().base().getUrlImprint();
        info.setUrl(url);
        info.setFragmentTitle(getApplicationContext().getString(R.string.fragment_title_imprint));
        IInfoFragment infoFragment = InfoModule.getInstance().get(IInfoFragment.class);
        infoFragment.setInfo(info);
        // The fragment's toString() is used as its tag; no back stack entry, so Back leaves the
        // screen (as in PrivacyActivity).
        infoFragmentProvider.switchToFragment(infoFragment, false, infoFragment.toString());
    }

}
