/*
 * Screen for an info page that a presenter drives. It receives the info, shows its text, and
 * either hides the title or sets it.
 */
package de.quavotor.android.service.info.api;

import de.quavotor.android.appcore.api.ui.IFragment;

public interface IInfoFragment extends IFragment {

    void showInfoText(String text);

    void setInfo(IInfo info);

    void disableTitle();

    void enableTitle(String title);
}
