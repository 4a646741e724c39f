/*
 * Presenter that links an IInfo to an IInfoFragment, with start and pause lifecycle hooks.
 */
package de.quavotor.android.service.info.api;

public interface IInfoPresenter {

    void onStart();

    void onPause();

    void setFragment(IInfoFragment fragment);

    void setInfo(IInfo info);
}
