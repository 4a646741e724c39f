/*
 * Holds the data of one order, namely a control code, retail channel, barcode size, payment method
 * and its parameter list, and turns it into a JSONObject. The RETAIL_CHANNEL constants are
 * candidate channel values, but neither the constructor nor setRetailChannel checks against them.
 */
package de.ixrolor.payment.objects;

import de.ixrolor.baselib.payment.PaymentMethodParameter;
import de.tormetra.tafdroid.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderContainer {
    public static final String RETAIL_CHANNEL_CONNECTION = "CONNECTION";
    public static final String RETAIL_CHANNEL_SHORTCUT = "SHORTCUT";
    public static final String RETAIL_CHANNEL_FAVORITE = "FAVORITE";
    public static final String RETAIL_CHANNEL_REBUY = "REBUY";
    public static final String RETAIL_CHANNEL_HISTORY = "HISTORY";

    private static final String KEY_CONTROLCODE = "controlCode";
    private static final String KEY_RETAIL_CHANNEL = "retailChannel";
    private static final String KEY_BARCODE_SIZE = "barcodeSize";
    private static final String KEY_PAYMENT_METHOD = "paymentMethod";
    private static final String KEY_PARAMETERS = "parameters";

    private String controlCode = null;
    private String retailChannel = null;
    private int barcodeSize = 0;
    private String paymentMethod;
    /**
     * Holds the caller's list reference itself, so later changes to that list show up in the next
     * serialization.
     */
    private ArrayList<PaymentMethodParameter> paymentMethodParameters;

    public OrderContainer(String controlCode, String retailChannel, int barcodeSize, String paymentMethod, ArrayList<PaymentMethodParameter> paymentMethodParameters) {
        this.controlCode = controlCode;
        this.retailChannel = retailChannel;
        this.barcodeSize = barcodeSize;
        this.paymentMethod = paymentMethod;
        this.paymentMethodParameters = paymentMethodParameters;
    }

    /**
     * Keys with a null string value are left out, since org.json removes a key put with null. A
     * null parameter list omits the parameters key, while an empty list yields an empty array.
     * Each parameter serializes itself. On JSONException the error is logged and the object filled
     * so far is returned.
     */
    public JSONObject getOrderContainerAsJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_CONTROLCODE, controlCode);
            jsonObject.put(KEY_RETAIL_CHANNEL, retailChannel);
            jsonObject.put(KEY_BARCODE_SIZE, barcodeSize);
            jsonObject.put(KEY_PAYMENT_METHOD, paymentMethod);

            if (paymentMethodParameters != null) {
                JSONArray parameterJsonArr = new JSONArray();
                for (PaymentMethodParameter pmp : paymentMethodParameters) {
                    parameterJsonArr.put(pmp.getPaymentMethodParameterAsJsonObject());
                }
                jsonObject.put(KEY_PARAMETERS, parameterJsonArr);
            }

        } catch (JSONException e) {
            LogUtil.log("OrderContainer", "JSON-Exception", e);
        }

        return jsonObject;
    }


    public void setControlCode(String controlCode) {
        this.controlCode = controlCode;
    }

    public String getControlCode() {
        return controlCode;
    }

    public void setRetailChannel(String retailChannel) {
        this.retailChannel = retailChannel;
    }

    public String getRetailChannel() {
        return retailChannel;
    }

}
