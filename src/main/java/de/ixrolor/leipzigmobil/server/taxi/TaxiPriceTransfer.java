/*
 * Carries a price as amount, currency, display text and type. It is filled either from a price
 * text alone or from a JSON reply, and it can be written back out as JSON with getAsJson.
 */
package de.ixrolor.leipzigmobil.server.taxi;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiPriceTransfer {

  private static final String KEY_AMOUNT = "amount";
  private static final String KEY_CURRENCY = "currency";
  private static final String KEY_TEXT = "priceText";
  private static final String KEY_TYPE = "type";



  private JSONObject requestBody;

  private Integer type;
  private String priceText;
  private Double amount;
  private String currency;


  public TaxiPriceTransfer(String priceText) {

    this.priceText = priceText;
  }

  /**
   * Builds a new object on each call; org.json drops a key whose value is null, so unset fields
   * such as type or amount are left out rather than sent as null.
   */
  public JSONObject getAsJson() {

    requestBody = new JSONObject();
    try {
      requestBody.put(KEY_AMOUNT, amount);
      requestBody.put(KEY_CURRENCY, currency);
      requestBody.put(KEY_TEXT, priceText);
      requestBody.put(KEY_TYPE, type);

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return requestBody;
  }

  /**
   * Reads only the text, amount and currency; type stays null. Missing keys throw JSONException.
   */
  public TaxiPriceTransfer(JSONObject jsonObject) throws JSONException {

    priceText = jsonObject.getString(KEY_TEXT);
    // a missing amount arrives as the string "null"
    String amountSting = jsonObject.getString(KEY_AMOUNT);
    // "12.5" becomes 12.5; any other text that is not a number makes Double.valueOf throw a
    // NumberFormatException, which this constructor does not catch.
    if (!"null".equals(amountSting)) {
      amount = Double.valueOf(amountSting);
    }


    currency = jsonObject.getString(KEY_CURRENCY);
  }

  public Double getAmount() {
    return amount;
  }

  public String getCurrency() {
    return currency;
  }

  public String getPriceText() {
    return priceText;
  }

  public Integer getType() {
    return type;
  }

  public void setAmount(Double amount) {
    this.amount = amount;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public void setPriceText(String priceText) {
    this.priceText = priceText;
  }

  public void setType(Integer type) {
    this.type = type;
  }


}
