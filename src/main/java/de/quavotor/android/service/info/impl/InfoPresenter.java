/*
 * Drives the info fragment. onStart registers on the event bus, requests the page when the info
 * has a URL, shows or hides the title, and shows cached text at once. onInfo then takes the server
 * answer from the bus, caches it and updates the view. Fragment and info must be set before
 * onStart; onPause unregisters, so answers that arrive while paused are not received.
 */
package de.quavotor.android.service.info.impl;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import de.quavotor.android.appcore.AppCoreModule;
import de.quavotor.android.service.info.InfoModule;
import de.quavotor.android.service.info.api.IInfo;
import de.quavotor.android.service.info.api.IInfoFragment;
import de.quavotor.android.service.info.api.IInfoPresenter;
import de.quavotor.android.service.info.api.IInfoRestDataProvider;
import de.quavotor.android.service.info.api.IInfoSharedPrefProvider;

import org.apache.commons.lang3.StringUtils;

/**
 * Reference implementation of {@link IInfoPresenter}
 */
public class InfoPresenter implements IInfoPresenter {

    private IInfoFragment infoFragment;
    private IInfo info;

    @Override
    public void setFragment(IInfoFragment fragment) {
        infoFragment = fragment;
    }

    @Override
    public void onStart() {
        // Registering before the request lets an answer reach onInfo once it is posted.
        AppCoreModule.getInstance().get(Bus.class).register(this);
        if(info!=null) {
            if(StringUtils.isNotEmpty(info.getUrl())) {
                InfoModule.getInstance().get(IInfoRestDataProvider.class).callGetInfo(info.getUrl());
            }
            if(StringUtils.isEmpty(info.getTitle())) {
                infoFragment.disableTitle();
            } else {
                infoFragment.enableTitle(info.getTitle());
            }
            if(StringUtils.isNotEmpty(info.getKey())) {
                // Replaces the text with the saved server text, or else the string resource named
                // by the key, or else "". With an empty key the info keeps its own text.
                info.setText(InfoModule.getInstance().get(IInfoSharedPrefProvider.class).getCachedText(info.getKey()));
            }
            // Shown even while the request is pending, so the page is never blank; onInfo replaces
            // it later.
            infoFragment.showInfoText(info.getText());
        }
    }

    @Override
    public void onPause() {
        AppCoreModule.getInstance().get(Bus.class).unregister(this);
    }

    @Subscribe
    public void onInfo(Info infoResult) {
        // Drops answers for other pages. InfoRestDataProvider stamps each answer with the URL it
        // requested, so an answer for the privacy URL that arrives while the imprint is shown is
        // ignored.
        if(info == null || !StringUtils.equals(infoResult.getUrl(), info.getUrl())) {
            return;
        }
        // An empty server text keeps the cached text on screen instead of blanking it.
        if(StringUtils.isNotEmpty(infoResult.getText())) {
            info.setText(infoResult.getText());
            InfoModule.getInstance().get(IInfoSharedPrefProvider.class).saveText(info.getKey(), infoResult.getText());
            infoFragment.showInfoText(infoResult.getText());
        }
    }

    IInfoFragment getInfoFragment() {
        return infoFragment;
    }

    IInfo getInfo() {
        return info;
    }

    @Override
    public void setInfo(IInfo info) {
        this.info = info;
    }
}
