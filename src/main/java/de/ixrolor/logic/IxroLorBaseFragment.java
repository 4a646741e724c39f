package de.ixrolor.logic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.baselib.server.IxroLorRest;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.uilib.R;

/**
 * Base of the IxroLor fragments. It knows the region it shows (taken from the app when it is
 * attached) and its sub-region (kept over a recreation, else the app's when it is created), hands
 * activity results to its listener first and shows the "no entries" text of its layout (id no_entries).
 */
public abstract class IxroLorBaseFragment extends BaseFragment {

	/**
	 * Listener of an IxroLor fragment.
	 */
	public interface IxroLorBaseListener extends BaseFragment.BaseListener {

		/**
		 * An activity result arrived at the fragment.
		 *
		 * @return true if the listener handled it; otherwise the fragment's
		 *         onActivityResultNotHandledByListener is called.
		 */
		boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data);
	}

	private static final String KEY_SUBREGION = "SUBREGION";

	/**
	 * Prefix of the preference keys that remember a shown help overlay; the key ends with the
	 * resource name of the overlay image.
	 */
	private static final String PREF_HELP_OVERLAY_SHOWN = "help_overlay_shown_";

	/**
	 * Translucent black behind the help overlay image.
	 */
	private static final int HELP_OVERLAY_BACKGROUND = 0xB0000000;

	protected Region region;
	protected SubRegion subRegion;

	private int helpOverlayId = 0;
	private Dialog helpOverlay;

	public IxroLorBaseApp getApp() {
		return (IxroLorBaseApp) getActivity().getApplication();
	}

	public IxroLorRest rest() {
		return getApp().rest();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (region == null) {
			region = ((IxroLorBaseApp) activity.getApplication()).getRegion();
		}
		// Like the region, the sub-region starts as the app's; a handler or caller may set another.
		if (subRegion == null) {
			subRegion = ((IxroLorBaseApp) activity.getApplication()).getSubRegion();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the fragments build their own menus (and the base the login entry)
		setHasOptionsMenu(true);
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SUBREGION)) {
			subRegion = savedInstanceState.getParcelable(KEY_SUBREGION);
		}
		// unless a handler chose one, the fragment shows the app's sub-region
		if (subRegion == null) {
			subRegion = getApp().getSubRegion();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (subRegion != null) {
			outState.putParcelable(KEY_SUBREGION, subRegion);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		showHelpOverlay();
	}

	@Override
	public void onStop() {
		if (helpOverlay != null) {
			helpOverlay.dismiss();
			helpOverlay = null;
		}
		super.onStop();
	}

	/**
	 * Sets the image that explains the screen. It is shown over the screen when the fragment is
	 * started, until the user has tapped it away once.
	 */
	protected void setHelpOverlayId(int drawableId) {
		helpOverlayId = drawableId;
		if (isAdded() && getView() != null && isVisible()) {
			showHelpOverlay();
		}
	}

	private void showHelpOverlay() {
		if (helpOverlayId == 0 || helpOverlay != null || getActivity() == null) {
			return;
		}
		final String prefKey = PREF_HELP_OVERLAY_SHOWN + getResources().getResourceEntryName(helpOverlayId);
		if (getApp().getPrefUtility().getBooleanFromPreferences(prefKey, false)) {
			return;
		}
		ImageView image = new ImageView(getActivity());
		image.setImageResource(helpOverlayId);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setBackgroundColor(HELP_OVERLAY_BACKGROUND);
		image.setContentDescription(getTitle());

		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getApp().getPrefUtility().writeBooleanToPreferences(prefKey, true);
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (helpOverlay == dialog) {
					helpOverlay = null;
				}
			}
		});
		helpOverlay = dialog;
		dialog.show();
	}

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}

	/**
	 * The sub-region the fragment shows; the app's (maybe empty) one unless another was set.
	 */
	public SubRegion getSubRegion() {
		return subRegion;
	}

	public void setSubRegion(SubRegion subRegion) {
		this.subRegion = subRegion;
	}

	/**
	 * Name of the sub-region the fragment shows; null while it has none.
	 */
	public String getSubRegionName() {
		return subRegion != null ? subRegion.getName() : null;
	}

	/**
	 * The result goes to the listener first; only if it does not handle it, the fragment gets it
	 * through onActivityResultNotHandledByListener.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean handled = false;
		if (mListener instanceof IxroLorBaseListener) {
			handled = ((IxroLorBaseListener) mListener).onActivityResult(this, requestCode, resultCode, data);
		}
		if (!handled) {
			onActivityResultNotHandledByListener(requestCode, resultCode, data);
		}
	}

	/**
	 * The login entry of the menu (menu_login) is shown while no user is logged in and the
	 * region offers payment.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Region appRegion = getApp().getRegion();
		boolean paymentAvailable = appRegion != null && appRegion.getModules() != null
				&& appRegion.getModules().getModule(ServerModules.ModuleType.PAYMENT) != null;
		setMenuVisibility(menu, paymentAvailable && !getApp().getUserProfile().isLoggedIn());
	}

	/**
	 * Shows or hides the login entry of the menu.
	 */
	protected void setMenuVisibility(Menu menu, boolean visible) {
		MenuItem login = menu.findItem(R.id.menu_login);
		if (login != null) {
			login.setVisible(visible);
			login.setEnabled(visible);
		}
	}

	/**
	 * An activity result that the listener did not handle. Fragments override this to handle
	 * their own requests.
	 */
	public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Shows the text in the "no entries" view of the layout. Without such a view the text is
	 * shown as toast.
	 */
	protected void showNoEntries(String message) {
		View view = getView() != null ? getView().findViewById(R.id.no_entries) : null;
		if (view instanceof TextView) {
			showNoEntries(R.id.no_entries, message);
		} else if (isAdded()) {
			showToastMessage(message);
		}
	}

	protected void showNoEntries(int messageId) {
		showNoEntries(getString(messageId));
	}

	protected void hideNoEntries() {
		if (getView() != null) {
			hideView(R.id.no_entries);
		}
	}
}
