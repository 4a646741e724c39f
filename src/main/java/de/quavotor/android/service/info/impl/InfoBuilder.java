/*
 * Builds IInfo objects with set values. The private constructor creates an Info and fills each of
 * its eight string fields with a random five-character alphanumeric value. The with-methods then
 * overwrite one field or all of them, and build returns that same object. Calls can be chained,
 * and a later call wins over an earlier one: withNullFields followed by withTitle("x") leaves only
 * the title set. Since one builder holds one object, calling build twice gives the same instance,
 * and with-calls made after build still change it.
 */
package de.quavotor.android.service.info.impl;

import de.quavotor.android.service.info.api.IInfo;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Builder class for {@link IInfo}. Creates an object with random field values.
 */
public final class InfoBuilder {

    /**
     * The single object that every with-call writes into; build returns it as is, not a copy.
     */
    private IInfo info ;

    /**
     * Random defaults mean a field the caller never sets is still a non-null, non-empty
     * five-character string.
     */
    private InfoBuilder() {
        info = new Info();
        info.setElementId(RandomStringUtils.randomAlphanumeric(5));
        info.setUrl(RandomStringUtils.randomAlphanumeric(5));
        info.setKey(RandomStringUtils.randomAlphanumeric(5));
        info.setFragmentTitle(RandomStringUtils.randomAlphanumeric(5));
        info.setTitle(RandomStringUtils.randomAlphanumeric(5));
        info.setText(RandomStringUtils.randomAlphanumeric(5));
        info.setStatusCode(RandomStringUtils.randomAlphanumeric(5));
        info.setMessage(RandomStringUtils.randomAlphanumeric(5));
    }

    /**
     * The only way to get a builder, as the constructor is private.
     */
    public static InfoBuilder createNewInfo() {
        return new InfoBuilder();
    }

    public InfoBuilder withElementId(String elementId) {
        info.setElementId(elementId);
        return this;
    }

    public InfoBuilder withUrl(String url) {
        info.setUrl(url);
        return this;
    }

    public InfoBuilder withKey(String key) {
        info.setKey(key);
        return this;
    }

    public InfoBuilder withFragmentTitle(String fragmentTitle) {
        info.setFragmentTitle(fragmentTitle);
        return this;
    }

    public InfoBuilder withTitle(String title) {
        info.setTitle(title);
        return this;
    }

    public InfoBuilder withText(String text) {
        info.setText(text);
        return this;
    }

    public InfoBuilder withStatusCode(String statusCode) {
        info.setStatusCode(statusCode);
        return this;
    }

    public InfoBuilder withMessage(String message) {
        info.setMessage(message);
        return this;
    }

    /**
     * Overwrites all eight fields, random values included, so later with-calls can set back just
     * the fields a case needs.
     */
    public InfoBuilder withNullFields() {
        info.setElementId(null);
        info.setUrl(null);
        info.setKey(null);
        info.setFragmentTitle(null);
        info.setTitle(null);
        info.setText(null);
        info.setStatusCode(null);
        info.setMessage(null);
        return this;
    }

   /**
    * Like withNullFields, but every field becomes an empty string, which is non-null yet empty.
    */
   public InfoBuilder withEmptyFields() {
        info.setElementId("");
        info.setUrl("");
        info.setKey("");
        info.setFragmentTitle("");
        info.setTitle("");
        info.setText("");
        info.setStatusCode("");
        info.setMessage("");
        return this;
    }

    public IInfo build() {
        return info;
    }
}
