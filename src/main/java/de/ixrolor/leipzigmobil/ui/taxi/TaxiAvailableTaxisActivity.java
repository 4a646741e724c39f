package de.ixrolor.leipzigmobil.ui.taxi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.taxi.AvailableTaxiTransfer;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiSearchResult;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiSearchTransferParser;
import de.ixrolor.leipzigmobil.server.taxi.TaxiPriceTransfer;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the taxi offers of a taxi search and opens the booking screen for the offer the user
 * picks. The search answer comes unparsed in the extra "taxis", either as one preview object or as
 * an array of them; an answer may also list single taxis. When the booking succeeds this screen
 * also finishes with RESULT_OK, so the result reaches its own caller.
 */
public class TaxiAvailableTaxisActivity extends IxroLorActionBarActivity {

    /**
     * Taxis: the JSON answer of the taxi search as a single string value, required
     */
    public static final String PARAM_AVAILABLE_TAXIS = "taxis";

    /**
     * Request code for the booking screen. onActivityResult only acts on this code.
     */
    private static final int REQUEST_CODE_BOOK = 10;

    private static final String LOG_TAG = "TaxiAvailableTaxis";

    private final ArrayList<TaxiOffer> offers = new ArrayList<TaxiOffer>();

    /**
     * One bookable row: the two lines shown and the JSON handed to the booking screen.
     */
    private static class TaxiOffer {
        final String title;
        final String details;
        final JSONObject json;

        TaxiOffer(String title, String details, JSONObject json) {
            this.title = title;
            this.details = details;
            this.json = json;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        ListView listView = new ListView(this);
        TextView emptyView = new TextView(this);
        emptyView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        emptyView.setPadding(padding, padding, padding, padding);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        String failureText = readOffers(getIntent().getStringExtra(PARAM_AVAILABLE_TAXIS));

        // Without an offer, the failure text of the answer (or a general one) takes the place of
        // the list.
        emptyView.setText(!TextUtils.isEmpty(failureText) ? failureText : getString(R.string.id_051));
        listView.setEmptyView(emptyView);

        listView.setAdapter(new ArrayAdapter<TaxiOffer>(this, android.R.layout.simple_list_item_2, offers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
                }
                TaxiOffer offer = getItem(position);
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(offer.title);
                TextView details = (TextView) convertView.findViewById(android.R.id.text2);
                details.setText(offer.details);
                details.setVisibility(TextUtils.isEmpty(offer.details) ? View.GONE : View.VISIBLE);
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTaxiSelected(offers.get(position));
            }
        });
    }

    /**
     * Fills the offers from the search answer.
     *
     * @return the failure text of the answer when it holds no offer, or null
     */
    private String readOffers(String json) {
        String failureText = null;
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ArrayList<JSONObject> objects = new ArrayList<JSONObject>();
            String trimmed = json.trim();
            if (trimmed.startsWith("[")) {
                JSONArray array = new JSONArray(trimmed);
                for (int i = 0; i < array.length(); i++) {
                    objects.add(array.getJSONObject(i));
                }
            } else {
                objects.add(new JSONObject(trimmed));
            }

            for (JSONObject object : objects) {
                TaxiSearchResult result = TaxiSearchTransferParser.getTaxiSearchTransfer(object);
                if (result.getFailure() != null) {
                    failureText = result.getFailure().getText();
                } else if (result.getAvailableTaxis() != null && !result.getAvailableTaxis().isEmpty()) {
                    for (AvailableTaxiTransfer taxi : result.getAvailableTaxis()) {
                        offers.add(new TaxiOffer(getPriceLine(taxi.getPriceTransfer()),
                                joinLines(taxi.getTaxiPartner(), taxi.getArrivalMinutesText()),
                                taxi.getJson() != null ? taxi.getJson() : object));
                    }
                } else {
                    offers.add(new TaxiOffer(getPriceLine(result.getPrice()),
                            TextUtils.isEmpty(result.getPickupTime()) ? null
                                    : getString(R.string.pickUpTime, result.getPickupTime()),
                            object));
                }
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Failed to read the taxi search answer", e);
        }
        return offers.isEmpty() ? failureText : null;
    }

    private String getPriceLine(TaxiPriceTransfer price) {
        // A missing price is shown as "-", as on the search screen.
        return getString(R.string.price, price != null && price.getPriceText() != null ? price.getPriceText() : "-");
    }

    private static String joinLines(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return second;
        }
        return TextUtils.isEmpty(second) ? first : first + "\n" + second;
    }

    protected void onTaxiSelected(TaxiOffer offer) {
        Intent i = new Intent(this, TaxiBookActivity.class);
        // The offer is passed as its JSON string, under the key the booking screen names.
        i.putExtra(TaxiBookActivity.PARAM_AVAILABLE_TAXI, offer.json.toString());
        startActivityForResult(i, REQUEST_CODE_BOOK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BOOK) {
            // Any other result keeps this list open, so another offer can be chosen.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
