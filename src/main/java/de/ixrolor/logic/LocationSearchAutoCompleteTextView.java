/*
 * An autocomplete text field that runs location searches as the user types and lists the results
 * in its drop-down. User edits mark the text as changed and not yet valid. With three or more
 * characters they start a search, which is offline when no region is set and online otherwise.
 * Shorter text cancels the search and shows only the default items. Results come back from
 * SearchLocation into onSearchResult, which puts the default items first, builds the adapter and
 * keeps the list for click lookup. A click is handled by result type: it refines the search, fills
 * in a contact's address, forwards map, shortcut or current-location choices, or converts the item
 * to a ConnectionPoint for the OnSearchListener.
 */
package de.ixrolor.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchAddress;
import de.ixrolor.baselib.logic.objects.search.SearchContact;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.search.SearchRefinement;
import de.ixrolor.baselib.logic.objects.search.SearchStation;
import de.ixrolor.logic.objects.SearchFromGeo;
import de.ixrolor.logic.objects.SearchFromMap;
import de.ixrolor.logic.objects.SearchFromShortcuts;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.ClearableAutoCompleteTextView;

import java.util.ArrayList;

public class LocationSearchAutoCompleteTextView extends ClearableAutoCompleteTextView {

    private static final String LOG_TAG = "LocationSearchAutoCompleteTextView";

    /**
     * Below this many characters no search is started; onSearchStringModified shows only the
     * default items instead, and requestFocus skips its repeat search.
     */
    protected static final int MIN_LENGTH_FOR_SEARCH = 3;

    /**
     * Kept in a field so onRestoreInstanceState can detach and reattach the same watcher instance.
     */
    private TextWatcher textWatcher;

    /**
     * when set the text is not processed onTextChanged
     */
    private boolean ignoreTextChange = false;

    /**
     * Set by user edits and by invalid initial text; cleared by setInitialText and by selecting a
     * result that becomes a ConnectionPoint. While set, requestFocus searches again.
     */
    private boolean textIsChanged = false;

    private SearchLocation.SearchLocationType[] searchLocationTypes;

    /**
     * A null or empty region makes startSearch search offline.
     */
    private String region = null;

    /**
     * Created lazily by prepareSearchLocation on the first startSearch; setRegion discards it, so
     * the next search builds a fresh one.
     */
    private SearchLocation searchLocation;

    private OnSearchListener onSearchListener = null;

    /**
     * Must stay in the same order as the adapter rows, because onItemClicked looks items up by
     * drop-down position.
     */
    private ArrayList<ISearchResult> searchResultList;

    private View.OnTouchListener dropDownOnTouchListener;

    private boolean mMyLocationEnabled = false;

    private boolean dropDownShowing;

    /**
     * These items are placed before every result list in their stored order; addDefaulItem keeps
     * out duplicates.
     */
    private ArrayList<ISearchResult> defaultItemList = new ArrayList<ISearchResult>();

    public LocationSearchAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LocationSearchAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationSearchAutoCompleteTextView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Log.v(LOG_TAG, "onTextChanged " + this + ": " + s);

