/*
 * Each widget size keeps a boolean under its own simple class name in the app's default
 * preferences file. The flag is true from the first placed instance until the last one is removed,
 * and every system update asks WidgetUpdateService to refresh the widgets.
 */
package com.selvoro.botv3.talkingangelina;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Widget 4x1; WidgetUpdateService fills it. Data reads whether it is placed under the class's
 * simple name.
 */
public class Widget4x1 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, WidgetUpdateService.class));
	}

	@Override
	public void onEnabled(Context context) {
		setPlaced(context, true);
	}

	@Override
	public void onDisabled(Context context) {
		setPlaced(context, false);
	}

	private void setPlaced(Context context, boolean placed) {
		// getClass() is the runtime class, so Widget4x2 stores its flag under "Widget4x2" through
		// this same method. commit writes synchronously.
		context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
				.edit().putBoolean(getClass().getSimpleName(), placed).commit();
	}

}
