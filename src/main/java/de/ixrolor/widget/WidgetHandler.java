/*
 * Refreshes every placed departure widget from app code by passing all of the provider's ids to a
 * provider built with the given context; nothing happens when none are placed.
 */
package de.ixrolor.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

public class WidgetHandler {
	
	public static void updateWidgets(Context ctx) {
		ComponentName thisWidget = new ComponentName(ctx, IxroLorWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
		int[] ids = manager.getAppWidgetIds(thisWidget);
		if(ids.length > 0) {
			IxroLorWidgetProvider p = new IxroLorWidgetProvider(ctx);
			p.onUpdate(ctx, manager, ids);
		}
	}
	
}
