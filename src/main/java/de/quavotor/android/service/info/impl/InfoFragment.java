/*
 * Shows an info text page. On each resume the fragment registers its context with AppCoreModule,
 * hands itself to the presenter and starts it. The presenter then calls back into showInfoText,
 * enableTitle or disableTitle. setInfo stores the info and forwards it to the presenter, and
 * onPause lets the presenter stop. The view methods go through getView, so they only work once
 * onCreateView has returned a view.
 */
package de.quavotor.android.service.info.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.quavotor.android.appcore.AppCoreModule;
import de.quavotor.android.service.info.InfoModule;
import de.quavotor.android.service.info.R;
import de.quavotor.android.service.info.api.IInfo;
import de.quavotor.android.service.info.api.IInfoFragment;
import de.quavotor.android.service.info.api.IInfoPresenter;

/**
 * Reference implementation of {@link IInfoFragment}
 */
public class InfoFragment extends Fragment implements IInfoFragment {

    private IInfo info;
    private IInfoPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The context must be in AppCoreModule before onStart, because the presenter's cached-text
        // lookup in InfoSharedPrefProvider reads Context from there.
        AppCoreModule.getInstance().addObject(Context.class, this.getContext(), true);
        // The fragment is handed over first, since onStart calls back into it right away.
        getPresenter().setFragment(this);
        getPresenter().onStart();
        // The activity title changes only if setInfo ran before; without info the activity keeps
        // its title.
        if(info!=null) {
            getActivity().setTitle(info.getFragmentTitle());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getPresenter().onPause();
    }

    @Override
    public void setInfo(IInfo info) {
        this.info = info;
        getPresenter().setInfo(info);
    }

    @Override
    public void showInfoText(String imprintAsHtml) {
        // The text is parsed as HTML, so markup in it renders as formatting rather than showing as
        // tags.
        TextView textView = (TextView) getView().findViewById(R.id.fragment_info_text);
        textView.setText(Html.fromHtml(imprintAsHtml));
    }

    @Override
    public void disableTitle() {
        getView().findViewById(R.id.fragment_info_title).setVisibility(View.GONE);
    }

    @Override
    public void enableTitle(String title) {
        getView().findViewById(R.id.fragment_info_title).setVisibility(View.VISIBLE);
        ((TextView)getView().findViewById(R.id.fragment_info_title)).setText(title);
    }

    @Override
    public void showToast(@StringRes int i) {
        Toast.makeText(getContext(), i, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showToast(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_LONG).show();
    }

    /**
     * Fetched from InfoModule on first use and kept, so setInfo before onResume and the later
     * lifecycle calls all reach the same presenter.
     */
    IInfoPresenter getPresenter() {
        if(presenter == null) {
            presenter = InfoModule.getInstance().get(IInfoPresenter.class);
        }
        return presenter;
    }
}
