/*
 * Stores app settings in two ways. Typed values go into named SharedPreferences files, which the
 * subclass chooses per key through getPrefName. Larger strings (region, login, payment methods,
 * tickets) are kept as internal files through InternalFile. Keys in LIST_IMPORTANT_PREFS are kept
 * in both places: a String write also copies the value into a file named after the key, and
 * preferencesContainKey reconciles the important preferences, the main preferences and that file,
 * with the file value winning. Most I/O failures are printed and turned into a false or null
 * result instead of being thrown.
 */
package de.ixrolor.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.payment.PaymentMethod;
import de.tormetra.tafdroid.file.InternalFile;
import de.tormetra.tafdroid.preferences.PreferenceUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * Subclasses decide the preferences file names: the main file, the file for important keys, and
 * the per-key routing used by every key-only read, write and remove.
 */
public abstract class BasePreferencesUtility  {

    public static final String RETAIL_CHANNEL_SHORTCUT = "SHORTCUT";
    public static final String RETAIL_CHANNEL_FAVORITE = "FAVORITE";
    public static final String RETAIL_CHANNEL_HISTORY = "HISTORY";
    public static final String RETAIL_CHANNEL_REBUY = "REBUY";
    public static final String RETAIL_CHANNEL_CONNECTION = "CONNECTION";

    public static final String SHARED_PREF_PHONENUMBER = "number";
    protected static final String SHARED_PREF_REGION = "region_object";
    protected static final String SHARED_PREF_MY_TICKETS = "tickets";
    public static final String SHARED_PREF_IXROLOR_CLIENT_ID = "ixrolor_client_id";

    public static final String SHARED_PREF_INSTALL_DATE = "install_date";
    public static final String SHARED_PREF_UPDATE_DATE = "update_date";
    public static final String SHARED_PREF_VERSION_CODE = "version_code";

    public static final String SHARED_PREF_LAST_UPDATE = "last_update";
    public static final String SHARED_PREF_LOGIN_NAME = "username";
    public static final String SHARED_PREF_REST_API_VERSION = "rest_api_version";

    public static final String SHARED_PREF_SUBREGION_NAME = "subregion_name";

    public static final String PREF_REGION_ID = "region_id";
    public static final String FILE_VERSION_CODE = "version_code.dat";

    protected static final String PREF_LOGIN = "login";
    protected static final String PREF_USER_PAYMENT_METHODS = "userPaymentMethods";


    /**
     * Keys whose String values are mirrored into internal files named after the key. The literals
     * equal the values of SHARED_PREF_IXROLOR_CLIENT_ID, SHARED_PREF_INSTALL_DATE,
     * SHARED_PREF_UPDATE_DATE, SHARED_PREF_LAST_UPDATE and SHARED_PREF_VERSION_CODE, so changing
     * one of those constants without this list would stop the mirroring for it.
     */
    protected static final ArrayList<String> LIST_IMPORTANT_PREFS = new ArrayList<String>() {
        // The double-brace initializer creates an anonymous ArrayList subclass, and ArrayList is
        // Serializable, hence the explicit serialVersionUID.
        private static final long serialVersionUID = 1L;

        {
            add("ixrolor_client_id");
            add("install_date");
            add("update_date");
            add("last_update");
            add("version_code");
        }
    };

    /**
     * The literals equal SHARED_PREF_REGION, PREF_LOGIN, PREF_USER_PAYMENT_METHODS and
     * SHARED_PREF_MY_TICKETS, which the region, login, payment-method and ticket methods below
     * keep as internal files rather than in SharedPreferences.
     */
    protected static final ArrayList<String> LIST_ONLY_FILE = new ArrayList<String>() {
        private static final long serialVersionUID = 1L;

        {
            add("region_object");

            add("login");

            add("userPaymentMethods");

            add("tickets");
        }
    };

    /**
     * Used to create every PreferenceUtil and InternalFile and for deleteFile;
     * getObjectFromPreferences is the one method that goes through BaseApp instead.
     */
    protected Context context;

    protected BasePreferencesUtility(Context context) {
        this.context = context;
    }

    public abstract String getMainPrefName();