                // isPerformingCompletion is true while a drop-down choice replaces the text, and
                // setInitialText raises ignoreTextChange. Neither kind of change counts as a user
                // edit.
                if (!ignoreTextChange && !isPerformingCompletion()) {
                    // something else than onItemClick changed the text
                    onSearchStringModified(s, false, true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        addTextChangedListener(textWatcher);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("EditText", "onClick");
                // Passing null makes onSearchResult show only the default items, so clicking the
                // field offers them before anything is typed.
                onSearchResult(null);
            }
        });
    }

    public void setInitialText(String text) {

        Log.v(LOG_TAG, "set initialial text " + this + ": " + text);

        setTextAppearance(getContext().getApplicationContext(), R.style.ConnectionTextInput);
        // The flag stays up only around setText, so the watcher sees this change but starts no
        // search.
        ignoreTextChange = true;
        setText(text);
        ignoreTextChange = false;
        // Clearing the flag stops requestFocus from searching again for text that was set on
        // purpose.
        textIsChanged = false;
        dismissDropDown();
    }

    public void setInitialText(String text, boolean isValid) {
        setInitialText(text);
        // Invalid text keeps the changed flag, so the next focus repeats the search if the text is
        // long enough. Empty text keeps the normal style.
        if (!isValid) {
            textIsChanged = true;
            if (text.length() == 0) {
                setTextAppearance(getContext().getApplicationContext(), R.style.ConnectionTextInput);
            } else {
                setTextAppearance(getContext().getApplicationContext(),
                        R.style.ConnectionTextInputNotValid);
            }
        }
    }

    public void setRegion(String region) {
        this.region = region;
        // Cancelling and dropping the SearchLocation and adapter means old results can't appear,
        // and the next search uses the new region's mode.
        cancelSearch();
        searchLocation = null;
        setAdapter(null);
    }

    /**
     * set SearchLocationTypes that should be used
     * 
     * @param searchLocationTypes
     *            array of SearchLocation.SearchLocationType
     */
    public void setSearchLocationTypes(SearchLocation.SearchLocationType[] searchLocationTypes) {
        this.searchLocationTypes = searchLocationTypes;
    }

    /**
     * @param listener
     *            OnSearchListener
     */
    public void setOnSearchListener(final OnSearchListener listener) {
        onSearchListener = listener;
    }

    /**
     * @param onTouchListener
     *            OnTouchListener
     */
    public void setDropDownOnTouchListener(final View.OnTouchListener onTouchListener) {
        dropDownOnTouchListener = onTouchListener;
    }

    public void enableMyLocation(boolean value) {
        mMyLocationEnabled = value;
    }

    public void cancelSearch() {
        if (searchLocation != null)
            searchLocation.cancel();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // disable text change callbacks while restoring the state, so that restoring does not
        // call onSearchStringModified
        removeTextChangedListener(textWatcher);
        super.onRestoreInstanceState(state);
        addTextChangedListener(textWatcher);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            cancelSearch();
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // if the text was changed, search again so the drop down is shown with the already typed text
        if (textIsChanged) {
            String text = getText().toString();
            if (text.length() >= MIN_LENGTH_FOR_SEARCH) {
                startSearch(text, true);
            }
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean wasFocused = isFocused();
        boolean result = super.onTouchEvent(event);
        boolean isFocused = isFocused();
        // The popup is opened only by the touch that gives the field focus, not by later touches
        // while it is focused.
        if (isFocused && !wasFocused) {
            showDropDown();
        }
        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelSearch();
    }

    /**
     * Keeps the current hint text color when the text appearance changes
     */
    @Override
    public void setTextAppearance(Context context, int resid) {
        // The hint colors are read before super because the new style would replace them.
        ColorStateList hintTextColors = getHintTextColors();
        super.setTextAppearance(context, resid);
        setHintTextColor(hintTextColors);
    }

    protected void prepareSearchLocation() {
        // The SearchLocation's callbacks are forwarded to the OnSearchListener. Results go through
        // onSearchResult, which also reports onStopSearch.
        searchLocation = new SearchLocation(getContext(), new SearchLocation.OnResultListener() {

            @Override
            public void onStart() {
                if (onSearchListener != null) {
                    onSearchListener.onStartSearch();
                }
            }

            @Override
            public void onResult(ArrayList<ISearchResult> resultList) {
                onSearchResult(resultList);
            }

            @Override
            public void onCancelled() {
                if (onSearchListener != null) {
                    onSearchListener.onStopSearch();
                }
            }

            @Override
            public void onRestError(ServerRequest request) {
                if (onSearchListener != null) {
                    onSearchListener.onRestError(request);
                }
            }
        });
        // The types are passed only here, so a later setSearchLocationTypes call takes effect only
        // when a new SearchLocation is prepared.
        searchLocation.setSearchLocationTypes(searchLocationTypes);
    }

    protected void onSearchStringModified(CharSequence s, boolean isContact, boolean notifyListener) {

        textIsChanged = true;

        // Any edited text counts as not valid until a result is chosen. Empty text keeps the plain
        // style.
        if (s.length() == 0) {
            setTextAppearance(getContext().getApplicationContext(), R.style.ConnectionTextInput);
        } else {
            setTextAppearance(getContext().getApplicationContext(),
                    R.style.ConnectionTextInputNotValid);
        }

        if (s.length() >= MIN_LENGTH_FOR_SEARCH) {
            // Contacts are searched too, except when the text came from a clicked contact.
            startSearch(s.toString(), !isContact);
        } else {
            // throw away any existing adapter and cancel searches
            cancelSearch();
            // After 100 ms the drop-down is rebuilt with only the default items.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    onSearchResult(null);
                }
            }, 100);
        }

        // Clicked contacts and the clear button pass true, as does the text watcher.
        if (notifyListener && onSearchListener != null) {
            onSearchListener.onTextChanged(s);
        }
    }

    public void addDefaulItem(ISearchResult item) {
        // The list is created again if it is null, and an item that is already present by equals
        // is not added twice.
        if (defaultItemList == null) {
            defaultItemList = new ArrayList<ISearchResult>();
        }

        if (!defaultItemList.contains(item)) {
            defaultItemList.add(item);
        }
    }

    protected void startSearch(String searchString, boolean addContacts) {
        if (searchLocation == null) {
            prepareSearchLocation();
        }

        // TextUtils.isEmpty treats null and "" the same, so both choose offline search.
        if (TextUtils.isEmpty(region)) {
            // region not yet set, trigger offline-search
            searchLocation.searchOffline(searchString, addContacts);
        } else {
            // trigger online-search
            searchLocation.searchOnline(searchString, addContacts);
        }
    }

    protected void doOnlineSearch(String searchString, String refineId) {
        searchLocation.searchOnline(searchString, refineId, false);
    }

    protected void onSearchResult(ArrayList<ISearchResult> resultList) {
        try {

            // Defaults are read from last to first and each is inserted at index 0, which keeps
            // their stored order at the top. For example, defaults [A, B] with results [X] become
            // [B, X], then [A, B, X]. A default that is already among the results is left where it
            // is.
            if (resultList == null && defaultItemList != null) {
                resultList = new ArrayList<ISearchResult>();
                ISearchResult tmpItem;
                for (int i = defaultItemList.size(); i > 0; i--) {
                    tmpItem = defaultItemList.get(i - 1);
                    resultList.add(0, tmpItem);
                }
            } else if (resultList != null && defaultItemList != null) {
                ISearchResult tmpItem;
                for (int i = defaultItemList.size(); i > 0; i--) {
                    tmpItem = defaultItemList.get(i - 1);
                    if (!resultList.contains(tmpItem)) {
                        resultList.add(0, tmpItem);
                    }
                }
            }

            // If the previous list was short and real results have now arrived beyond the
            // defaults, the popup is closed. The delayed showDropDown below then opens it again,
            // since isPopupShowing is now false.
            if (searchResultList != null && searchResultList.size() < 6
                    && resultList.size() > defaultItemList.size()) {
                dismissDropDown();
            }

            // remember this search result list, since we need it on click lookup
            searchResultList = resultList;

            if (resultList == null) {
                setAdapter(null);
            } else {

                // The names are added in result order, so row positions match indices in
                // searchResultList.
                ArrayList<String> list = new ArrayList<String>();
                for (ISearchResult result : resultList) {
                    list.add(result.getName());
                }

                SearchListAdapter adapter = new SearchListAdapter(getContext(),
                        R.layout.search_result_row, list, resultList);
                setAdapter(adapter);

                // show the dropdown after a short delay
                if (!isPopupShowing()) {
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showDropDown();
                        }
                    }, 10);
                }

                // Each new adapter gets the stored touch listener, because the previous adapter is
                // replaced.
                adapter.setOnTouchListener(dropDownOnTouchListener);

                setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, final long id) {
                        onItemClicked(position);
                    }
                });
            }

            // The listener also hears onStopSearch when the list is only cleared or reset to the
            // default items.
            if (onSearchListener != null) {
                onSearchListener.onStopSearch();
            }
        } catch (Exception e) {
            // Any failure while building the list is logged here and doesn't reach the caller.
            Log.e(LOG_TAG, "Failed to show search results", e);
        }
    }

    @Override
    public void dismissDropDown() {
        try {
            // Errors from the popup are printed and ignored. dropDownShowing is then set again
            // from the popup's real state.
            super.dismissDropDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dropDownShowing = isPopupShowing();
    }

    @Override
    public void showDropDown() {
        // Nothing is shown while the window is GONE.
        if (getWindowVisibility() != View.GONE) {
            try {
                super.showDropDown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dropDownShowing = isPopupShowing();
        }
    }

    @Override
    public boolean enoughToFilter() {
        // Filtering is allowed at any text length, including empty, so the drop-down can open with
        // only the default items.
        return true;
    }

    protected void showDropDownDelayed(int milliseconds) {
        // show the drop down after the given delay by performing a click
        postDelayed(new Runnable() {

            @Override
            public void run() {
                // The click runs the listener from init, which shows the default items.
                performClick();

            }
        }, milliseconds);
    }

    public void closeKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void onItemClicked(int position) {
        // Cancelling first keeps a late result from replacing the list while the clicked item is
        // handled.
        cancelSearch();

        ISearchResult item = searchResultList.get(position);
        if (item instanceof SearchRefinement) {
            SearchRefinement refinement = (SearchRefinement) item;
            doOnlineSearch(refinement.getSearchString(), refinement.getRefineId());
        } else if (item instanceof SearchContact) {
            SearchContact contact = (SearchContact) item;
            String searchString = contact.getAddress();
            // The address is set without starting a search. The search after it passes isContact
            // true, so it leaves out contacts.
            setInitialText(searchString);
            onSearchStringModified(searchString, true, true);
        } else if (item instanceof SearchFromMap) {
            setText("");
            onSearchListener.onSelectFromMap();
        } else if (item instanceof SearchFromShortcuts) {
            setText("");
            onSearchListener.onSelectFromShortcuts();
        } else if (item instanceof SearchFromGeo) {
            onSearchListener.onCurrentLocationSelected();
        } else {
            // The chosen result is taken as valid input, so the changed flag and the error style
            // are removed.
            textIsChanged = false;
            setTextAppearance(getContext().getApplicationContext(), R.style.ConnectionTextInput);
            if (onSearchListener != null) {
                try {
                    // Unsupported result types throw here. The exception is logged and the
                    // listener is not told about a selection.
                    ConnectionPoint connectionPoint = getConnectionPoint(item);
                    onSearchListener.onItemSelected(connectionPoint);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "exception in onItemClick", e);
                }
            }
        }
    }

    /**
     * Only stations, addresses and POIs can be converted; any other type throws an exception
     * naming its class.
     */
    protected ConnectionPoint getConnectionPoint(ISearchResult item) throws Exception {
        ConnectionPoint connectionPoint;
        if (item instanceof SearchStation) {
            connectionPoint = new ConnectionPoint((SearchStation) item);
        } else if (item instanceof SearchAddress) {
            connectionPoint = new ConnectionPoint((SearchAddress) item);
        } else if (item instanceof SearchPoi) {
            connectionPoint = new ConnectionPoint((SearchPoi) item);
        } else {
            throw new Exception("Type of search result is not supported: " + item.getClass());
        }
        return connectionPoint;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The AutoCompleteTextView validator, if one is set, runs each time window focus is gained
        // or lost.
        performValidation();
    }

    @Override
    protected void clearButtonPressed() {
        // Pressing clear acts like the user deleting all text: the search is cancelled, the style
        // reset, the listener told, and the default items shown after the delay.
        onSearchStringModified("", false, true);
        showDropDown();
    }

    /**
     * These are the callbacks through which the field reports text changes, search progress,
     * server errors and the user's choice of location or special entry.
     */
    public interface OnSearchListener {
        public void onTextChanged(CharSequence text);

        public void onItemSelected(ConnectionPoint item);

        public void onStartSearch();

        public void onStopSearch();

        public void onRestError(ServerRequest request);

        public void onSelectFromMap();

        public void onSelectFromShortcuts();

        public void onCurrentLocationSelected();
    }
}
