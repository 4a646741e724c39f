/*
 * Holds a type and a text read from one JSON object; both can be replaced later through the
 * setters.
 */
package de.ixrolor.leipzigmobil.server.taxi;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiFailureTransfer {

  private static final String KEY_TYP = "typ";
  private static final String KEY_TEXT = "text";
  
  private String typ;
  private String text;
  
  /**
   * getString throws a JSONException when either "typ" or "text" is missing, so no object is
   * created without both.
   */
  public TaxiFailureTransfer(JSONObject transfer) throws JSONException {

    this.typ = transfer.getString(KEY_TYP);
    this.text = transfer.getString(KEY_TEXT);
  }

  public String getTyp() {
    return typ;
  }

  public String getText() {
    return text;
  }

  public void setTyp(String typ) {
    this.typ = typ;
  }

  public void setText(String text) {
    this.text = text;
  }
}
