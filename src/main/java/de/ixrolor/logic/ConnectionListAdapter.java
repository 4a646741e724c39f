/*
 * Feeds a sectioned list of connections to a ListView through AmazingAdapter. Runs of consecutive
 * connections with the same date string form sections, and each section header shows a weekday and
 * a short date. The constructor, notifyDataSetChanged and onStyleChanged rebuild sectionList from
 * the same connections list that getCount and getItem read, so section ranges match item positions
 * only while that list stays unchanged between rebuilds. getAmazingView recycles rows through
 * ViewHolder and fills them with setView. After onStyleChanged, each row first shows the old
 * connection in the previous style, fades out, is redrawn in the selected style and fades back in;
 * a data change or any scroll state change ends that mode.
 */
package de.ixrolor.logic;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;

import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.InfoMessages;
import de.ixrolor.baselib.logic.objects.Station;
import de.ixrolor.baselib.logic.objects.TimeStyle;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.ui.connection.views.ConnectionDelayTextView;
import de.ixrolor.ui.connection.views.ConnectionTransportChain;
import de.ixrolor.ui.connection.views.MyHorizontalScrollView;
import de.ixrolor.ui.views.DrawableConverter;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ConnectionListAdapter extends AmazingAdapter {
	private static final String LOG_TAG = "ConnectionListAdapter";
	private static final boolean TRANSPORT_CHAIN_SHOW_LINE_INFO = false;
	private static final boolean TRANSPORT_CHAIN_SCROLLABLE=false;
	/**
	 * Upper bound passed to ConnectionTransportChain.setSections together with each connection's
	 * sections.
	 */
	private static final int TRANSPORT_CHAIN_MAX_LENGTH = 5;

	/**
	 * Caches the child views of one inflated connection_list_row. It is stored as the row's tag
	 * and read back when getAmazingView gets a recycled convertView.
	 */
	private class ViewHolder {
		View view;
		TextView departureTimeView;
		View departureProjectedTimeIcon;
		TextView durationView;
		TextView transfersView;
		TextView departurePlatformView;
		TextView arrivalTimeView;
		ConnectionDelayTextView departureDelayView;
		ConnectionDelayTextView arrivalDelayView;
		ConnectionTransportChain transportChainView;
		View infoMessageProblem;
		View infoMessageWarning;
		View infoMessageInfo;
		View arrivalProjectedTimeIcon;
		MyHorizontalScrollView transportChainScrollView;
		View animationView;
		View connectionListTimeFrame;
		ImageView iv_ticket;
	}

	private Activity activity;
	private List<ConnectionObject> connections;
	private TimeStyles styles;
	/**
	 * True once any connection in the constructor's list has a projected departure or arrival. It
	 * is computed only in the constructor and is not refreshed by notifyDataSetChanged.
	 */
	private boolean hasProjectedTimes = false;

	/**
	 * Transition state set by onStyleChanged. While prevConnections is non-null, each bound row
	 * first shows the old connection at the same position in prevStyle. Fade-outs are staggered
	 * relative to firstVisiblePositionForAnimation.
	 */
	private int firstVisiblePositionForAnimation;
	private ArrayList<ConnectionObject> prevConnections;
	private TimeStyle prevStyle;

	/**
	 * Groups of connections that share a date; their sizes add up to connections.size(), which
	 * getPositionForSection and getSectionForPosition rely on.
	 */
	private List<List<ConnectionObject>> sectionList;

	public ConnectionListAdapter(Activity activity, List<ConnectionObject> connections, TimeStyles styles)
	{
		super();
		this.activity = activity;
		this.styles = styles;
		this.sectionList = splitConnectionListByDate(connections);
		this.connections = connections;

		// The flag can only go from false to true, so the loop stops at the first connection that
		// has a projected time.
		for (ConnectionObject connection : connections) {
			hasProjectedTimes |= connection.getDepartureStation().isHasProjectedDeparture();
			hasProjectedTimes |= connection.getArrivalStation().isHasProjectedArrival();
			if (hasProjectedTimes) {
				break;
			}
		}
		// Returning true consumes each touch event passed to this listener. getAmazingView
		// attaches it to every row's transport chain scroll view.
		this.noScrollTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
	}

	@Override
	public void notifyDataSetChanged() {
		// Sections are rebuilt from the current list, and any pending style transition is dropped
		// before the base adapter notifies, so later binds draw the current data directly.
		this.sectionList = this.splitConnectionListByDate(connections);
		this.prevConnections = null;
		super.notifyDataSetChanged();
	}

	/**
	 * Walks the list once and starts a new group whenever getDate differs from the previous value,
	 * so equal dates that are not adjacent land in separate groups. For example, dates A, A, B, A
	 * give groups of sizes 2, 1 and 1. A null date counts as the empty string, and an empty input
	 * gives an empty result.
	 */
	protected List<List<ConnectionObject>> splitConnectionListByDate(List<ConnectionObject> connectionList)
	{
		List<List<ConnectionObject>> resultList = new ArrayList<List<ConnectionObject>>();

		if (!connectionList.isEmpty()) {
			String previousDate = null;
			List<ConnectionObject> currentList = null;

			for (ConnectionObject connection : connectionList) {
				String currentDate = getDate(connection);
				if (currentDate == null) {
					currentDate = "";
				}

				if (currentDate.equals(previousDate) == false) {
					// start a new list
					if (currentList != null) {
						resultList.add(currentList);
					}
					currentList = new ArrayList<ConnectionObject>();
					previousDate = currentDate;
				}
				currentList.add(connection);
			}
			// and add the last list
			resultList.add(currentList);
		}

		return resultList;
	}

	/**
	 * Parses the date chosen by getDate with the connection's own parsedDate. Any exception is
	 * logged and produces an empty header string.
	 */
	protected String getSectionHeaderDateString(ConnectionObject connection)
	{
		String sectionHeaderDateString;

		try
		{
			Date date = connection.parsedDate(getDate(connection));
			sectionHeaderDateString = getSectionHeaderDateString(date);
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "Failed to parse the date " + connection.getDate());
			sectionHeaderDateString = "";
		}

		return sectionHeaderDateString;
	}

	/**
	 * Joins the default-locale abbreviated weekday (pattern E) and the locale's SHORT date format
	 * with a single space.
	 */
	protected String getSectionHeaderDateString(Date date)
	{
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(date) + " " + df.format(date);
	}

	@Override
	public int getCount() {
		int size = connections.size();
		return size;
	}

	@Override
	public ConnectionObject getItem(int position) {
		// Positions past the end fall back to the first item. On an empty list, get(0) throws
		// IndexOutOfBoundsException.
		if (position >= connections.size()){
			return connections.get(0);
		}else{
			return connections.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected void onNextPageRequested(int page) {
	}

	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader)
	{
		if (displaySectionHeader)
		{
			view.findViewById(R.id.connection_list_section_header).setVisibility(View.VISIBLE);

			String dateString = getSectionHeaderDateString(getItem(position));

			TextView headerText = (TextView) view.findViewById(R.id.connection_list_header_date);
			headerText.setText(dateString);
		}
		else
		{
			view.findViewById(R.id.connection_list_section_header).setVisibility(View.GONE);
		}
	}


    /**
     * Empty hook. setView attaches it to the time frame only when enableOnTimeListener is true.
     */
    protected void onTimeClicked(View connectionListTimeFrame, ConnectionObject connection) {}

    private MyHorizontalScrollView.OnTouchListener noScrollTouchListener;
    /**
     * A recycled convertView keeps its holder from the tag and has any animation on it cleared
     * before it is bound again.
     */
    @Override
	public View getAmazingView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder rowHolder;
		if (convertView == null) {
			// get the layout objects
			convertView = activity.getLayoutInflater().inflate(R.layout.connection_list_row, null);

			rowHolder = new ViewHolder();
			rowHolder.view = convertView;

			rowHolder.departureTimeView = (TextView) convertView
					.findViewById(R.id.connection_list_departure_time);
            rowHolder.departureProjectedTimeIcon = convertView
                    .findViewById(R.id.connection_list_projected_departure_time_icon);
			rowHolder.durationView = (TextView) convertView
					.findViewById(R.id.connection_list_duration);
			rowHolder.transfersView = (TextView) convertView
					.findViewById(R.id.connection_list_transfers);
			rowHolder.departurePlatformView = (TextView) convertView
					.findViewById(R.id.connection_list_departure_platform);
			rowHolder.arrivalTimeView = (TextView) convertView
					.findViewById(R.id.connection_list_arrival_time);

			rowHolder.arrivalProjectedTimeIcon = convertView
					.findViewById(R.id.connection_list_projected_arrival_time_icon);

			rowHolder.departureDelayView = (ConnectionDelayTextView) convertView
					.findViewById(R.id.connection_list_departure_delay);
			rowHolder.arrivalDelayView =(ConnectionDelayTextView)  convertView
					.findViewById(R.id.connection_list_arrival_delay);

			rowHolder.transportChainView = (ConnectionTransportChain) convertView
					.findViewById(R.id.connection_list_transport_chain);
			rowHolder.infoMessageProblem = convertView
					.findViewById(R.id.info_message_problem);
			rowHolder.infoMessageWarning = convertView
					.findViewById(R.id.info_message_warning);
			rowHolder.infoMessageInfo = convertView
					.findViewById(R.id.info_message_info);
			rowHolder.transportChainScrollView = (MyHorizontalScrollView) convertView
					.findViewById(R.id.connection_list_transport_chain_scroll_view);
			rowHolder.animationView = convertView.findViewById(R.id.list_row);
			rowHolder.iv_ticket = (ImageView) convertView.findViewById(R.id.connection_list_ticket_image);
            rowHolder.connectionListTimeFrame = convertView.findViewById(R.id.connection_list_time_frame);

			convertView.setTag(rowHolder);
		} else {
			rowHolder = (ViewHolder) convertView.getTag();
			convertView.clearAnimation();
		}

        // Both listeners are set again on every bind because the dispatch listener captures this
        // call's position and holder.
        rowHolder.transportChainScrollView.setOnTouchListener(noScrollTouchListener);

        // Copies the press state onto the whole row. On ACTION_UP without a scroll, it forwards an
        // item click for this position to the list. Returning false does not consume the event.
        rowHolder.transportChainScrollView.setOnDispatchTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                Log.v("ConnectionList", "onTouch: action=" + event.getAction());
                // The ListView is looked up in the activity on every event, so it must have the id
                // connection_list_listview.
                ListView lv = (ListView) activity.findViewById(R.id.connection_list_listview);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rowHolder.view.setPressed(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        rowHolder.view.setPressed(false);
                        if (!rowHolder.transportChainScrollView.hasScrolled()) {
                            lv.performItemClick(rowHolder.view, position, lv.getItemIdAtPosition(position));
                        }
                        break;
                }

                return false;
            }
        });

		final ConnectionObject connection = getItem(position);
		// In a normal bind the selected style is used. The time-frame click is enabled only if
		// some connection has projected times and styles holds more than one style.
		if (prevConnections == null) {
			TimeStyle style = styles.getSelectedStyle();
			setView(rowHolder, connection, style, hasProjectedTimes && styles.getNumStyles() > 1);
		} else {
			// Transition: the row first shows what it showed before the style change and then
			// fades out. Offsets grow by 100 ms per row after the first visible one; with
			// firstVisiblePosition 10, position 13 starts after 300 ms.
			setView(rowHolder, prevConnections.get(position), prevStyle, hasProjectedTimes);

			Animation fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.list_fade_out);
			fadeOutAnim.setStartOffset((position - firstVisiblePositionForAnimation) * 100);
			// Fill-after keeps the row faded out until the fade-in replaces the animation.
			fadeOutAnim.setFillAfter(true);
			fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// The row is redrawn with the current item and selected style only while the
					// animation view still holds an animation. The fade-in also fills after, so
					// the row stays fully shown.
					if (rowHolder.animationView.getAnimation() != null) {
						setView(rowHolder, connection, styles.getSelectedStyle(), hasProjectedTimes);
						Animation fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.list_fade_in);
						fadeInAnim.setFillAfter(true);
						rowHolder.animationView.startAnimation(fadeInAnim);
					}
				}
			});
			rowHolder.animationView.startAnimation(fadeOutAnim);
		}

		return convertView;
	}

	/**
	 * Fills one row from a connection in the given style. A disabled connection gets disabled text
	 * views and null delays, and always gets the no-buy ticket image. If either station is
	 * missing, only the departure time text is cleared, and the other views keep whatever they
	 * showed before.
	 */
	private void setView(ViewHolder rowHolder, final ConnectionObject connection, TimeStyle style, boolean enableOnTimeListener)
	{
		boolean enabled = connection.isDisabled() ? false : true;

		if((connection.getDepartureStation() != null) && (connection.getArrivalStation() != null))
		{

            // setOnClickListener also makes the frame clickable, so the else branch turns
            // clickability off for rows bound without the listener.
            if (enableOnTimeListener) {
                rowHolder.connectionListTimeFrame.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        onTimeClicked(v, connection);
                    }
                });
            }
            else {
                rowHolder.connectionListTimeFrame.setClickable(false);
            }

			Station departureStation = connection.getDepartureStation();
			Station arrivalStation = connection.getArrivalStation();

			// Abfahrt
			if (departureStation.isHasProjectedDeparture())
			{
				String departureProjectedTime = departureStation.getProjectedDeparture();

				if (style.isShowTimeDiff())
				{
					rowHolder.departureTimeView.setText(departureStation.getDeparture());
					rowHolder.departureTimeView.setTextColor(activity.getResources().getColor(android.R.color.black));
					rowHolder.departureTimeView.setEnabled(enabled);
					rowHolder.departureProjectedTimeIcon.setVisibility(View.GONE);
					// A disabled connection passes null instead of its delay.
					rowHolder.departureDelayView.setDelay(enabled ? departureStation.getDepartureDelay() : null);
					rowHolder.departureDelayView.setVisibility(View.VISIBLE);
				}
				else
				{
					rowHolder.departureTimeView.setText(departureProjectedTime);
					rowHolder.departureTimeView.setTextColor(activity.getResources().getColor(R.color.ixrolor_green));
					rowHolder.departureTimeView.setEnabled(enabled);
					rowHolder.departureProjectedTimeIcon.setVisibility(View.VISIBLE);
					rowHolder.departureDelayView.setVisibility(View.GONE);
				}}
			else
			{
				rowHolder.departureTimeView.setText(departureStation.getDeparture());
				rowHolder.departureTimeView.setTextColor(activity.getResources().getColor(android.R.color.black));
				rowHolder.departureTimeView.setEnabled(enabled);
				rowHolder.departureProjectedTimeIcon.setVisibility(View.GONE);
				// INVISIBLE keeps the delay view's layout space, unlike GONE in the projected
				// branch without time diff.
				rowHolder.departureDelayView.setVisibility(View.INVISIBLE);
			}

			// Ankunft
			String arrivalProjectedTime = arrivalStation.getProjectedArrival();
			// The arrival time follows the same three cases as the departure time.
			if (arrivalStation.isHasProjectedArrival())
			{
				if (style.isShowTimeDiff())
				{
					rowHolder.arrivalTimeView.setText(arrivalStation.getArrival());
					rowHolder.arrivalTimeView.setTextColor(activity.getResources().getColor(android.R.color.black));
					rowHolder.arrivalTimeView.setEnabled(enabled);
					rowHolder.arrivalProjectedTimeIcon.setVisibility(View.GONE);
					rowHolder.arrivalDelayView.setDelay(enabled ? arrivalStation.getArrivalDelay() : null);
					rowHolder.arrivalDelayView.setVisibility(View.VISIBLE);
				}
				else
				{
					rowHolder.arrivalTimeView.setText(arrivalProjectedTime);
					rowHolder.arrivalTimeView.setTextColor(activity.getResources().getColor(R.color.ixrolor_green));
					rowHolder.arrivalTimeView.setEnabled(enabled);
					rowHolder.arrivalProjectedTimeIcon.setVisibility(View.VISIBLE);
					rowHolder.arrivalDelayView.setVisibility(View.GONE);
				}
			}
			else
			{
				rowHolder.arrivalTimeView.setText(arrivalStation.getArrival());
				rowHolder.arrivalTimeView.setTextColor(activity.getResources().getColor(android.R.color.black));
				rowHolder.arrivalTimeView.setEnabled(enabled);
				rowHolder.arrivalProjectedTimeIcon.setVisibility(View.GONE);
				rowHolder.arrivalDelayView.setVisibility(View.INVISIBLE);
			}

			// other fields
			rowHolder.durationView.setText(connection.getDuration());
			rowHolder.durationView.setEnabled(enabled);
			rowHolder.transfersView.setText(connection.getNumberOfTransfers());
			rowHolder.transfersView.setEnabled(enabled);
			rowHolder.departurePlatformView.setText(departureStation.getPlatform());
			rowHolder.departurePlatformView.setEnabled(enabled);

			// info message section
			InfoMessages infoMessages = connection.getInfoMessages();
			// All three icons are hidden first, so a recycled row shows none by default. At most
			// one is then shown, with problem before warning before info.
			rowHolder.infoMessageProblem.setVisibility(View.GONE);
			rowHolder.infoMessageWarning.setVisibility(View.GONE);
			rowHolder.infoMessageInfo.setVisibility(View.GONE);

			if (infoMessages != null) {
				if (infoMessages.hasProblem()){
					rowHolder.infoMessageProblem.setVisibility(View.VISIBLE);
				} else if (infoMessages.hasWarning()) {
					rowHolder.infoMessageWarning.setVisibility(View.VISIBLE);
				} else if (infoMessages.hasInfo()) {
					rowHolder.infoMessageInfo.setVisibility(View.VISIBLE);
				}
			}

			// transport chain
			if (rowHolder.transportChainView != null) {
				rowHolder.transportChainView
						.showLineInfo(TRANSPORT_CHAIN_SHOW_LINE_INFO);
				rowHolder.transportChainView.setEnabled(enabled);
				rowHolder.transportChainView.setSections(
						connection.getSections(), TRANSPORT_CHAIN_MAX_LENGTH);
			}
		}
		else
		{
			rowHolder.departureTimeView.setText("");
		}

		final String ticketUrl = connection.getTicketListLink();
		// The ticket icon is always shown. A disabled connection or a null or empty link gets the
		// no-buy image and is made unclickable. Otherwise the list_buy drawable passes through
		// DrawableConverter, and a click hands the link to onTicketClicked.
		rowHolder.iv_ticket.setVisibility(View.VISIBLE);
		if (!enabled || TextUtils.isEmpty(ticketUrl)) {
			rowHolder.iv_ticket.setImageResource(R.drawable.list_nobuy);
			rowHolder.iv_ticket.setClickable(false);
		} else {
			rowHolder.iv_ticket.setImageDrawable(DrawableConverter.getConvertedDrawable(activity, R.drawable.list_buy, "list_buy", true));
			rowHolder.iv_ticket.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onTicketClicked(ticketUrl);
				}
			});
		}
	}

	/**
	 * Empty here; overriding this method is how ticket clicks are handled.
	 */
	public void onTicketClicked(String ticketUrl) {
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		String dateString = getSectionHeaderDateString(getItem(position));
		TextView headerText = (TextView) header.findViewById(R.id.connection_list_header_date);
		headerText.setText(dateString);
	}

	@Override
	public int getPositionForSection(int section) {
		if (section < 0)
			section = 0;
		if (section >= sectionList.size())
			section = sectionList.size() - 1;
		int c = 0;
		for (int i = 0; i < sectionList.size(); i++) {
			if (section == i) {
				return c;
			}
			c += sectionList.get(i).size();
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		int c = 0;
		for (int i = 0; i < sectionList.size(); i++) {
			if (position >= c && position < c + sectionList.get(i).size()) {
				return i;
			}
			c += sectionList.get(i).size();
		}
		return -1;
	}

	@Override
	public String[] getSections() {
		String[] strings=new String[sectionList.size()];
		for(int i = 0; i < sectionList.size();i++)
		{
			strings[i] = getSectionHeaderDateString(sectionList.get(i).get(0));
		}
		return strings;
	}

	/**
	 * Groups and headers use the connection's date when the styles show time differences, and its
	 * projected date otherwise. This is why a style change rebuilds the sections.
	 */
	String getDate(ConnectionObject connection) {
		return styles.isShowTimeDiff() ? connection.getDate() : connection.getProjectedDate();
	}

	/**
	 * Call after the selected style changes, passing the previous style, the connection list shown
	 * before and the first visible position; the following binds animate from old to new. It calls
	 * super.notifyDataSetChanged directly because this class's override would clear
	 * prevConnections.
	 */
	public void onStyleChanged(TimeStyle prevStyle, ArrayList<ConnectionObject> oldConnections, int firstVisiblePosition) {
		this.prevStyle = prevStyle;
		this.prevConnections = oldConnections;
		this.firstVisiblePositionForAnimation = firstVisiblePosition;
		this.sectionList = splitConnectionListByDate(connections);
		super.notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		prevConnections = null;
		super.onScrollStateChanged(view, scrollState);
	}
}
