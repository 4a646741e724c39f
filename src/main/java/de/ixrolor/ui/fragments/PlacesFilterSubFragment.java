/*
 * Builds a two-row grid of toggle buttons, one per filterable POI category in an inclusive index
 * range taken from the fragment arguments, and reports taps and long presses to the hosting
 * listener. Each button keeps its selected state as a Boolean view tag and shows it by alpha, 1.0
 * when on and 0.3 when off; the starting state comes from the "poiFilter" string list matched
 * against each category's POI type. The arguments must hold both indices and the filter list
 * before onActivityCreated runs, because the buttons are built there. While resumed, the fragment
 * listens to the icon cache and redraws every button's icon, looking the category up again by the
 * button's text.
 */
package de.ixrolor.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.PoiIconCache;
import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.PoiContainer;
import de.ixrolor.baselib.logic.objects.PoiImageTransfer;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.POIHandler;
import de.ixrolor.uilib.R;

import java.util.ArrayList;

public class PlacesFilterSubFragment extends IxroLorBaseFragment implements PoiIconCache.PoiIconCacheListener {

	public interface SubFilterListener extends IxroLorBaseListener {

		public void onPOIClicked(PoiCategory cat, boolean on);

		public void onPOILongPress(PoiCategory cat);

	}

	protected SubFilterListener mListener = null;
	protected ArrayList<String> startPoiFilter;
	protected PoiContainer poiContainer;
	public static final String KEY_CATEGORY_START_INDEX = "KEY_START_INDEX";
	public static final String KEY_CATEGORY_STOP_INDEX = "KEY_STOP_INDEX";
	private static final int MAX_CATEGORIES_PER_LINE = 4;

