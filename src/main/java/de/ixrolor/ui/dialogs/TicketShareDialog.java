package de.ixrolor.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.logic.TicketJSONParser;
import de.ixrolor.payment.objects.ShareInfo;
import de.ixrolor.payment.objects.Ticket;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import server.ServerTask;

/**
 * Offers the channels a bought ticket may be shared on (Facebook, Google+, e-mail, Twitter, as the
 * ticket's share flags allow). After a channel is picked, the share texts are fetched from the
 * ticket's discount info URL, the share is handed to the device (browser share page, mail app or
 * the system share sheet), and the channel's notification URI is told about it.
 * <p>
 * Argument "Ticket": the ticket as JSON, as TicketDetailsActivity and DiscountActivity pass it.
 */
public class TicketShareDialog extends DialogFragment {

	public static final String ARG_TICKET = "Ticket";

	private static final String LOG_TAG = "TicketShareDialog";
	private static final String FACEBOOK_SHARE_URL = "https://www.facebook.com/sharer/sharer.php?u=";
	private static final String TWITTER_SHARE_URL = "https://twitter.com/intent/tweet?text=";

	private Ticket ticket;
	private final ArrayList<Ticket.TICKET_SHARE_CHANNEL> channels = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String ticketJson = getArguments() != null ? getArguments().getString(ARG_TICKET) : null;
		JSONObject json = ticketJson != null ? JSONUtil.stringToJSONObject(ticketJson) : null;
		ticket = json != null ? TicketJSONParser.createTicket(json) : null;

		if (ticket != null) {
			if (Boolean.TRUE.equals(ticket.getShareFacebook())) {
				channels.add(Ticket.TICKET_SHARE_CHANNEL.FACEBOOK);
			}
			if (Boolean.TRUE.equals(ticket.getShareGPlus())) {
				channels.add(Ticket.TICKET_SHARE_CHANNEL.GPLUS);
			}
			if (Boolean.TRUE.equals(ticket.getShareMail())) {
				channels.add(Ticket.TICKET_SHARE_CHANNEL.MAIL);
			}
			if (Boolean.TRUE.equals(ticket.getShareTwitter())) {
				channels.add(Ticket.TICKET_SHARE_CHANNEL.TWITTER);
			}
			// A ticket that names no channel may be shared on any of them.
			if (channels.isEmpty()) {
				for (Ticket.TICKET_SHARE_CHANNEL channel : Ticket.TICKET_SHARE_CHANNEL.values()) {
					channels.add(channel);
				}
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.ticket_share_title);

		if (ticket == null) {
			builder.setMessage(R.string.message_unknown_error);
			builder.setPositiveButton(android.R.string.ok, null);
			return builder.create();
		}

		String[] labels = new String[channels.size()];
		for (int i = 0; i < channels.size(); i++) {
			labels[i] = getString(getLabel(channels.get(i)));
		}
		builder.setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(getActivity(), channels.get(which));
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}

	private int getLabel(Ticket.TICKET_SHARE_CHANNEL channel) {
		switch (channel) {
			case FACEBOOK:
				return R.string.ticket_share_facebook;
			case GPLUS:
				return R.string.ticket_share_gplus;
			case TWITTER:
				return R.string.ticket_share_twitter;
			case MAIL:
			default:
				return R.string.ticket_share_mail;
		}
	}

	private String getNotificationUri(Ticket.TICKET_SHARE_CHANNEL channel) {
		switch (channel) {
			case FACEBOOK:
				return ticket.getShareFacebookUri();
			case GPLUS:
				return ticket.getShareGPlusUri();
			case TWITTER:
				return ticket.getShareTwitterUri();
			case MAIL:
			default:
				return ticket.getShareMailUri();
		}
	}

	/**
	 * Fetches the share texts and reports the share in the background, then starts the share.
	 * The dialog is gone by then, so the task works with the activity.
	 */
	private void share(final Activity activity, final Ticket.TICKET_SHARE_CHANNEL channel) {
		if (activity == null) {
			return;
		}
		final String infoUrl = ticket.getDiscountInfoUrl();
		final String notificationUri = getNotificationUri(channel);
		final Ticket sharedTicket = ticket;

		new ServerTask(activity) {

			private ShareInfo shareInfo = null;

			@Override
			protected Void doInBackground(Void... params) {
				if (!TextUtils.isEmpty(infoUrl)) {
					serverRequest = BaseApp.getInstance().rest().base().getShareInfo(infoUrl);
					if (serverRequest.isSuccesfullRequest()) {
						JSONObject json = JSONUtil.stringToJSONObject(serverRequest.getResponse());
						ShareInfo info = new ShareInfo();
						if (json != null && info.init(json)) {
							shareInfo = info;
						}
					}
				}
				// The statistic is best effort; its answer does not change the share.
				if (!isCancelled() && !TextUtils.isEmpty(notificationUri)) {
					BaseApp.getInstance().rest().base().sendShareStatistic(notificationUri);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				startShare(activity, channel, sharedTicket, shareInfo);
			}
		}.execute();
	}

	/**
	 * Without share texts from the server the ticket's name is shared.
	 */
	private static void startShare(Activity activity, Ticket.TICKET_SHARE_CHANNEL channel, Ticket ticket, ShareInfo info) {
		String subject = info != null && !TextUtils.isEmpty(info.getShareName()) ? info.getShareName() : ticket.getName();
		String message = info != null ? firstNonEmpty(info.getShareMessage(), info.getShareText()) : null;
		if (TextUtils.isEmpty(message)) {
			message = ticket.getName();
		}
		String link = info != null ? info.getShareLink() : null;
		String text = TextUtils.isEmpty(link) ? message : message + " " + link;

		Intent intent;
		switch (channel) {
			case MAIL:
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, text);
				break;
			case FACEBOOK:
				// The Facebook share page takes a link only.
				intent = TextUtils.isEmpty(link) ? null
						: new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_SHARE_URL + encode(link)));
				break;
			case TWITTER:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_SHARE_URL + encode(text)));
				break;
			case GPLUS:
			default:
				intent = null;
				break;
		}

		try {
			if (intent != null) {
				activity.startActivity(intent);
				return;
			}
		} catch (ActivityNotFoundException e) {
			Log.w(LOG_TAG, "No app for the share of channel " + channel + ", falling back to the share sheet");
		}

		// Any other channel, or one without a matching app, goes to the system share sheet.
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, subject);
		send.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, activity.getString(R.string.ticket_share_title)));
	}

	private static String firstNonEmpty(String first, String second) {
		return !TextUtils.isEmpty(first) ? first : second;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
