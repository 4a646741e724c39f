/*
 * Developer screen that fills text views with build, server, device, telephony and user details
 * and offers debug actions. The build time is the timestamp of the classes.dex entry in the
 * installed APK. Buttons delete the current user through an asynchronous server task, switch the
 * UI style or change the server root URL. Picking the URL from a list or typing it in both go
 * through setRootUrl. A URL change resets the user profile and region and restarts the app at the
 * splash screen. mDeleteUserTask is the only shared state: it holds at most one running delete
 * request.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.logic.IxroLorBaseApp;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.payment.ui.registration.RegistrationUtils;
import de.ixrolor.ui.SplashScreen;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.AsyncUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import server.ServerTask;

public class DeveloperInfosFragment extends IxroLorBaseFragment implements View.OnClickListener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.developer_infos_fragment, container, false);
	}
	
	/**
	 * Set by deleteUser and cancelled and cleared in onStop, so no delete request outlives a
	 * stopped fragment from here.
	 */
	DeleteUserTask mDeleteUserTask = null;
	@Override
	public void onStop() {
		super.onStop();
		if (mDeleteUserTask != null) {
			mDeleteUserTask.cancel(true);
			mDeleteUserTask = null;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// get build date
		ZipFile zf = null;
		try {
			TextView build_time = (TextView)getView().findViewById(R.id.build_time);
		ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), 0);
			// The APK is opened as a zip archive at the path the package manager reports for this
			// app.
			zf = new ZipFile(ai.sourceDir);
		ZipEntry ze = zf.getEntry("classes.dex");
		long time = ze.getTime();
			// SimpleDateFormat.getInstance() formats in the default locale's short date and time
			// style.
			build_time.setText(SimpleDateFormat.getInstance().format(new java.util.Date(time)));
		zf.close();
		} catch (IOException e) {
		e.printStackTrace();
		Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
		} finally {
			try {
				// zf stays null when the package lookup failed, so only an opened archive is
				// closed here.
				if (zf != null) zf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// show Server URL
		refreshURL();
		
		// show Client ID
		TextView clientID = (TextView)getView().findViewById(R.id.client_id);
		clientID.setText(getApp().getClientID());
		
		// show API version
		TextView apiVersion = (TextView)getView().findViewById(R.id.api_version);
		apiVersion.setText(getString(R.string.rest_api_level, BaseApp.getInstance().rest().getAPIVersion()));
		
		TextView userAgent = (TextView)getView().findViewById(R.id.user_agent);
		userAgent.setText(getApp().getUserAgent());
				
		final TelephonyManager tMgr = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	    TextView phoneNumber = (TextView)getView().findViewById(R.id.phone_number);
		String phoneNumberText = "";
		// The telephony getters can return null, for example without a SIM; string concatenation
		// then shows "null".
		phoneNumberText += "MSISDN: " + tMgr.getLine1Number();
		phoneNumberText += "\nIMSI: " + tMgr.getSubscriberId();
		phoneNumber.setText(phoneNumberText);
		
		TextView provider = (TextView)getView().findViewById(R.id.provider);
		provider.setText(tMgr.getNetworkOperatorName());
		
		TextView os_version = (TextView)getView().findViewById(R.id.android_version);
		os_version.setText(Build.VERSION.RELEASE);
		
		TextView imei = (TextView)getView().findViewById(R.id.imei);
		imei.setText(RegistrationUtils.getControlCode(getActivity()));
		
		TextView userIdTextView = (TextView) getView().findViewById(R.id.userId);
		final String userId = getApp().getUserProfile().getUserID();
		userIdTextView.setText((userId != null && !TextUtils.isEmpty(userId)) ? userId : "Kein Nutzer vorhanden");
		
		// The delete button is only labelled, wired and made visible when a user id exists;
		// otherwise it keeps the layout's default visibility.
		if (userId != null && !TextUtils.isEmpty(userId)) {
    		Button delete = (Button) getView().findViewById(R.id.deleteUserProfile);
    		delete.setText(String.format("Nutzer %1$s löschen", userId));
    		delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The delete request runs in the background, while the local profile is logged
					// out at once, before the server answers.
					deleteUser(userId);
					getApp().getUserProfile().logout();
					getApp().getUserProfile().clearPendingPaymentActivationCode();
				}
			});
    		delete.setVisibility(View.VISIBLE);
		}
		
		Button switchUIStyle = (Button)getView().findViewById(R.id.switchUIStyle);
		switchUIStyle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Stores blind_ui as true, then ends this activity, tells the app its last activity
			// finished and restarts at the splash screen, which can read the new setting.
			BaseApp.getInstance().getPrefUtility().writeBooleanToPreferences("blind_ui", true);
			getActivity().finish();
			getApp().onLastActivityFinished();
			startActivity(new Intent(getActivity(),getApp().getClassFor(SplashScreen.class)));
			}
		});
	}
	
	private void deleteUser(String userId) {
		// Cancels any earlier request first, so only one delete is in flight.
		if (mDeleteUserTask != null) {
			mDeleteUserTask.cancel(true);
			mDeleteUserTask = null;
		}
		mDeleteUserTask = new DeleteUserTask(getActionBarActivity(), this, userId);
		AsyncUtil.execute(mDeleteUserTask);
	}
	
	/**
	 * Called from the task's onPostExecute on success; hides the button and replaces the shown id.
	 */
	private void userHasBeenDeleted() {
		getView().findViewById(R.id.deleteUserProfile).setVisibility(View.GONE);
		((TextView)getView().findViewById(R.id.userId)).setText("no user id");
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.text_developer_infos);
	}
	
	@Override
	public String getPiwikTyp() {
		return "Service";
	}
	private void addCustomURL() {
		LayoutInflater edit_inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View edit_change_dialog = edit_inflater.inflate(R.layout.change_name_dialog, null);
		final EditText urlEditText = (EditText) edit_change_dialog.findViewById(R.id.change_edit);
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
		builder.setView(edit_change_dialog);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.text_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Malformed input is only logged; refreshURL still runs, so the old host stays
					// on screen.
					URL newURL = new URL(urlEditText.getEditableText().toString());
					setRootUrl(newURL);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				refreshURL();
			}
		});
		// The empty handler still shows the button, and AlertDialog closes itself when it is
		// pressed.
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.id_3169), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Öffnet die Serverauswahl als Dialog
	 */
	public void openURLSwitchDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.switch_server, null);
		builder.setView(view);
		final AlertDialog alertDialog = builder.create();
		// Each row shows one entry from the app's list of available URLs.
		final URLAdapter adapter = new URLAdapter(getActivity(), getApp().getAvailableURLs());
		ListView list_items = (ListView) view.findViewById(R.id.list_items);
		list_items.setAdapter(adapter);
		list_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				try {
					URL u = new URL(adapter.getItem(position));
					setRootUrl(u);
				} catch (MalformedURLException e) {
					// On a malformed entry the dialog stays open so another server can be picked.
					Toast.makeText(getActivity(), "The URL is not valid", Toast.LENGTH_SHORT).show();
					return;
				}
				alertDialog.dismiss();
				refreshURL();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Picking the current URL does nothing; any other URL clears the anonymous customer id, logs
	 * out, saves the profile, deletes the region and restarts through the splash screen.
	 */
	private void setRootUrl(URL url) throws MalformedURLException {
		if(!url.equals(getApp().getRootUrl())) {
			getApp().setRootUrl(url);
			getApp().getUserProfile().setAnonymousCustomerID(null);
			getApp().getUserProfile().logout();
			getApp().getUserProfile().saveToPreferences();
			getApp().debugDeleteRegion();
			getActivity().finish();
			getApp().onLastActivityFinished();
			startActivity(new Intent(getActivity(), getApp().getClassFor(SplashScreen.class)));
		}
	}
	
	private void refreshURL() {
		try {
			// Sets the host text and attaches this fragment as click handler for both server
			// buttons; any exception, such as a missing root URL, is only logged.
			TextView serverUrl = (TextView) getView().findViewById(R.id.server_url);
			serverUrl.setText(getApp().getRootUrl().getHost());
			getView().findViewById(R.id.switch_server).setOnClickListener(this);
			getView().findViewById(R.id.add_custom_url).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Both server buttons share this handler and are told apart by view id.
		if (v.getId() == R.id.switch_server) {
			openURLSwitchDialog();
		} else if (v.getId() == R.id.add_custom_url) {
			addCustomURL();
		}
	}

	class URLAdapter extends ArrayAdapter<String> {
		
		/**
		 * Same list given to the super constructor; getView reads row text from it by position.
		 */
		ArrayList<String> list;
		
		public URLAdapter(Activity context, ArrayList<String> list) {
			super(context, R.layout.region_row, list);
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// reuse views
			if (rowView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				// Rows use list_item, not the region_row layout passed to the super constructor,
				// because getView inflates its own rows.
				rowView = inflater.inflate(R.layout.list_item, null);
			}
			TextView text = (TextView) rowView.findViewById(R.id.list_item);
			text.setText(list.get(position));
			return rowView;
		}
	}
	
	/**
	 * Static, so it holds the fragment and user id only through its own fields.
	 */
	static class DeleteUserTask extends ServerTask {
		
		private DeveloperInfosFragment fragment;
		private String userId;

		public DeleteUserTask(Activity activity, DeveloperInfosFragment fragment, String userId) {
			super(activity);
			this.fragment = fragment;
			this.userId = userId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and stores the response in the inherited serverRequest for
			// onPostExecute.
			serverRequest = BaseApp.getInstance().rest().base().deleteUser(userId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On success the profile is logged out, replaced by a new empty UserProfile and saved,
			// then the fragment view is updated.
			if (serverRequest != null && serverRequest.isSuccesfullRequest()) {
				Toast.makeText(activity, "Nutzer " + userId + " wurde gelöscht", Toast.LENGTH_SHORT).show();
				IxroLorBaseApp app = (IxroLorBaseApp) activity.getApplication();
				app.getUserProfile().logout();
				app.setUserProfile(new UserProfile());
				app.getUserProfile().saveToPreferences();
				fragment.userHasBeenDeleted();
			} else {
				// A null response counts as a failure as well.
				Toast.makeText(activity, "Nutzer " + userId + " wurde nicht gelöscht", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
