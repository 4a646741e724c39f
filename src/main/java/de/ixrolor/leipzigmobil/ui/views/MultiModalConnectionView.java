package de.ixrolor.leipzigmobil.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.Attribute;
import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.baselib.logic.objects.Station;
import de.ixrolor.leipzigmobil.R;

import org.joda.time.format.DateTimeFormat;

/**
 * Shows a connection as a sequence of items whose heights scale with time, at 3 dip per minute.
 */
public class MultiModalConnectionView extends LinearLayout {

	// pixels for one dip and the height in pixels for one minute
	float pixelsPerDip;
	float pixelsPerMinute;

	private LayoutInflater inflater;

	public MultiModalConnectionView(Context context) {
		super(context);
		init();
	}

	public MultiModalConnectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MultiModalConnectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// Example: at density 2.0 a dip is 2 px, so a minute is 6 px and a 10 minute section is 60
		// px tall.
		pixelsPerDip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				metrics);
		pixelsPerMinute = pixelsPerDip * 3;

		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Rebuilds all children on every call; a null connection leaves the view empty. The add order
	 * is the time order: departure, sections with transfer gaps between them, then arrival.
	 * getSections() must not return null.
	 */
	public void setConnection(ConnectionObject connection, long currentTm) {

		removeAllViews();

		if (connection != null) {

			addDepartureTimeView(connection, currentTm);

			// traverse all sections
			Section lastSection = null;
			for (Section section : connection.getSections()) {
				addSection(lastSection, section);

				lastSection = section;
			}

			addArrivalTimeView(connection);
		}
	}

	/**
	 * No gap is added before the first section, only between consecutive ones.
	 */
	private void addSection(Section lastSection, Section section) {

		// lets see if we have to add a time diff
		if (lastSection != null) {
			addTransferDelayView(lastSection, section);
		}

		addSectionView(section);
	}

	/**
	 * Adds a transparent spacer for the wait between the previous arrival and the next departure.
	 * It is skipped when either time is missing.
	 */
	private void addTransferDelayView(Section lastSection, Section section) {
		Station arStation = lastSection.getArrivalStation();
		Station depStation = section.getDepartureStation();

		if (arStation != null && arStation.getArrivalDate() != null && depStation != null
				&& depStation.getDepartureDate() != null) {

			// check if we have a time
			long arrivalTime = arStation.getArrivalDate().getMillis();
			long depTime = depStation.getDepartureDate().getMillis();

			// calc the difference
			long timeDiff = depTime - arrivalTime;

			View transferView = inflater.inflate(R.layout.multi_modal_connection_list_image_item,
					this, false);
			transferView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			addView(transferView);

			// set the height of it to the given time
			setItemHeight(transferView, timeDiff, false);

		}

	}

	/**
	 * Picks the layout and colour by section type. getSectionType() must not be null. A type not
	 * listed here adds no view.
	 */
	private void addSectionView(Section section) {

		View sectionView = null;
		if (section.getSectionType().equals("JOURNEY")) {

			sectionView = inflater.inflate(R.layout.multi_modal_connection_list_oepnv_text_item,
					this, false);
			if (section.getAttributes() != null && !section.getAttributes().isEmpty()) {

				// Only the first attribute is used for colour and labels.
				Attribute journeyAttr = section.getAttributes().get(0);
				// we can get the color here
				sectionView.setBackgroundColor(Color.parseColor("#" + journeyAttr.getColor()));

				// if its Bus or strb then we have to find a nice name
				String category = journeyAttr.getCategory();
				// The vehicle name is shown only for Bus and Strb (case-insensitive) and is hidden
				// otherwise.
				boolean hasName = "Bus".equalsIgnoreCase(category)
						|| "Strb".equalsIgnoreCase(category);

				// we have to set the text
				TextView namText = (TextView) sectionView.findViewById(R.id.name);
				TextView lineText = (TextView) sectionView.findViewById(R.id.line);

				namText.setText(journeyAttr.getVehicleName());
				namText.setVisibility(hasName ? View.VISIBLE : View.GONE);

				lineText.setText(journeyAttr.getShortLabel());

			}

		} else if (section.getSectionType().equals("WALK")) {
			// walk from departure to arrival
			sectionView = inflater.inflate(R.layout.multi_modal_connection_list_image_item, this,
					false);
			sectionView.setBackgroundColor(getContext().getResources().getColor(
					R.color.middle_grey));

			// set the image
			ImageView imageView = ((ImageView) sectionView);
			imageView.setImageResource(R.drawable.multimodal_icon_walk);
		}

		else if (section.getSectionType().equals("CAR")) {
			// car from departure to arrival
			sectionView = inflater.inflate(R.layout.multi_modal_connection_list_image_item, this,
					false);
			sectionView.setBackgroundColor(getContext().getResources()
					.getColor(R.color.lm_car));

			// set the image
			ImageView imageView = ((ImageView) sectionView);
			imageView.setImageResource(R.drawable.slm_car);
		}

		else if (section.getSectionType().equals("BIKE")) {
			// bike from departure to arrival
			sectionView = inflater.inflate(R.layout.multi_modal_connection_list_image_item, this,
					false);
			sectionView.setBackgroundColor(getContext().getResources()
					.getColor(R.color.lm_bike));

			// set the image
			ImageView imageView = ((ImageView) sectionView);
			imageView.setImageResource(R.drawable.slm_bike);
		}

		else if (section.getSectionType().equals("TAXI")) {
			// taxi from departure to arrival
			sectionView = inflater.inflate(R.layout.multi_modal_connection_list_image_item, this,
					false);
			sectionView.setBackgroundColor(getContext().getResources()
					.getColor(R.color.lm_taxi));

			// set the image
			ImageView imageView = ((ImageView) sectionView);
			imageView.setImageResource(R.drawable.slm_taxi);
		}

		else if (section.getSectionType().equals("DWELLING")) {
			// we end the section with a station here , ignore to find
			// time diff
			sectionView = inflater.inflate(R.layout.multi_modal_connection_list_dwelling_item, this,
					false);
		}

		// check if we have a time for the section
		if (sectionView != null && !section.getSectionType().equals("DWELLING")) {
			Station depStation = section.getDepartureStation();
			Station arStation = section.getArrivalStation();

			if (arStation != null && depStation != null && arStation.getArrivalDate() != null
					&& depStation.getDepartureDate() != null) {

				// check if we have a time
				long arrivalTime = arStation.getArrivalDate().getMillis();
				long depTime = depStation.getDepartureDate().getMillis();

				// calc the difference
				long timeDiff = arrivalTime - depTime;

				// set the height of it to the given time
				setItemHeight(sectionView, timeDiff, true);

			}
		}

		if (sectionView != null) {
			addView(sectionView);
		}

	}

	/**
	 * Departure label with a height equal to the time left from currentTm until departure.
	 */
	private void addDepartureTimeView(ConnectionObject connection, long currentTm) {

		// add departure time from the first stop
		View departureTimeView = inflater.inflate(R.layout.multi_modal_connection_list_text_item,
				this, false);
		addView(departureTimeView);

		Station depStation = connection.getDepartureStation();

		if (depStation != null && depStation.getDepartureDate() != null) {
			String depDate = depStation.getDepartureDate().toString(
					DateTimeFormat.forPattern("Edd.MM."));
			String depTime = depStation.getDeparture();

			((TextView) departureTimeView).setText(depDate + "\n" + depTime);

			// we get the ms diff now and add it
			long arrivalTime = depStation.getDepartureDate().getMillis();
			// A departure earlier than currentTm gives a negative duration, and min=true then
			// keeps the layout height.
			long timeDiff = arrivalTime - currentTm;

			// set the height of it to the given time
			setItemHeight(departureTimeView, timeDiff, true);
		}
	}

	/**
	 * Ends the timeline with a fixed 2 dip spacer, then the arrival label.
	 */
	private void addArrivalTimeView(ConnectionObject connection) {

		// add arrival time to the last stop
		View arrivalTimeView = inflater.inflate(R.layout.multi_modal_connection_list_image_item,
				this, false);
		arrivalTimeView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		addView(arrivalTimeView);

		// set the arrival time to a static 2 dip
		ViewGroup.LayoutParams params = arrivalTimeView.getLayoutParams();

		params.height = (int) (pixelsPerDip * 2);
		arrivalTimeView.setLayoutParams(params);
		arrivalTimeView.requestLayout();

		// now we add the line under it
		arrivalTimeView = inflater.inflate(R.layout.multi_modal_connection_list_text_item, this,
				false);
		addView(arrivalTimeView);

		Station arrStation = connection.getArrivalStation();
		if (arrStation != null && arrStation.getArrivalDate() != null) {
			String arrivalDate = arrStation.getArrivalDate().toString(
					DateTimeFormat.forPattern("Edd.MM."));
			String arrivalTime = arrStation.getArrival();

			((TextView) arrivalTimeView).setText(arrivalDate + "\n" + arrivalTime);
		}

		// A zero duration leaves the text item at its inflated height.
		setItemHeight(arrivalTimeView, 0, true);
	}

	/**
	 * min compares against the raw params.height. Negative constants such as WRAP_CONTENT or
	 * MATCH_PARENT therefore lose to any duration of zero or more.
	 */
	private void setItemHeight(View view, long timeDiff, boolean min) {
		ViewGroup.LayoutParams params;
		// set the height of it to the given time
		params = view.getLayoutParams();

		// default height
		int height = getHeightForDuration(timeDiff);

		if (min) {
			height = Math.max(params.height, height);
		}

		params.height = height;
		view.setLayoutParams(params);
		view.requestLayout();
	}

	private int getHeightForDuration(long timeDiff) {
		// Milliseconds to minutes times pixels per minute. Example: 90000 ms at 6 px per minute
		// gives 6 * 90000 / 1000 / 60 = 9 px.
		float height = ((pixelsPerMinute * timeDiff / 1000) / 60);
		// Adds 0.5 before truncating, which rounds positive heights to the nearest pixel.
		return (int) (height + 0.5);
	}

}
