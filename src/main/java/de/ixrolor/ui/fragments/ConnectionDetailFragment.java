/*
 * Shows one connection as a list of its sections, with info messages on top and a time display
 * style that the user can cycle through. setConnection must supply the connection and time styles
 * before onActivityCreated, which builds the list through createConnectionDetailAdapter: each
 * section gets a header, then a walk row or an optional message row and journey rows, and the last
 * section adds a footer. Tapping a time advances the style, saves its name in the user profile and
 * refreshes the home-screen widgets. onResume picks up a style saved elsewhere, a station tap is
 * passed to the listener with the region's station monitor mask, and the favourite menu uses
 * origin and destination.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.baselib.logic.objects.Station;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.baselib.logic.objects.TransportTypeContainer;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.navigation.types.route.MapQuestParser;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.FavoriteMenuHelper;
import de.ixrolor.ui.connection.adapter.ConnectionAdapterItem;
import de.ixrolor.ui.connection.adapter.ConnectionDetailAdapter;
import de.ixrolor.ui.connection.adapter.FooterItem;
import de.ixrolor.ui.connection.adapter.HeaderItem;
import de.ixrolor.ui.connection.adapter.JourneyItem;
import de.ixrolor.ui.connection.adapter.MessageItem;
import de.ixrolor.ui.connection.adapter.WalkItem;
import de.ixrolor.ui.connection.views.InfoMessagesView;
import de.ixrolor.uilib.R;
import de.ixrolor.widget.IxroLorWidgetProvider;

import java.util.ArrayList;
import java.util.List;

public class ConnectionDetailFragment extends IxroLorBaseFragment implements ConnectionDetailAdapter.ConnectionDetailAdapterListener {
   /**
    * Used without null checks in onActivityCreated and when building the list, so setConnection
    * must be called first.
    */
   protected ConnectionObject connection;
   protected ConnectionDetailAdapter listAdapter;
   protected String transportFilter;
   protected TimeStyles styles;
   /**
    * Name of the style applied when the view was built or last resumed; onResume compares the
    * saved style against it.
    */
   protected String currentStyle;
   
   protected ConnectionPoint origin;
   protected ConnectionPoint destination;

   public void setConnection(ConnectionObject connection, TimeStyles styles) {
      this.connection = connection;
      this.styles = styles;
   }
   
   public void setOrigin(ConnectionPoint origin){
      this.origin = origin;
   }
   
   public void setDestination(ConnectionPoint destination){
      this.destination = destination;
   }
   
   protected ConnectionDetailListener mListener;
   
   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // This makes sure that the container activity has implemented
      // the callback interface. If not, it throws an exception
      try {
         // The base fragment's listener must implement ConnectionDetailListener, or attaching
         // fails.
         mListener = (ConnectionDetailListener) super.mListener;
      } catch (ClassCastException e) {
         throw new ClassCastException(super.mListener
               + " must implement ConnectionDetailListener");
      }
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.connection_detail_fragment, container, false);
   }   

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      setHelpOverlayId(R.drawable.help_overlay_conndetail);
      InfoMessagesView infoMessagesView = (InfoMessagesView) getView().findViewById(R.id.connection_detail_info_messages);
      // Info messages start collapsed; if there are none, the view is hidden.
      if(connection.hasInfoMessages()){
         infoMessagesView.setVisibility(View.VISIBLE);
         infoMessagesView.setInfoMessages(connection.getInfoMessages());
         infoMessagesView.collapse();
      }
      else {
         infoMessagesView.setVisibility(View.GONE);
      }
      ListView lv = (ListView) getView().findViewById(R.id.connection_detail_listview);

 
      
      listAdapter = createConnectionDetailAdapter(connection);
      lv.setAdapter(listAdapter);
      lv.setOnItemClickListener(new ListView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView lv = (ListView) parent;
            ConnectionDetailAdapter adapter = (ConnectionDetailAdapter) lv.getAdapter();
            // Only station rows respond to taps; the mask is built from all station monitor
            // transport types of the current region.
            Object listItem = adapter.getItem(position).getObject();
            if (listItem instanceof Station) {
               
               ServerModules modules = getApp().getRegion().getModules();
               TransportTypeContainer transportTypeContainer = new ServerModulesUtils(modules).getStationMonitorsTypeContainer();

               String stationmonitorMask = transportTypeContainer.getAllTypesMask();
               mListener.onStationClicked(ConnectionDetailFragment.this, (Station) listItem, stationmonitorMask);
            }
         }

      });
      currentStyle = getApp().getUserProfile().getTimeStyleForConnections();
   }
   
   @Override
   public void onResume(){
      super.onResume();
      // A style saved on another screen is selected and the list redrawn; a null saved style keeps
      // the current one.
      String newStyle = getApp().getUserProfile().getTimeStyleForConnections();
      if(newStyle != null && !newStyle.equals(currentStyle)){
         currentStyle = newStyle;
         styles.selectStyle(currentStyle);
         if(listAdapter!=null){
            listAdapter.notifyDataSetChanged();
         }
      }
   }

   @Override
   public String getPiwikTyp() {
      return "Conection";
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.menu_connection_detail, menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean consumed;
      // Favourite handling gets the origin and destination given through the setters; other items
      // go to the base fragment and are reported as not consumed if it declines them.
      if (item.getItemId() == R.id.menu_favourite) {
         FavoriteMenuHelper.onOptionsItemSelected(getApp(), item, origin, destination);
         consumed = true;
      } else if (super.onOptionsItemSelected(item)) {
         // menu item has not been consumed here so let the base fragment
         // handle it.
         consumed = true;
      }
      else {
         return false;
      }
      
      return consumed;
   }

   
   /**
    * Style switching is allowed only if there are more than one style and a JOURNEY section shows
    * a projected departure at any passlist stop except the last, or a projected arrival at its
    * arrival station. Example: two styles and one journey with no projected stops but a projected
    * arrival gives true, while one style gives false without looking at sections.
    */
   protected boolean isStyleChangeAllowed(ConnectionObject connection) {
      boolean allowStyleChange = styles.getNumStyles() > 1;
      if (allowStyleChange) {
         boolean hasProjectedTimes = false;
         List<Section> sections = connection.getSections();
         for (Section section : sections) {
            if (section.getSectionType().equalsIgnoreCase("JOURNEY")) { // TODO: check what about UNKNOWN?
               List<Station> passList = section.getPasslist();
               for (int i = 0; i<passList.size()-1;++i) {
                  hasProjectedTimes |= passList.get(i).isHasProjectedDeparture();
                  if(hasProjectedTimes){
                     break;
                  }
               }
               hasProjectedTimes |= section.getArrivalStation().isHasProjectedArrival();
               if (hasProjectedTimes) {
                  break;
               }
            }
         }
         allowStyleChange &= hasProjectedTimes;
      }
      return allowStyleChange;
   }

   /**
    * numberOfJourneys counts JOURNEY and UNKNOWN sections already added, so for WALK, JOURNEY,
    * WALK, JOURNEY the headers get 0, 0, 1, 1, the journeys get 0 and 1, and the adapter gets 2.
    * At least one section is expected, since the footer uses the last one.
    */
   protected ConnectionDetailAdapter createConnectionDetailAdapter(final ConnectionObject connection) {
      boolean allowStyleChange = isStyleChangeAllowed(connection);
      int numberOfJourneys = 0;
      ArrayList<ConnectionAdapterItem> adapterList = new ArrayList<ConnectionAdapterItem>();

      List<Section> sections = connection.getSections();
      for (Section tmpSection : sections) {
         adapterList.add(new HeaderItem(getActionBarActivity(), tmpSection, numberOfJourneys, connection));
         if (tmpSection.getSectionType().equalsIgnoreCase("WALK")) {
            adapterList.add(new WalkItem(getActionBarActivity(), tmpSection));
         }
         else if (tmpSection.getSectionType().equalsIgnoreCase("JOURNEY") || tmpSection.getSectionType().equalsIgnoreCase("UNKNOWN")) {
            
            if(tmpSection.hasInfoMessages()){
               adapterList.add(new MessageItem(getActionBarActivity(), tmpSection));
            }
            
            // Each journey is a first row for its departure station, one row per passlist station
            // and a last row for its arrival station.
            adapterList.add(new JourneyItem(getActionBarActivity(), tmpSection.getDepartureStation(), tmpSection, numberOfJourneys, allowStyleChange, JourneyItem.STATION_TYPE.STATION_FIRST, styles));

            for (Station tmpStation : tmpSection.getPasslist()) {
               adapterList.add(new JourneyItem(getActionBarActivity(), tmpStation, tmpSection, numberOfJourneys, allowStyleChange, JourneyItem.STATION_TYPE.STATION_NORMAL, styles));
            }

            adapterList.add(new JourneyItem(getActionBarActivity(), tmpSection.getArrivalStation(), tmpSection, numberOfJourneys, allowStyleChange, JourneyItem.STATION_TYPE.STATION_LAST, styles));
 
            numberOfJourneys++;
         }
      }
      Section lastSection = connection.getSections().get(connection.getSections().size()-1);
      adapterList.add(new FooterItem(getActionBarActivity(), lastSection, FooterItem.FOOTER_TYPE.LAST));

      

      // A time tap moves to the next style; only when nextStyle returns true is the list redrawn,
      // the style name saved and the widgets refreshed.
      return new ConnectionDetailAdapter(ConnectionDetailFragment.this, adapterList, numberOfJourneys, styles) {
         @Override
         public void onTimeClicked() {
            if (ConnectionDetailFragment.this.styles != null) {
               boolean next = ConnectionDetailFragment.this.styles.nextStyle();
               if(next){
                  notifyDataSetChanged();
                  getApp().getUserProfile().setTimeStyleForConnections(ConnectionDetailFragment.this.styles.getName());
                  updateWidgets();
               }
            }
         }
      };
   }
   
   /**
    * If any widgets of this provider are on the home screen, their onUpdate is called directly so
    * they redraw.
    */
   protected void updateWidgets(){
      ComponentName thisWidget = new ComponentName(getActionBarActivity(), IxroLorWidgetProvider.class);
      AppWidgetManager manager = AppWidgetManager.getInstance(getActionBarActivity());
      int[] ids = manager.getAppWidgetIds(thisWidget);
      if(ids.length>0){
         IxroLorWidgetProvider provider = new IxroLorWidgetProvider(getActionBarActivity());
         provider.onUpdate(getActionBarActivity(), manager, ids);
      }
   }

   /**
    * Callbacks the container must provide: station taps, footpath display and two ways to start a
    * ticket purchase.
    */
   public interface ConnectionDetailListener extends IxroLorBaseListener{
      public void onStationClicked(ConnectionDetailFragment connectionDetailFragment, Station station, String stationmonitorMask);
      public void onShowFootpath(ConnectionDetailFragment connectionDetailFragment, ConnectionPoint from, ConnectionPoint to, MapQuestParser.MapQuestRouteType type);
      public void onBuyTicket(SearchPoi poi);
      public void onBuyTicket(ConnectionDetailFragment fragment, String leiweg, ArrayList<String> regionList);
   }

   @Override
   public void onFootPathClicked(ConnectionPoint origin, ConnectionPoint destination, MapQuestParser.MapQuestRouteType routeType) {
      // Footpath taps from the adapter are passed to the container with this fragment as the
      // source.
      mListener.onShowFootpath(this, origin, destination, routeType);
   }
   
   public void setTransportFilter(String transportFilter) {
      this.transportFilter = transportFilter;
   }
}
