/*
 * Builds an IInfo for one text key. It takes an object from InfoModule and stores the key. For the
 * three known keys it also sets the page URL from the configured root URL and a fragment title
 * from string resources. Any other key leaves URL and title as they came, so the result carries
 * only the key.
 */
package de.quavotor.android.service.info.impl;

import android.content.Context;

import de.quavotor.android.appcore.AppCoreModule;
import de.quavotor.android.appcore.api.configuration.IAppConfiguration;
import de.quavotor.android.service.info.InfoModule;
import de.quavotor.android.service.info.R;
import de.quavotor.android.service.info.api.IInfo;
import de.quavotor.android.service.info.api.IInfoFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Reference implementation of {@link IInfoFactory}
 */
public class InfoFactory implements IInfoFactory {

    @Override
    public IInfo buildInfo(Context context, String key) {
        // Both values are read before the key is checked, so the configuration is queried even for
        // keys that match nothing.
        final String
                rootUrl = AppCoreModule.getInstance().get(IAppConfiguration.class).getRootUrl(),
                region = AppCoreModule.getInstance().get(IAppConfiguration.class).getRegionInfo().getShortName();
        IInfo info = InfoModule.getInstance().get(IInfo.class);
        info.setKey(key);

        // The root URL is joined with no separator: root "base/" with "terms_text" and region "xy"
        // gives "base/regions/xy/agb", while root "base" would give "baseregions/xy/agb".
        if (StringUtils.equals("imprint_text", key)) {
            info.setUrl(rootUrl + "serverinfo/impress");
            info.setFragmentTitle(context.getString(R.string.fragment_title_imprint));
        }
        if (StringUtils.equals("privacy_text", key)) {
            info.setUrl(rootUrl + "serverinfo/privacy");
            info.setFragmentTitle(context.getString(R.string.fragment_title_privacy));
        }
        if (StringUtils.equals("terms_text", key)) {
            info.setUrl(rootUrl + "regions/" + region + "/agb");
            info.setFragmentTitle(context.getString(R.string.fragment_title_terms));
        }

        return info;
    }
}
