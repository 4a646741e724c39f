/*
 * Holds six share texts and links, read from one JSONObject through init, with a plain accessor
 * for each.
 */
package de.ixrolor.payment.objects;

import de.tormetra.tafdroid.LogUtil;

import org.json.JSONObject;

public class ShareInfo {
	/**
	 * Key names under which init looks up each share field.
	 */
	public static final String PAYMENT_SHARE_TEXT = "shareText";
	public static final String PAYMENT_SHARE_MESSAGE = "shareMessage";
	public static final String PAYMENT_SHARE_PICTURE_URL = "sharePictureURL";
	public static final String PAYMENT_SHARE_NAME = "shareName";
	public static final String PAYMENT_SHARE_CAPTION = "shareCaption";
	public static final String PAYMENT_SHARE_LINK = "shareLink";

	/**
	 * Each field stays null until init succeeds or its setter is called.
	 */
	private String shareText;
	private String shareMessage;
	private String sharePictureURL;
	private String shareName;
	private String shareCaption;
	private String shareLink;

	/**
	 * All six values are read into locals before any setter runs, so a missing key leaves every
	 * field unchanged rather than half updated. getString throws JSONException on an absent key,
	 * and a null jsonObject throws NullPointerException. The broad catch logs both and returns
	 * false. True means all six fields were replaced.
	 */
	public boolean init(JSONObject jsonObject) {
		try {
			String shareText = jsonObject.getString(PAYMENT_SHARE_TEXT);
			String shareMessage = jsonObject.getString(PAYMENT_SHARE_MESSAGE);
			String sharePictureURL = jsonObject.getString(PAYMENT_SHARE_PICTURE_URL);
			String shareName = jsonObject.getString(PAYMENT_SHARE_NAME);
			String shareCaption = jsonObject.getString(PAYMENT_SHARE_CAPTION);
			String shareLink = jsonObject.getString(PAYMENT_SHARE_LINK);

			setShareText(shareText);
			setShareMessage(shareMessage);
			setSharePictureURL(sharePictureURL);
			setShareName(shareName);
			setShareCaption(shareCaption);
			setShareLink(shareLink);

			return true;
		} catch (Exception e) {
			LogUtil.log("JSON. Ticket.\n" + e.getMessage());
			return false;
		}
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public String getShareMessage() {
		return shareMessage;
	}

	public void setShareMessage(String shareMessage) {
		this.shareMessage = shareMessage;
	}

	public String getSharePictureURL() {
		return sharePictureURL;
	}

	public void setSharePictureURL(String sharePictureURL) {
		this.sharePictureURL = sharePictureURL;
	}

	public String getShareName() {
		return shareName;
	}

	public void setShareName(String shareName) {
		this.shareName = shareName;
	}

	public String getShareCaption() {
		return shareCaption;
	}

	public void setShareCaption(String shareCaption) {
		this.shareCaption = shareCaption;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}
}
