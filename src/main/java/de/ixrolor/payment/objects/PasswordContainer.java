/*
 * Carries an old and a new password and builds a JSONObject from them.
 */
package de.ixrolor.payment.objects;

import de.tormetra.tafdroid.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordContainer {
	private static final String KEY_NEWPASSWORD = "newPassword";

	private String oldPassword = null;
	private String newPassword = null;

	public PasswordContainer(String oldPassword, String newPassword) {
		setOldPassword(oldPassword);
		setNewPassword(newPassword);
	}

	/**
	 * Only newPassword goes into the JSON, while oldPassword stays in the object and is reachable
	 * only through its getter. A null newPassword leaves the object empty, and on a JSONException
	 * the error is logged and the empty object is returned.
	 */
	public JSONObject getPasswordContainerAsJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(KEY_NEWPASSWORD, newPassword);
		} catch (JSONException e) {
			LogUtil.log("PasswordContainer", "JSON-Exception", e);
		}
		return jsonObject;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

}
