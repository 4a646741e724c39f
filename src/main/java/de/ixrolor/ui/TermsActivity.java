package de.ixrolor.ui;

import android.os.Bundle;

import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.uilib.R;
import de.quavotor.android.service.info.InfoModule;
import de.quavotor.android.service.info.api.IInfo;
import de.quavotor.android.service.info.api.IInfoFragment;
import de.quavotor.android.service.info.api.IInfoFragmentProvider;
import de.quavotor.android.service.info.api.InfoKeys;

/**
 * Shows the terms and conditions of the current region through the info module, the same way the
 * imprint and the privacy statement are shown.
 */
public class TermsActivity extends IxroLorActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);
    }

    /**
     * Runs on every resume. The provider is pointed at this activity again and the terms fragment
     * is switched in, without a back stack entry, each time the activity returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        IInfoFragmentProvider infoFragmentProvider = InfoModule.getInstance().get(IInfoFragmentProvider.class);
        infoFragmentProvider.setActivity(this);
        infoFragmentProvider.setFragmentContainerId(R.id.activity_main_fragment_container);
        IInfo info = InfoModule.getInstance().get(IInfo.class);
        info.setKey(InfoKeys.TERMS);
        // The terms belong to the region; without a region the general terms are shown.
        Region region = getApp().getRegion();
        String url = rest().base().getUrlTermsAndConditions(region != null ? region.getShortName() : null);
        info.setUrl(url);
        info.setFragmentTitle(getApplicationContext().getString(R.string.fragment_title_terms));
        IInfoFragment infoFragment = InfoModule.getInstance().get(IInfoFragment.class);
        infoFragment.setInfo(info);
        // The fragment's toString() is used as its tag.
        infoFragmentProvider.switchToFragment(infoFragment, false, infoFragment.toString());
    }

}
