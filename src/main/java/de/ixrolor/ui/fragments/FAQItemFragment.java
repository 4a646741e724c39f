/*
 * Shows one FAQ entry: a header with the title and a WebView rendering the text as HTML. The
 * caller must set both values through setItemTitle and setItemText before onStart. onStart copies
 * them into the views each time the fragment starts, so values set later appear only on the next
 * start.
 */
package de.ixrolor.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;

public class FAQItemFragment extends IxroLorBaseFragment {

    private String mTitle = null;
    private String mText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.faq_item_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        final TextView headerView = (TextView) getView().findViewById(R.id.listview_header);
        final WebView contentView = (WebView) getView().findViewById(R.id.webview_contents);

        headerView.setText(mTitle);

        // mText is rendered as HTML with no base URL, so relative links or images have nothing to
        // resolve against.
        contentView.loadDataWithBaseURL(null, mText, "text/html", "utf-8", null);
        // A transparent background lets the layout behind the WebView show through.
        contentView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public String getTitle() {
        return getString(R.string.id_2688);
    }

    @Override
    public String getPiwikTyp() {
        return "Service";
    }

    public void setItemTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setItemText(String mText) {
        this.mText = mText;
    }

    /**
     * Adds nothing to the base listener; it exists so a host can be typed as this fragment's
     * listener.
     */
    public interface FAQItemListener extends IxroLorBaseFragment.IxroLorBaseListener {

    }
}