	private int categoryStartIndex;
	private int categoryStopIndex;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The base class's listener must implement SubFilterListener, otherwise attaching
			// fails at once with a ClassCastException naming the listener.
			mListener = (SubFilterListener) super.mListener;
		} catch (final ClassCastException e) {
			throw new ClassCastException(super.mListener + " must implement SubFilterListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.places_filter_sub_fragment, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both indices are inclusive, so start 4 and stop 7 yield four buttons for categories 4 to
		// 7; a missing key reads as 0.
		categoryStartIndex = getArguments().getInt(KEY_CATEGORY_START_INDEX);
		categoryStopIndex = getArguments().getInt(KEY_CATEGORY_STOP_INDEX);
		startPoiFilter = getArguments().getStringArrayList("poiFilter");
		poiContainer = BaseApp.getInstance().getRegion().getPoiContainer();

		// Must run after onCreateView, since addFilterButton finds its rows through getView().
		initButtons();
	}

	@Override
	public String getPiwikTyp() {
		return "App";
	}

	private void initButtons() {
		for (int i = categoryStartIndex; i <= categoryStopIndex; i++) {
			addFilterButton(poiContainer.getFilterablePoiCategories().get(i));
		}
	}

	private void addFilterButton(final PoiCategory category) {

		// Fill the first row, then continue in the second one
		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.linearLayout1);
		// The first four buttons fill linearLayout1; from the fifth on, every button goes into
		// linearLayout2, which has no limit here.
		if (ll.getChildCount() == MAX_CATEGORIES_PER_LINE) {
			ll = (LinearLayout) getView().findViewById(R.id.linearLayout2);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();

		final TextView newTextView = new TextView(getActionBarActivity());
		newTextView.setText(category.getName());
		// Caps the label at a quarter of the screen width to match four per row; a 1080 px wide
		// screen gives a 270 px maximum.
		newTextView.setMaxWidth(dm.widthPixels / 4);
		newTextView.setMaxLines(1);
		newTextView.setSingleLine();
		newTextView.setTextSize(12);
		newTextView.setEllipsize(TextUtils.TruncateAt.END);
		Drawable icon = POIHandler.getDrawable(getActivity(), category, PoiImageTransfer.ImageType.POIFILTER);
		newTextView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		newTextView.setGravity(Gravity.CENTER_HORIZONTAL);

		// A width of 0 with weight 1 makes the buttons in a row share its width equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		newTextView.setLayoutParams(params);

		// A category starts selected only when its POI type appears in the filter list from the
		// arguments.
		if (startPoiFilter.contains(category.getPoiType())) {
			newTextView.setTag((Boolean.valueOf(true)));
			setAlpha(newTextView, true);
		} else {
			newTextView.setTag(Boolean.valueOf(false));
			setAlpha(newTextView, false);
		}

		newTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The tag holds the current state; the listener gets the flipped state before the
				// button's alpha and tag are updated to match.
				final Boolean selected = (Boolean) v.getTag();

				mListener.onPOIClicked(category, !selected);

				setAlpha(newTextView, !selected);
				v.setTag(Boolean.valueOf(!selected));
			}

		});

		newTextView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				// A long press always leaves the button selected, whatever its previous state.
				mListener.onPOILongPress(category);
				setAlpha(newTextView, true);
				v.setTag(Boolean.valueOf(true));
				return true;
			}
		});

		ll.addView(newTextView);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on every resume, as onPause removes it again.
		POIHandler.addPoiIconCacheListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so icon updates reach this fragment only while
		// it is resumed.
		POIHandler.removePoiIconCacheListener(this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setAlpha(View v, boolean selected) {
		// Fully opaque when selected, 0.3 when not.
		final Float value = selected ? 1.0f : 0.3f;
		// View.setAlpha exists from API 11 on; older versions get the same look from an instant
		// animation that is kept after it ends.
		if (Build.VERSION.SDK_INT >= 11) {
			v.setAlpha(value);
		} else {
			final AlphaAnimation alpha = new AlphaAnimation(1F, value);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation
										// ends
			v.startAnimation(alpha);
		}

	}

	/**
	 * Same dimming as setAlpha(v, false), but it also stores the deselected state in the tag so
	 * the next tap flips it correctly.
	 */
	private void disableCategory(View v) {
		final Float value = 0.3f;
		if (Build.VERSION.SDK_INT >= 11) {
			v.setAlpha(value);
		} else {
			final AlphaAnimation alpha = new AlphaAnimation(1F, value);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation
										// ends
			v.startAnimation(alpha);
		}
		v.setTag((Boolean.valueOf(false)));
	}

	/**
	 * Counterpart of disableCategory: full opacity and a selected tag.
	 */
	private void enableCategory(View v) {
		final Float value = 1.0f;
		if (Build.VERSION.SDK_INT >= 11) {
			v.setAlpha(value);
		} else {
			final AlphaAnimation alpha = new AlphaAnimation(1F, value);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation
										// ends
			v.startAnimation(alpha);
		}
		v.setTag((Boolean.valueOf(true)));
	}

	/**
	 * Deselects every button found in the rows nested under linearLayout except those whose text
	 * equals the given category's name, ignoring case. Buttons are matched by their visible label,
	 * not by category object. Does nothing when the view does not exist yet.
	 */
	public void disableAllCategories(PoiCategory category) {
		if (getView() == null) {
			return;
		}
		LinearLayout linerLayout = (LinearLayout) getView().findViewById(R.id.linearLayout);
		for (int i = 0; i < linerLayout.getChildCount(); i++) {
			if (linerLayout.getChildAt(i) instanceof LinearLayout) {
				LinearLayout tmpLinearLayout = (LinearLayout) linerLayout.getChildAt(i);
				for (int k = 0; k < tmpLinearLayout.getChildCount(); k++) {
					if (tmpLinearLayout.getChildAt(k) instanceof TextView) {
						TextView tmpTextView = (TextView) tmpLinearLayout.getChildAt(k);
						if (!(tmpTextView.getText().toString().equalsIgnoreCase(category.getName()))) {
							disableCategory(tmpTextView);
						}
					}
				}
			}
		}
	}

	/**
	 * Marks every button in the nested rows as selected; does nothing without a view.
	 */
	public void enableAllCategories() {
		if (getView() == null) {
			return;
		}
		LinearLayout linerLayout = (LinearLayout) getView().findViewById(R.id.linearLayout);
		for (int i = 0; i < linerLayout.getChildCount(); i++) {
			if (linerLayout.getChildAt(i) instanceof LinearLayout) {
				LinearLayout tmpLinearLayout = (LinearLayout) linerLayout.getChildAt(i);
				for (int k = 0; k < tmpLinearLayout.getChildCount(); k++) {
					if (tmpLinearLayout.getChildAt(k) instanceof TextView) {
						TextView tmpTextView = (TextView) tmpLinearLayout.getChildAt(k);
						enableCategory(tmpTextView);
					}
				}
			}
		}
	}

	@Override
	public void newIconAvailable() {

		// The redraw is posted to the UI thread because views may only be changed there.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LinearLayout linerLayout = (LinearLayout) getView().findViewById(R.id.linearLayout);
				for (int i = 0; i < linerLayout.getChildCount(); i++) {
					if (linerLayout.getChildAt(i) instanceof LinearLayout) {
						LinearLayout tmpLinearLayout = (LinearLayout) linerLayout.getChildAt(i);
						for (int k = 0; k < tmpLinearLayout.getChildCount(); k++) {
							if (tmpLinearLayout.getChildAt(k) instanceof TextView) {
								final TextView tmpTextView = (TextView) tmpLinearLayout.getChildAt(k);
								// The category is recovered from the button's label through the
								// region's container, so each label has to map back to a category
								// name.
								final PoiCategory tmpCategory = BaseApp.getInstance().getRegion().getPoiContainer().getCategoryForPoiName(tmpTextView.getText().toString());
								Drawable icon = POIHandler.getDrawable(getActivity(), tmpCategory, PoiImageTransfer.ImageType.POIFILTER);
								tmpTextView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
							}
						}
					}
				}
			}
		});

	}
}
