/*
 * Loads the user's bike rentals, lists them, and lets the user pause, resume, unlock or return a
 * bike. onActivityCreated, onStart and any login change call startRentalRequest, which asks the
 * server only while a "nextbike" contract is active, passes the result through handleResultList
 * and fills the list with SearchResultAdapter. A return runs in this order: the row stores
 * currentSelection, the station search dialog sends selectedStation back through
 * onActivityResultNotHandledByListener, a text dialog asks for a note, and then continueReturnTask
 * sends the return and reloads the list. Each kind of request keeps at most one running task in
 * its field, and a new start cancels the old one. onPause and onDestroyView cancel the tasks that
 * still write into the view.
 */
package de.ixrolor.leipzigmobil.ui.nextbike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.server.json.Contract;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.nextbike.NextBikeTransfer;
import de.ixrolor.leipzigmobil.server.nextbike.NextBikeBookingsTask;
import de.ixrolor.leipzigmobil.server.nextbike.NextBikeOpenTask;
import de.ixrolor.leipzigmobil.server.nextbike.NextBikeReturnTask;
import de.ixrolor.leipzigmobil.server.nextbike.NextBikeStartBreakTask;
import de.ixrolor.leipzigmobil.server.nextbike.NextBikeStopBreakTask;
import de.ixrolor.leipzigmobil.ui.base.LMLocationFragment;
import de.ixrolor.leipzigmobil.ui.nextbike.dialog.NextBikeStationSearchDialog;
import de.ixrolor.logic.DateAndTime;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Zeigt die aktuellen NextBike Ausleihen an
 */
