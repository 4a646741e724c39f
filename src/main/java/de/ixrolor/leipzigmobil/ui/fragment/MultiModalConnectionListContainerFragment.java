/*
 * A fragment that fetches route connections from a server and shows them in a paged ViewPager with
 * a circle indicator. Request parameters such as origin, destination, mode and time are set
 * through the setters before the fragment resumes. On the first resume, with no list loaded yet,
 * updateConnectionList builds a request body and runs a GetConnectionsTask; a successful result is
 * stored by showConnections, which rebuilds the pager. Each MultiModalConnectionPage holds up to
 * four connections and reads the shared list back through getConnections. Clicks and booking
 * requests from the pages pass through this fragment to the activity-side
 * MultiModalConnectionListListener, and server errors go there through onRestError.
 */
package de.ixrolor.leipzigmobil.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.app.logic.serializer.RequestConnectionModel;
import de.ixrolor.leipzigmobil.objects.ConnectionTransfer;
import de.ixrolor.leipzigmobil.server.GetConnectionsTask;
import de.ixrolor.leipzigmobil.ui.MultiModalConnectionList;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.FavoriteMenuHelper;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class MultiModalConnectionListContainerFragment extends IxroLorBaseFragment implements MultiModalConnectionPage.MultiModalConnectionPageListener {

    private static final String LOG_TAG = "MMConnectionListFragment";


    private PagerAdapter pagerAdapter;

    /**
     * initial is passed from onResume when no list has been loaded, and onDemand comes from the
     * refresh menu item.
     */
    public enum UpdateMode {initial, onDemand, automatic};

    // fragment arguments. Define getter/ and setter to set arguments with type checking.
    protected ConnectionPoint origin, destination;
    protected boolean returnJourney;
    protected int dwellingTime;
    protected int favoriteCarClass;

    /**
     * null means no server result has arrived yet. onResume checks this to decide whether to start
     * a request, and getConnections hands this list to the pages.
     */
    protected List<ConnectionObject> connectionList = null;
    protected String transportFilter = null;
    protected String ivTransportFilter = null;
    protected String mode = null;
    protected DateTime connectionTime = null;

    private GetConnectionsTask mServerTask;
    private SourceParam source;
    MultiModalConnectionListListener multiModalConnectionListListener;


    public ConnectionPoint getOrigin() {
        return origin;
    }

    public void setOrigin(ConnectionPoint origin) {
        this.origin = origin;
    }

    public ConnectionPoint getDestination() {
        return destination;
    }

    public void setDestination(ConnectionPoint destination) {
        this.destination = destination;
    }

    public DateTime getDateTime() {
        return connectionTime;
    }

    public void setDateTime(long dateTime) {
        // Zero is stored as null; any other value is taken as epoch milliseconds for a Joda
        // DateTime. The value, null included, is passed unchanged to the request builder as
        // requestTime.
        connectionTime = dateTime == 0 ? null : new DateTime(dateTime);
    }

    public String getConnectionMode() {
        return mode;
    }

    public void setConnectionMode(String mode) {
        this.mode = mode;
    }

    public String getTransportType() {
        return transportFilter;
    }

    public void setTransportType(String transportType) {
        this.transportFilter = transportType;
    }

    public String getIvTransportType() {
        return ivTransportFilter;
    }

    public void setIvTransportType(String ivTransportType) {
        this.ivTransportFilter = ivTransportType;
    }

    public boolean isReturnJourney() {
        return returnJourney;
    }

    public void setReturnJourney(boolean returnJourney) {
        this.returnJourney = returnJourney;
    }

    public int getDwellingTime() {
        return dwellingTime;
    }

    public void setDwellingTime(int dwellingTime) {
        this.dwellingTime = dwellingTime;
    }

    public int getFavoriteCarClass() {
        return favoriteCarClass;
    }

    public void setFavoriteCarClass(int favoriteCarClass) {
        this.favoriteCarClass = favoriteCarClass;
    }

    public SourceParam getSource() {
        return source;
    }

    public void setSource(SourceParam source) {
        this.source = source;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // mListener is read after super.onAttach and must implement
            // MultiModalConnectionListListener. A failed cast is rethrown with a message naming
            // the listener object.
            multiModalConnectionListListener = (MultiModalConnectionListListener) mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(mListener + " must implement MultiModalConnectionListListener");
        }
        ((MultiModalConnectionList) activity).onAttach(this);
    }

    //------------------------------------------------------------------------
    //-- Life cycle
    //------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multi_modal_connection_list_container, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Zählen von Preferences
        getApp().getClientStatistics().countPrefs("connectionCounter");

        // On a fresh start connectionList is still null at this point, so setupViewPager hides the
        // pager until the first server result arrives.
        setupViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();

        /*
         * if connectionList is null, we have not gotten any data from server yet.
         * otherwise activity has been paused and we want to keep the same contents.
         */
        if (connectionList == null) {
            updateConnectionList(UpdateMode.initial);
        }
    }

    @Override
    public String getPiwikTyp() {
        return "Conection";
    }



    @Override
    public void onStop() {
        super.onStop();

        // Because the task is cancelled and nulled but connectionList is kept, a resume after a
        // stop only refetches if no result had arrived before the stop.
        cancelUpdateConnectionTask();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_connection_list, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // Refresh always sends a new request, even when a list is already shown. Favourite passes
        // the current origin and destination to the helper, and any other item goes to the
        // superclass.
        if (item.getItemId() == R.id.menu_refresh) {
            updateConnectionList(UpdateMode.onDemand);
        } else if (item.getItemId() == R.id.menu_favourite) {
            FavoriteMenuHelper.onOptionsItemSelected(getApp(), item, origin, destination);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    //------------------------------------------------------------------------
    //-- IxroLorBaseFragmentListener
    //------------------------------------------------------------------------


    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {

        if (fragment instanceof MultiModalConnectionPage) {
            MultiModalConnectionPage connectionPage = (MultiModalConnectionPage) fragment;
        }
    }

    @Override
    public void onDestroyView(BaseFragment fragment) {

    }

    @Override
    public void userInput(BaseFragment fragment) {

    }

    @Override
    public void onResume(BaseFragment fragment) {

    }

    //------------------------------------------------------------------------
    //-- MultiModalConnectionPageListener
    //------------------------------------------------------------------------

    @Override
    public List<ConnectionObject> getConnections() {
        return connectionList;
    }

    @Override
    public DateTime getStartTime() {
        return getDateTime();
    }

    @Override
    public void onConnectionClicked(MultiModalConnectionPage fragment, ConnectionObject connection) {
        multiModalConnectionListListener.onConnectionClicked(this, connection);
    }

    @Override
    public void onTicketClicked(MultiModalConnectionPage multiModalConnectionPage, String buyUrl, List<String> selectedCellZones) {
        multiModalConnectionListListener.onTicketClicked(this, buyUrl, selectedCellZones);
    }


    @Override
    public void onBookCar(MultiModalConnectionPage fragment, SearchPoi orderInfo, DateTime startDate) {
        multiModalConnectionListListener.onBookCar(this, orderInfo, startDate);
    }

    @Override
    public void onBookTaxi(MultiModalConnectionPage fragment, SearchPoi departureInfo, SearchPoi destinationInfo, ConnectionObject price, DateTime startDate) {
        multiModalConnectionListListener.onBookTaxi(this, departureInfo, destinationInfo, price, startDate);
    }

//------------------------------------------------------------------------
    //-- MultiModalConnectionListListener
    //------------------------------------------------------------------------


    public interface MultiModalConnectionListListener extends IxroLorBaseListener {

        void onConnectionClicked(MultiModalConnectionListContainerFragment fragment, ConnectionObject connection);

        void onTicketClicked(MultiModalConnectionListContainerFragment multiModalConnectionPage, String buyUrl, List<String> zones);

        void onBookCar(MultiModalConnectionListContainerFragment multiModalConnectionListContainerFragment, SearchPoi orderInfo, DateTime startDate);

        void onBookTaxi(MultiModalConnectionListContainerFragment multiModalConnectionListContainerFragment, SearchPoi departureInfo, SearchPoi destinationInfo, ConnectionObject connection, DateTime startDate);

        void onCancel(MultiModalConnectionListContainerFragment fragment);

        void onInternalError(MultiModalConnectionListContainerFragment fragment);

        /**
         * The request failure path in this fragment always passes willBeHandled as false.
         */
        void onRestError(MultiModalConnectionListContainerFragment fragment, ServerRequest serverRequest, boolean willBeHandled);
    }

    //------------------------------------------------------------------------
    //-- connection list
    //------------------------------------------------------------------------

    private void setupViewPager() {
        FragmentManager fragmentManager = getChildFragmentManager();
        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.connections_pager);
        View priceInfo = getView().findViewById(R.id.price_info);
        CirclePageIndicator pagerIndicator = (CirclePageIndicator) getView().findViewById(R.id.connections_page_indicator);

        // With no connections the pager, price info and indicator are all hidden. An adapter left
        // from an earlier non-empty result is only notified, not replaced.
        if (connectionList == null || connectionList.isEmpty()) {
            priceInfo.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            pagerIndicator.setVisibility(View.INVISIBLE);
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().notifyDataSetChanged();
            }
        } else {
            // A fresh adapter is built for every non-empty list, so its page count always matches
            // the current list size.
            pagerAdapter = new PagerAdapter(fragmentManager, connectionList);
            viewPager.setAdapter(pagerAdapter);
            pagerIndicator.setViewPager(viewPager);
            priceInfo.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            pagerIndicator.setVisibility(View.VISIBLE);
            // One page, that is one to four connections, needs no page indicator, so it is hidden
            // again.
            if (pagerAdapter.getCount() == 1) {
                pagerIndicator.setVisibility(View.INVISIBLE);
            }
            Log.v(LOG_TAG, "call pagerAdapter.notifyDataSetChanged");
            pagerAdapter.notifyDataSetChanged();
        }
    }

    //------------------------------------------------------------------------
    //-- connection server(s) methods
    //------------------------------------------------------------------------

    /**
     * Sends a new HTTP-Request to the server to get the connections.
     */
    protected void updateConnectionList(UpdateMode updateMode) {
        updateConnectionList(false, null, false, updateMode, null);
    }

    /**
     * Sends a new HTTP-Request to the server to get the connections.
     */
    protected void updateConnectionList(boolean before, String refTime, boolean fp, UpdateMode updateMode, String connectionIdentifier) {
        // Cancelling the earlier task stops its onPostExecute from running, so an older response
        // cannot overwrite the newer result.
        if (mServerTask != null) {
            mServerTask.cancel(true);
        }

        // By default one connection is asked for before the request time and none after. Mode
        // "DEP" reverses this to 0 before and 1 after. mode must be set before the first resume,
        // because equals is called on it.
        int connectionsBefore = 1, connectionsAfter = 0;

        if (mode.equals("DEP")) {
            connectionsBefore = 0;
            connectionsAfter = 1;
        }

        RequestConnectionModel rcModel = new RequestConnectionModel.Builder(origin, destination, transportFilter, ivTransportFilter)
                .requestTime(connectionTime)
                .connectionsBefore(connectionsBefore)
                .connectionsAfter(connectionsAfter)
                .returnJourney(returnJourney)
                .dwellingTime(dwellingTime)
                .setRequestTimeMode(mode)
                .favoriteCarClass(favoriteCarClass < 0 ? null : (Integer)favoriteCarClass)
                .build();
        // The request body is built from the model and the activity, while connectionTransfer
        // carries origin, destination and both filters to the task next to it.
        String requestBody = rcModel.getRequestBody(getActivity());

        ConnectionTransfer connectionTransfer = new ConnectionTransfer();
        connectionTransfer.setOrigin(origin);
        connectionTransfer.setDestination(destination);
        connectionTransfer.setTransportFilter(transportFilter);
        connectionTransfer.setIvTransportFilter(ivTransportFilter);

        mServerTask = new GetConnectionsTask(getActionBarActivity(), requestBody, connectionTransfer) {

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // serverRequest and newConnectionList are fields of GetConnectionsTask. On failure
                // the error goes to the listener with willBeHandled set to false, and the shown
                // list stays as it was.
                if (serverRequest.isSuccesfullRequest()) {
                    showConnections(newConnectionList);
                } else {
                    multiModalConnectionListListener.onRestError(MultiModalConnectionListContainerFragment.this, serverRequest, false);
                }
            }
        };
        mServerTask.execute();
    }

    protected void cancelUpdateConnectionTask() {
        if (mServerTask != null) {
            mServerTask.cancel(true);
            mServerTask = null;
        }
    }

    //------------------------------------------------------------------------
    //-- helper methods
    //------------------------------------------------------------------------

    protected void showConnections(List<ConnectionObject> newConnections) {
        // The list is replaced before the pager is rebuilt, because the pages read it through
        // getConnections. A null or empty result shows the no-result view.
        connectionList = newConnections;

        if (connectionList == null || connectionList.isEmpty()) {
            showView(R.id.connection_list_noresult);
        } else {
            hideView(R.id.connection_list_noresult);
        }
        setupViewPager();
    }



    protected void onItemClicked(int position) {
        Log.v(LOG_TAG, "onItemClicked " + position);
        // position indexes the shared connectionList directly, so it must lie between 0 and size
        // minus 1 of the current list.
        multiModalConnectionListListener.onConnectionClicked(this, connectionList.get(position));
    }
    //------------------------------------------------------------------------
    //-- inner classes
    //------------------------------------------------------------------------


    private class PagerAdapter extends FragmentPagerAdapter {

        private int numberOfPages;

        public PagerAdapter(FragmentManager fm, List<ConnectionObject> connectionList) {
            super(fm);
            int maxPageItems = 4;
            // This is a ceiling division by four: 9 connections give (9+3)/4 = 3 pages, 4 give 1,
            // and 5 give 2.
            numberOfPages = (connectionList.size() + maxPageItems - 1) / maxPageItems;
        }

        @Override
        public Fragment getItem(int position) {
            // Every page is the same MultiModalConnectionPage class; pages differ only by the
            // "index" argument, which receives the page position.
            Fragment fragment = Fragment.instantiate(getActivity(), MultiModalConnectionPage.class.getName());
            Bundle args = new Bundle();
            List<String> fragmentIdentifier = new ArrayList<String>();
            fragmentIdentifier.add(fragment.getClass().getName());
            args.putStringArrayList("FragmentIdentifier", new ArrayList<>(fragmentIdentifier));
            args.putInt("index", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return numberOfPages;
        }
    }

}