    /**
     * Name of the preferences file holding LIST_IMPORTANT_PREFS keys; clearPreferences and
     * preferencesContainKey compare against or read from it directly.
     */
    protected abstract String getImportantPrefName();

    public abstract String getPrefName(String key);


    /**
     * Returns null when readFile throws, otherwise whatever readFile returns.
     */
    public String getRegionString() {
        String region = null;
        try {
            region = new InternalFile(context).readFile(SHARED_PREF_REGION);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return region;
    }

    /**
     * True only if writeFile completed without an IOException.
     */
    public boolean writeRegionString(String region) {
        boolean stored = false;

        try {
            new InternalFile(context).writeFile(SHARED_PREF_REGION, region);
            stored = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stored;
    }

    public String getLoginString() {
        String userData = null;
        try {
            userData = new InternalFile(context).readFile(PREF_LOGIN);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return userData;
    }

    public boolean writeLoginString(String value) {
        boolean written = false;

        try {
            new InternalFile(context).writeFile(PREF_LOGIN, value);
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return written;
    }

    /**
     * Context.deleteFile returns false when no file was deleted, including when none existed.
     */
    public boolean removeLoginString() {
        return context.deleteFile(PREF_LOGIN);
    }

    /**
     * The anonymous TypeToken subclass keeps the generic element type PaymentMethod, which
     * ArrayList.class alone would lose. Any exception, whether from reading or from malformed
     * JSON, leaves the result null.
     */
    public ArrayList<PaymentMethod> getUserPaymentMethods() {
        ArrayList<PaymentMethod> userPaymentMethods = null;
        try {
            //Reading from File
            String toRead = new InternalFile(context).readFile(PREF_USER_PAYMENT_METHODS);
            Type collectionType = new TypeToken<ArrayList<PaymentMethod>>() {
            }.getType();
            Gson gson = new Gson();
            userPaymentMethods = gson.fromJson(toRead, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userPaymentMethods;
    }

    public String getUserPaymentMethodsString() {
        String userPaymentMethods = null;
        try {
            //Reading from File
            userPaymentMethods = new InternalFile(context).readFile(PREF_USER_PAYMENT_METHODS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userPaymentMethods;
    }

    public boolean removeUserPaymentMethods() {
        return context.deleteFile(PREF_USER_PAYMENT_METHODS);
    }

    /**
     * An IOException counts as no stored payment methods; any non-null content counts as present,
     * even if it is not valid JSON.
     */
    public boolean containsUserPaymentMethods() {
        String toRead = null;
        try {
            toRead = new InternalFile(context).readFile(PREF_USER_PAYMENT_METHODS);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return toRead != null;
    }

    /**
     * Serializes the list with Gson and stores the resulting string through the String overload;
     * Gson turns a null list into the text null.
     */
    public boolean writeUserPaymentMethodsString(final ArrayList<PaymentMethod> paymentMethods) {
        final Gson gson = new Gson();
        final String paymentString = gson.toJson(paymentMethods);
        return writeUserPaymentMethodsString(paymentString);
    }

    public boolean writeUserPaymentMethodsString(final String value) {
        boolean written = false;

        try {
            new InternalFile(context).writeFile(PREF_USER_PAYMENT_METHODS, value);
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return written;
    }

    public String getMyTicketsString() {
        String answer = null;
        try {
            answer = new InternalFile(context).readFile(SHARED_PREF_MY_TICKETS);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return answer;
    }

    public boolean writeMyTicketsString(String tickets) {
        boolean written = false;

        try {
            new InternalFile(context).writeFile(SHARED_PREF_MY_TICKETS, tickets);
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return written;
    }

    /**
     * Dispatches on the runtime type of the boxed value to the matching PreferenceUtil writer, in
     * the file chosen by getPrefName. A null value removes the key instead. A null key, or a type
     * other than String, Boolean, Long, Float or Integer, returns false without writing. Only
     * String writes trigger the file mirror for important keys.
     */
    private boolean writeToPreferences(String key, Object value) {

        boolean writeSuccess = false;

        if (key == null) {

            writeSuccess = false;

        } else {

            String prefName = getPrefName(key);

            if (value == null) {
                writeSuccess = new PreferenceUtil(context).removeKey(prefName, key);
            } else if (value instanceof String) {
                writeSuccess = new PreferenceUtil(context).writeString(prefName, key, (String) value);
                if (writeSuccess) {
                    // the result of the file copy does not affect the return value
                    checkForFileWrite(key, (String) value);
                }
            } else if (value instanceof Boolean) {
                writeSuccess = new PreferenceUtil(context).writeBoolean(prefName, key, (Boolean) value);
            } else if (value instanceof Long) {
                writeSuccess = new PreferenceUtil(context).writeLong(prefName, key, (Long) value);
            } else if (value instanceof Float) {
                writeSuccess = new PreferenceUtil(context).writeFloat(prefName, key, (Float) value);
            } else if (value instanceof Integer) {
                writeSuccess = new PreferenceUtil(context).writeInt(prefName, key, (Integer) value);
            }
        }

        return writeSuccess;
    }

    /**
     * The int is boxed to Integer, so writeToPreferences picks writeInt; the other typed wrappers
     * box the same way.
     */
    public boolean writeIntToPreferences(String key, int value) {
        return writeToPreferences(key, value);
    }

    public boolean writeLongToPreferences(String key, long value) {
        return writeToPreferences(key, value);
    }

    public boolean writeBooleanToPreferences(String key, boolean value) {
        return writeToPreferences(key, value);
    }

    public boolean writeFloatToPreferences(String key, float value) {
        return writeToPreferences(key, value);
    }

    /**
     * A null value removes the key rather than storing null.
     */
    public boolean writeStringToPreferences(String key, String value) {
        return writeToPreferences(key, value);
    }

    /**
     * Returns true for keys outside LIST_IMPORTANT_PREFS, since nothing needed writing, and false
     * only when writeFile throws.
     */
    private Boolean checkForFileWrite(String key, String value) {
        Boolean fileWrite = true;

        if (LIST_IMPORTANT_PREFS.contains(key)) {
            InternalFile mIF = new InternalFile(context);
            try {
                mIF.writeFile(key, value);
                fileWrite = true;
            } catch (IOException e) {
                e.printStackTrace();
                fileWrite = false;
            }

        }
        return fileWrite;
    }


    /**
     * Uses prefName exactly as given, not getPrefName, and writes no file mirror for important
     * keys.
     */
    public boolean writeMapToPreferences(String prefName, Map<String, Object> valueMap) {

        return new PreferenceUtil(context).writeMapToPreferences(prefName, valueMap);

    }


    /**
     * Checks existence through preferencesContainKey first, which for important keys may copy a
     * value found only in its file, or only in the main preferences, into the important
     * preferences before readString runs. Provided getPrefName maps such keys to the important
     * file, a value stored only in the file is still returned. An absent key yields defaultValue.
     */
    public String getStringFromPreferences(String key, String defaultValue) {

        String answer = defaultValue;

        String prefName = getPrefName(key);

        if (preferencesContainKey(key)) {
            answer = new PreferenceUtil(context).readString(prefName, key, defaultValue);
        }

        return answer;
    }

    /**
     * Unlike the String getter, this and the other typed getters read directly, with no file
     * fallback or migration.
     */
    public boolean getBooleanFromPreferences(String key, boolean defaultValue) {
        String prefName = getPrefName(key);
        return new PreferenceUtil(context).readBoolean(prefName, key, defaultValue);
    }

    public long getLongFromPreferences(String key, long defaultValue) {
        String prefName = getPrefName(key);
        return new PreferenceUtil(context).readLong(prefName, key, defaultValue);
    }


    public float getFloatFromPreferences(String key, float defaultValue) {
        String prefName = getPrefName(key);
        return new PreferenceUtil(context).readFloat(prefName, key, defaultValue);
    }

    public int getIntegerFromPreferences(String key, int defaultValue) {
        String prefName = getPrefName(key);
        return new PreferenceUtil(context).readInt(prefName, key, defaultValue);

    }

    /**
     * For an important key, the mirrored file is deleted first regardless of the outcome. The
     * return value reflects only the preferences removal.
     */
    public boolean removeFromPreferences(String key) {

        if (LIST_IMPORTANT_PREFS.contains(key)) {
            context.deleteFile(key);
        }

        return new PreferenceUtil(context).removeKey(getPrefName(key), key);
    }

    /**
     * Uses the given file name directly and leaves any mirrored file in place.
     */
    public boolean removeFromPreferences(String prefName, String key) {

        return new PreferenceUtil(context).removeKey(prefName, key);

    }

    /**
     * prefName must not be null. Clearing the important file also deletes every mirrored file,
     * otherwise preferencesContainKey would restore the cleared values from those files.
     */
    public boolean clearPreferences(String prefName) {

        if (prefName.equalsIgnoreCase(getImportantPrefName())) {
            for (String tmpKey : LIST_IMPORTANT_PREFS) {
                context.deleteFile(tmpKey);
            }
        }

        return new PreferenceUtil(context).clearPreferences(prefName);

    }

    /**
     * For important keys, this checks and also repairs storage. A value found only in the main
     * preferences is moved out of them. The file value, when present, overwrites the important
     * preferences. A value found only in preferences is written to both the important preferences
     * and the file. Example: install_date present only in the main preferences ends up removed
     * there, stored in the important preferences and the file, and the result is true.
     */
    public boolean preferencesContainKey(String key) {

        PreferenceUtil preferenceUtil;
        String stringPrefs = null;
        String stringFile = null;
        boolean containsKey = false;

        if (LIST_IMPORTANT_PREFS.contains(key)) {
            preferenceUtil = new PreferenceUtil(context);
            stringPrefs = preferenceUtil.readString(getImportantPrefName(), key, null);

            // A value still in the main preferences is taken over and removed there, so it
            // survives only in the important locations.
            if (stringPrefs == null) {
                stringPrefs = preferenceUtil.readString(getMainPrefName(), key, null);
                if (stringPrefs != null) {
                    preferenceUtil.removeKey(getMainPrefName(), key);
                }
            }

            InternalFile mIF = new InternalFile(context);
            try {
                stringFile = mIF.readFile(key);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The file is the source of truth: its content overwrites whatever the important
            // preferences hold.
            if (stringFile != null) {
                preferenceUtil.writeString(getImportantPrefName(), key, stringFile);
            }

            // Recreates a missing file from the preferences value; the IOException of the file
            // write only skips the file copy, and the preferences write has already happened.
            if (stringFile == null && stringPrefs != null) {
                try {
                    preferenceUtil.writeString(getImportantPrefName(), key, stringPrefs);
                    mIF.writeFile(key, stringPrefs);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // True when either source had a value, even if the repair writes failed.
            containsKey = stringFile != null || stringPrefs != null;
        } else {
            preferenceUtil = new PreferenceUtil(context);

            // Other keys are only looked up in the file chosen by getPrefName, with no side
            // effects.
            containsKey = preferenceUtil.containsKey(getPrefName(key), key);

        }

        return containsKey;
    }

    public boolean writeStringArrayToPreferences(String prefName, String key, ArrayList<String> value) {
        return new PreferenceUtil(context).putStringArray(prefName, key, value);
    }

    public ArrayList<String> getStringArrayFromPreferences(String prefName, String key) {
        return new PreferenceUtil(context).getStringArray(prefName, key);
    }

    /**
     * Only puts the JSON onto the caller's editor; the caller must commit or apply it for the
     * value to persist.
     */
    public void writeObjectToPreferences(final SharedPreferences.Editor editor, final String key, final Object object) {
        final Gson gson = new Gson();
        editor.putString(key, gson.toJson(object));
    }

    /**
     * An empty or null preferences name falls back to getPrefName(name). A missing key reads as an
     * empty string, which Gson turns into null. Malformed JSON is swallowed and also yields null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getObjectFromPreferences(final String preferences, final String name, final Type type) {
        String tmpPreferences = preferences;

        if (TextUtils.isEmpty(tmpPreferences)) {
            tmpPreferences = getPrefName(name);
        }

        final SharedPreferences settings = BaseApp.getInstance().getSharedPreferences(tmpPreferences, Context.MODE_PRIVATE);
        final Gson gson = new Gson();
        T value = null;
        try {
            value = gson.fromJson(settings.getString(name, ""), type);
        } catch (final JsonSyntaxException ex) {
            // Nothing to do
        }

        return value;
    }
}