public class NextBikeBookingsFragment
		extends LMLocationFragment {

	/**
	 * Set in onAttach from mListener, which must implement NextBikeRentalsListener.
	 */
	protected NextBikeRentalsListener bikeRentalsListener;
	protected static final int        REQUEST_DIALOG_STATION = 1;
	/**
	 * The running rentals load, if any; it is cancelled before each new load, in onPause and in
	 * onDestroyView.
	 */
	protected NextBikeBookingsTask mGetRentalsTask;
	/**
	 * Last non-empty rental list from the server; it is cleared on a login change and is what
	 * currentSelection indexes into.
	 */
	protected List<NextBikeTransfer> currentRentals;
	/**
	 * Position of the row whose return button was pressed last; continueReturnTask reads the
	 * rental at this index.
	 */
	protected int                    currentSelection;
	protected NextBikeReturnTask mReturnTask;
	/**
	 * Station picked in the search dialog; the address dialog may fill in its name, and it is
	 * cleared once the return task starts.
	 */
	protected SearchPoi              selectedStation;
	protected NextBikeStartBreakTask startBreakTask;
	protected NextBikeStopBreakTask  stopBreakTask;
	/**
	 * Kept so that the location callbacks can pass a new position to the open dialog.
	 */
	private   NextBikeStationSearchDialog          stationSearchDialog;
	private   String                               title;
	/**
	 * Created in onActivityCreated, registered in onStart and removed in onStop, so login changes
	 * only reload while the fragment is started.
	 */
	private   UserProfile.UserProfileListener      userProfileListener;
	protected NextBikeOpenTask openTask;

	public NextBikeBookingsFragment() {
		currentSelection = 0;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		return inflater.inflate( R.layout.nextbike_surrounding_fragment, container, false );
	}

	@Override
	public void onAttach( Activity activity ) {
		super.onAttach( activity );
		try {
			// mListener comes from the base class; a host without the interface fails here with a
			// clearer message.
			bikeRentalsListener = (NextBikeRentalsListener) mListener;
		} catch ( ClassCastException e ) {
			throw new ClassCastException( mListener + " must implement NextBikeRentalsListener" );
		}
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );

		userProfileListener = new UserProfile.UserProfileListener() {
			@Override
			public void onLoginStateChanged( boolean loggedIn ) {
				// Dropping the cache matters after a logout: with no active contract,
				// startRentalRequest passes null to handleResultList, which shows the empty
				// message instead of the old rentals.
				currentRentals = null;
				startRentalRequest();
			}

			@Override
			public void onPaymentConfigurationChanged() {

			}
		};

		// onStart also loads; the second call cancels this task because startRentalRequest always
		// cancels the running load first.
		startRentalRequest();
	}

	@Override
	public void onStart() {
		super.onStart();
		getApp().getUserProfile().addListener( userProfileListener );
		// Reloads on every return to the screen, since login changes were not heard while stopped.
		startRentalRequest();
	}

	@Override
	public void onStop() {
		super.onStop();
		getApp().getUserProfile().removeListener( userProfileListener );
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A break request still running would reload the list into the view that is gone now.
		if ( startBreakTask != null ) {
			startBreakTask.cancel( true );
			startBreakTask = null;
		}
		if ( stopBreakTask != null ) {
			stopBreakTask.cancel( true );
			stopBreakTask = null;
		}
		if ( mGetRentalsTask != null ) {
			mGetRentalsTask.cancel( true );
			mGetRentalsTask = null;
		}
	}

	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		inflater.inflate( R.menu.menu_nextbike_bookings, menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean result;
		// The flex-zone item opens its URL in a Custom Tab with the app's light blue toolbar and a
		// URL bar that hides; every other item goes to the base class.
		if ( item.getItemId() == R.id.menu_nextbike_bookings_flexzone ) {
			String url = getString( R.string.nextbike_bookings_url_flexzone );
			CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
			intentBuilder.setToolbarColor( getResources().getColor( R.color.lm_blue_light ) );
			intentBuilder.enableUrlBarHiding();
			CustomTabsIntent intent = intentBuilder.build();
			intent.launchUrl( getContext(), Uri.parse( url ) );
			result = true;
		} else {
			result = super.onOptionsItemSelected( item );
		}
		return result;
	}

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * Only sets the title of the host activity when attached; the title field is not assigned
	 * here.
	 */
	public void setTitle( String title ) {
		if ( getActivity() != null ) {
			getActivity().setTitle( title );
		}
	}

	@Override
	public String getPiwikTyp() {
		return "Bikesharing";
	}

	/**
	 * Cancels any running load, then asks the server only if the user profile has an active
	 * "nextbike" contract. Without one, the cached list is shown again through handleResultList
	 * with no request. For example, two cached rentals are shown again, while a null cache shows
	 * the empty message.
	 */
	private void startRentalRequest() {
		if ( mGetRentalsTask != null ) {
			mGetRentalsTask.cancel( true );
			mGetRentalsTask = null;
		}
		Contract c = getApp().getUserProfile().getContract( "nextbike" );
		if ( c != null && c.isActive() ) {
			mGetRentalsTask = new NextBikeBookingsTask( getActivity() ) {
				@Override
				protected void onPostExecute( Void result ) {
					super.onPostExecute( result );
					// resultList and serverRequest are fields of the task, read here on the UI
					// thread after it finishes.
					handleResultList( resultList, serverRequest );
				}
			};
			mGetRentalsTask.execute();
		} else { //no activ contract
			handleResultList( currentRentals, null );
		}
	}

	/**
	 * There are three outcomes. A non-empty list replaces the cache and is shown. A failed request
	 * shows the message for that request. Otherwise (an empty or null list of a successful request,
	 * or no request) the generic empty message shows. An empty result leaves currentRentals
	 * unchanged.
	 */
	protected void handleResultList( List<NextBikeTransfer> resultList, ServerRequest request ) {
		if ( resultList != null && !resultList.isEmpty() ) {
			currentRentals = resultList;
			showResults();
		} else if ( request != null && !request.isSuccesfullRequest() ) { // then handle errors
			String message = rest().getErrorMessage( getActivity(), request );
			// The list is hidden so that old rows do not stay next to the error message.
			getView().findViewById( R.id.listView ).setVisibility( View.GONE );
			showNoEntries( message );
		} else { // without request, then show no rentals
			getView().findViewById( R.id.listView ).setVisibility( View.GONE );
			showNoEntries( R.string.id_128 );
		}
	}

	/**
	 * Handles three cases. With no station picked, a toast is shown. A station without a name
	 * opens the address dialog, which sets the name and calls this method again. Otherwise any
	 * earlier return task is cancelled, the chosen rental gets its end place, and the return
	 * request runs. On success a toast names the bike and the list reloads; on failure the
	 * server's error message is shown.
	 */
	private void continueReturnTask( final String returnText ) {
		if ( selectedStation == null ) {
			Toast.makeText( getActionBarActivity(), getString( R.string.id_130 ), Toast.LENGTH_LONG ).show();
		} else if ( StringUtils.isEmpty( selectedStation.getName() ) ) { // no name for own location -> show dialog
			showSetAddressDialog( returnText );
		} else {
			if ( mReturnTask != null ) {
				mReturnTask.cancel( true );
				mReturnTask = null;
			}
			// the bike information from listview and update for the places
			NextBikeTransfer bike = currentRentals.get( currentSelection );
			// A station whose name matches the id_134 string, ignoring case, means the bike goes
			// back to its start place, so the start place is copied.
			if ( selectedStation.getName().equalsIgnoreCase( getString( R.string.id_134 ) ) ) { // return at start place
				bike.setEndPlace( bike.getStartPlace() );
			} else if ( StringUtils.isNotEmpty( selectedStation.getId() ) ) { //Regular => use id
				bike.setEndPlace( selectedStation.getId() );
			} else { // free location -> use lat and lon
				bike.setLatitude( selectedStation.getLatitude() );
				bike.setLongitude( selectedStation.getLongitude() );
				bike.setEndPlaceName( selectedStation.getName() );
			}
			mReturnTask = new NextBikeReturnTask( getActionBarActivity(), bike, returnText ) {
				@Override
				protected void onPostExecute( Void result ) {
					super.onPostExecute( result );
					if ( serverRequest.isSuccesfullRequest() ) {
						Toast.makeText( NextBikeBookingsFragment.this.getActionBarActivity(),
								getString( R.string.id_127, bike.getBikeID() ),
								Toast.LENGTH_LONG ).show();
						startRentalRequest();
					} else {
						Toast.makeText( NextBikeBookingsFragment.this.getActionBarActivity(),
								serverRequest.getResponseErrorMessage(),
								Toast.LENGTH_LONG ).show();
					}
				}
			};
			mReturnTask.execute();
			// Cleared right after starting, so the next return needs a new station pick.
			selectedStation = null;
		}
	}

	/**
	 * Helper method: because the report for regular station's workes with id,
	 * for freefloating parking or bike need the location of this place we have to ask the user for
	 * a location name and set the hidden coordinates
	 *
	 * @param returnText Information to back to the rental service
	 */
	private void showSetAddressDialog( final String returnText ) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( getContext() );
		dialogBuilder.setTitle( R.string.id_3170 );
		TextView label = new TextView( getContext() );
		label.setText( R.string.nb_booking_return_no_address );
		final EditText editText = new EditText( getContext() );
		LinearLayout container = new LinearLayout( getContext() );
		container.setOrientation( LinearLayout.VERTICAL );
		container.addView( label );
		container.addView( editText );
		dialogBuilder.setView( container );
		dialogBuilder.setPositiveButton( android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						// The typed text becomes the station name; if it is empty,
						// continueReturnTask opens this dialog again. The dialog has no cancel
						// button, and dismissing it leaves selectedStation set without a return.
						selectedStation.setName( editText.getText().toString() );
						continueReturnTask( returnText );
					}
				} );
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	private void startReturnProcess() {
		// currentSelection is already set by the row's return button before this runs.
		showStationSearchDialog();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the rentals load and the return task are cancelled here; the break tasks are
		// cancelled in onDestroyView.
		if ( mGetRentalsTask != null ) {
			mGetRentalsTask.cancel( true );
			mGetRentalsTask = null;
		}
		if ( mReturnTask != null ) {
			mReturnTask.cancel( true );
			mReturnTask = null;
		}
	}

	/**
	 * Builds a new adapter over currentRentals on each call; the fragment's view must exist.
	 */
	protected void showResults() {
		hideNoEntries();
		SearchResultAdapter adapter = new SearchResultAdapter( getActivity(), currentRentals );
		ListView listView = (ListView) getView().findViewById( R.id.listView );
		listView.setVisibility( View.VISIBLE );
		listView.setAdapter( adapter );
	}

	protected void showStationSearchDialog() {
		// Shown as a child fragment with this fragment as target and REQUEST_DIALOG_STATION, so
		// its result arrives in onActivityResultNotHandledByListener. onLocationFound and
		// onLocationTimeout later pass a position, or null, to the dialog.
		stationSearchDialog = new NextBikeStationSearchDialog();
		stationSearchDialog.show( getChildFragmentManager(), stationSearchDialog.getClass().getSimpleName() );
		stationSearchDialog.setTargetFragment( this, REQUEST_DIALOG_STATION );
		stationSearchDialog.setCurrentLocation( getCurrentLocation() );
		startSearch();
	}

	@Override
	public void onActivityResultNotHandledByListener( int requestCode, int resultCode, Intent data ) {
		super.onActivityResultNotHandledByListener( requestCode, resultCode, data );
		if ( requestCode == REQUEST_DIALOG_STATION ) {
			// Acts only on an OK result with data; the picked station comes as the
			// "nextbikeStation" parcelable extra, after which the note dialog follows.
			if ( resultCode == Activity.RESULT_OK && data != null ) {
				selectedStation = data.getParcelableExtra( "nextbikeStation" ); // get the selected station
				showReturnTextDialog();
			}
		}
	}

	/**
	 * The note is optional; OK passes the text, even when empty, to continueReturnTask, and Cancel
	 * does nothing and leaves selectedStation as it is.
	 */
	private void showReturnTextDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( getActionBarActivity(),
				R.style.LMPickerStyle );
		dialogBuilder.setTitle( getString( R.string.id_046 ) );
		final EditText edit = new EditText( getActionBarActivity() );
		edit.setHint( R.string.id_152 );
		dialogBuilder.setView( edit );
		dialogBuilder.setPositiveButton( android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						String returnText = edit.getText().toString();
						continueReturnTask( returnText );
					}
				} );
		dialogBuilder.setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// keine Rückgabe
			}
		} );
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	@Override
	protected void onLocationFound( Location currentLocation ) {
		if ( stationSearchDialog != null ) {
			stationSearchDialog.setCurrentLocation( currentLocation );
		}
	}

	@Override
	protected void onLocationTimeout() {
		if ( stationSearchDialog != null ) {
			// Null tells the dialog that no position could be found in time.
			stationSearchDialog.setCurrentLocation( null );
		}
	}

	/**
	 * Replaces any running pause request. On success the list reloads, so the row shows the resume
	 * button; on failure an error dialog is shown.
	 */
	private void startBreakTask( final NextBikeTransfer bike ) {
		if ( startBreakTask != null ) {
			startBreakTask.cancel( true );
			startBreakTask = null;
		}
		startBreakTask = new NextBikeStartBreakTask( getActionBarActivity(), bike ) {
			@Override
			protected void onPostExecute( Void result ) {
				super.onPostExecute( result );
				if ( !serverRequest.isSuccesfullRequest() ) {
					AlertDialog.Builder builder = new AlertDialog.Builder( NextBikeBookingsFragment.this.getContext(), R.style.LMPickerStyle );
					builder.setTitle( R.string.nextbike_bookings_dialog_start_break_title );
					builder.setMessage( R.string.nextbike_bookings_dialog_start_break_error_message );
					builder.setPositiveButton( android.R.string.ok, null );
					builder.create().show();
				} else {
					startRentalRequest();
				}
			}
		};
		startBreakTask.execute();
	}

	/**
	 * Replaces any running resume request, reloads the list when the request ends, and shows an
	 * error dialog if it failed.
	 */
	private void stopBreakTask( final NextBikeTransfer bike ) {
		if ( stopBreakTask != null ) {
			stopBreakTask.cancel( true );
			stopBreakTask = null;
		}
		stopBreakTask = new NextBikeStopBreakTask( getActionBarActivity(), bike ) {
			@Override
			protected void onPostExecute( Void result ) {
				super.onPostExecute( result );
				startRentalRequest();
				if ( !serverRequest.isSuccesfullRequest() ) {
					AlertDialog.Builder builder = new AlertDialog.Builder( NextBikeBookingsFragment.this.getContext(), R.style.LMPickerStyle );
					builder.setTitle( R.string.nextbike_bookings_dialog_start_break_error_title );
					builder.setMessage( R.string.nextbike_bookings_dialog_stop_break_error_message );
					builder.setPositiveButton( android.R.string.ok, null );
					builder.create().show();
				} else {
					startRentalRequest();
				}
			}
		};
		stopBreakTask.execute();
	}

	/**
	 * Replaces any running unlock request; this fragment does not look at its result.
	 */
	private void openTask( final NextBikeTransfer bike ) {
		if ( openTask != null ) {
			openTask.cancel( true );
			openTask = null;
		}
		openTask = new NextBikeOpenTask( getActionBarActivity(), bike );
		openTask.execute();
	}

	/**
	 * Adds no methods; hosts implement it so that onAttach's cast succeeds.
	 */
	public interface NextBikeRentalsListener extends IxroLorBaseFragment.IxroLorBaseListener {}

	/**
	 * One row per rental. Rows with an end date show the finished trip, its end place and no
	 * actions. Rows without one show the code, the start time and only the action buttons that fit
	 * the rental's state.
	 */
	private class SearchResultAdapter
			extends ArrayAdapter<NextBikeTransfer> {

		private Activity activity;

		SearchResultAdapter( Activity context, List<NextBikeTransfer> resultList ) {
			super( context, R.layout.list_item_nextbike, resultList );
			activity = context;
		}

		@Override
		@NonNull
		public View getView( final int position, View convertView, @NonNull ViewGroup parent ) {
			View view = convertView;
			// Rows are reused, so both branches below set every visibility and background they
			// touch, and the stale state of an old row never carries over.
			if ( view == null ) {
				LayoutInflater localInflater = activity.getLayoutInflater();
				view = localInflater.inflate( R.layout.list_item_nextbike, parent, false );
			}
			final NextBikeTransfer transfer = getItem( position );
			TextView time = view.findViewById( R.id.nextbike_time );
			TextView station = view.findViewById( R.id.nextbike_station );
			station.setVisibility( View.VISIBLE );
			TextView bikeId = view.findViewById( R.id.nextbike_bikeid );
			bikeId.setText( getString( R.string.id_150, transfer.getBikeID() ) );
			//Show the price or a placeholder
			TextView price = view.findViewById( R.id.nextbike_price );
			// TextUtils.isEmpty covers both null and an empty price, and either shows the
			// placeholder.
			price.setText( TextUtils.isEmpty( transfer.getPrice() ) ? getString( R.string.id_154 ) : transfer.getPrice() );
			DateAndTime dAt = DateAndTime.getInstance();
			if ( transfer.getEndDate() != null ) { //Conditions for finnieshed information
				view.findViewById( R.id.list_item_nextbike_start_break ).setVisibility( View.GONE );
				view.findViewById( R.id.list_item_nextbike_stop_break ).setVisibility( View.GONE );
				view.findViewById( R.id.list_item_nextbike_container_open ).setVisibility( View.GONE );
				view.findViewById( R.id.list_item_nextbike_note_return_bike ).setVisibility( View.GONE );
				view.findViewById( R.id.list_item_nextbike_return ).setVisibility( View.GONE );
				station.setText( getString( R.string.id_155, transfer.getEndPlaceName() ) );
				view.setBackgroundResource( R.drawable.selector_list_flat );
				// With the same day of month, one date line is followed by the start and end
				// times. Otherwise the start and the end each get their own date and time line.
				if ( transfer.getStartDate().getDayOfMonth() == transfer.getEndDate().getDayOfMonth() ) {
					StringBuilder timeString = new StringBuilder( dAt.getDateString( getContext(), transfer.getStartDate(), true ) )
							.append( "\n" )
							.append( getString( R.string.id_148, dAt.getTimeString( getContext(), transfer.getStartDate() ) ) )
							.append( " " )
							.append( getString( R.string.id_149, dAt.getTimeString( getContext(), transfer.getEndDate() ) ) );
					time.setText( timeString.toString() );
				} else {
					StringBuilder timeString = new StringBuilder( getString( R.string.id_148, dAt.getDateString( getContext(), transfer.getStartDate(), true ) ) )
							.append( " " )
							.append( dAt.getTimeString( getContext(), transfer.getStartDate() ) )
							.append( "\n" )
							.append( getString( R.string.id_149, dAt.getDateString( getContext(), transfer.getEndDate(), true ) ) )
							.append( " " )
							.append( dAt.getTimeString( getContext(), transfer.getEndDate() ) );
					time.setText( timeString );
				}
			} else { // Condition for active or prepared rentals
				view.setBackgroundColor( getResources().getColor( R.color.lm_grey_light ) );
				if ( transfer.isShowCode() ) {
					station.setText( getString( R.string.id_120, transfer.getCode() ) );
				} else { //hide code if not available
					station.setVisibility( View.GONE );
				}
				initStartBreakButtons( view, transfer );
				initStopBreakButtons( view, transfer );
				initOpenButton( view, transfer );
				// isReturnViaApp shows exactly one of the two: the return button, or the note
				// saying the bike must be returned another way.
				view.findViewById( R.id.list_item_nextbike_note_return_bike ).setVisibility( transfer.isReturnViaApp() ? View.GONE : View.VISIBLE );
				view.findViewById( R.id.list_item_nextbike_return ).setVisibility( transfer.isReturnViaApp() ? View.VISIBLE : View.GONE );
				view.findViewById( R.id.list_item_nextbike_return ).setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View v ) { // activate the return layer
						// The row position is kept so that continueReturnTask, after both dialogs,
						// picks the same rental from currentRentals.
						currentSelection = position;
						startReturnProcess();
					}
				} );
				// Open rentals show their start date and time, then a fixed line in place of an
				// end time.
				StringBuilder timeString = new StringBuilder( getString( R.string.id_148, dAt.getDateString( getContext(), transfer.getStartDate(), true ) ) )
						.append( " " )
						.append( dAt.getTimeString( getContext(), transfer.getStartDate() ) )
						.append( "\n" )
						.append( getString( R.string.id_151 ) );
				time.setText( timeString );
			}
			return view;
		}

		/**
		 * Only rentals without an end date are enabled, so finished rows cannot be selected.
		 */
		@Override
		public boolean isEnabled( int position ) {
			return getItem( position ).getEndDate() == null;
		}

		/**
		 * Pausing needs confirmation in a dialog with an HTML message; the button shows only for a
		 * parkable rental that is not already paused.
		 */
		private void initStartBreakButtons( View view, final NextBikeTransfer bike ) {
			Button startBreakButton = (Button) view.findViewById( R.id.list_item_nextbike_start_break );
			startBreakButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View view ) {
					AlertDialog.Builder builder = new AlertDialog.Builder( getContext(), R.style.LMPickerStyle );
					builder.setTitle( R.string.nextbike_bookings_dialog_start_break_title );
					builder.setMessage( Html.fromHtml( getString( R.string.nextbike_bookings_dialog_start_break_message ) ) );
					builder.setNegativeButton( android.R.string.cancel, null );
					builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialogInterface, int i ) {
							startBreakTask( bike );
							dialogInterface.dismiss();
						}
					} );
					builder.create().show();
				}
			} );
			if ( bike.isParkable() && !bike.isBreaking() ) {
				startBreakButton.setVisibility( View.VISIBLE );
			} else {
				startBreakButton.setVisibility( View.GONE );
			}
		}

		/**
		 * Resuming runs at once with no confirmation; the button shows only for a parkable rental
		 * that is paused.
		 */
		private void initStopBreakButtons( View view, final NextBikeTransfer bike ) {
			Button stopBreakButton = (Button) view.findViewById( R.id.list_item_nextbike_stop_break );
			stopBreakButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View view ) {
					stopBreakTask( bike );
				}
			} );
			if ( bike.isParkable() && bike.isBreaking() ) {
				stopBreakButton.setVisibility( View.VISIBLE );
			} else {
				stopBreakButton.setVisibility( View.GONE );
			}
		}

		/**
		 * The unlock area shows only for an openable rental that is not paused; both the area and
		 * its inner button start the same unlock request.
		 */
		private void initOpenButton( View view, final NextBikeTransfer transfer ) {
			LinearLayout containerOpen = view.findViewById( R.id.list_item_nextbike_container_open );
			if ( transfer.isOpenable() && !transfer.isBreaking() ) {
				containerOpen.setVisibility( View.VISIBLE );
			} else {
				containerOpen.setVisibility( View.GONE );
			}
			containerOpen.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View view ) {
					openTask( transfer );
				}
			} );
			view.findViewById( R.id.list_item_nextbike_button_open ).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					openTask( transfer );
				}
			} );
		}
	}
}
