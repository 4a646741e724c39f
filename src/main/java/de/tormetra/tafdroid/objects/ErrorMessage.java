package de.tormetra.tafdroid.objects;

import de.tormetra.tafdroid.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ErrorMessage is a object that represents an error massage sent by a TAF server for
 * APIrequests. It contains the error message as string and a code number. See the TAF
 * API for error message codes.
 */
public class ErrorMessage
{
	/**
	 * Both fields stay null until init succeeds or a setter is called.
	 */
	private String message = null;
	private String statusCode = null;

	public static final String KEY_MESSAGE = "message";
	public static final String KEY_STATUS_CODE = "statusCode";

	/**
	 * Constructor
	 */
	public ErrorMessage()
	{

	}


	/**
	 * Takes an JSONObject and init the class variables.
	 *
	 * @param jsonErrorMessage
	 * @return true if init was successful else false
	 */
	public boolean init(JSONObject jsonErrorMessage)
	{
		boolean bOk = false;

		// A null object returns false without logging anything.
		if (jsonErrorMessage != null)
		{
			try
			{
				String strMessage = jsonErrorMessage.getString(KEY_MESSAGE);
				// Either key missing throws JSONException, so init returns false.
				String strStatusCode = jsonErrorMessage.getString(KEY_STATUS_CODE);

				// The fields are set only after both keys have been read, so a failed init leaves
				// any earlier values unchanged.
				this.setMessage(strMessage);
				this.setStatusCode(strStatusCode);
				bOk = true;
			}
			catch (JSONException e)
			{
				LogUtil.log("JSONException. ErrorMessage");
			}
		}

		return bOk;
	}


	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message)
	{
		this.message = message;
	}


	/**
	 * @return the message
	 */
	public String getMessage()
	{
		return this.message;
	}


	/**
	 * @param statusCode
	 *            the statusCode to set
	 */
	public void setStatusCode(String statusCode)
	{
		this.statusCode = statusCode;
	}


	/**
	 * @return the statusCode
	 */
	public String getStatusCode()
	{
		return this.statusCode;
	}
}
