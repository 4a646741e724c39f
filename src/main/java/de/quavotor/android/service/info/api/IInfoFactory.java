/*
 * Builds the IInfo for a given key, using an Android Context.
 */
package de.quavotor.android.service.info.api;

import android.content.Context;

public interface IInfoFactory {

    IInfo buildInfo(Context context, String key);
}
