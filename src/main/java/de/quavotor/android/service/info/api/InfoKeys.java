/*
 * Keys for the imprint, terms and privacy info pages. The private constructor stops anyone from
 * creating an instance.
 */
package de.quavotor.android.service.info.api;

public final class InfoKeys {

    public static final String IMPRINT = "imprint_text";

    public static final String TERMS = "terms_text";

    public static final String PRIVACY = "privacy_text";

    private InfoKeys() {

    }


}
