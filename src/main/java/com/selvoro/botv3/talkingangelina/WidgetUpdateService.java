/*
 * Refreshes each home-screen widget class in WIDGETS with new content. Each start first constructs
 * UserInfo, then asks Data for new data flagged as a widget request. In the callback it stores the
 * question, the first answer's param and the talk animation number in fields, rebuilds every
 * widget from them and stops itself. Layout and view names are built from the widget class name,
 * so each widget class needs matching resources.
 */
package com.selvoro.botv3.talkingangelina;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

public class WidgetUpdateService extends Service {

	/**
	 * Names must start with "Widget"; the rest, e.g. "4x1", selects widget_4x1, TextViewWidget4x1,
	 * FrameLayoutWidget4x1 and FrameLayoutViewFlipperWidget4x1.
	 */
	public static final Class<?>[] WIDGETS = { Widget4x1.class,
			Widget4x2.class };

	/**
	 * Set in onFinish before updateWidgets reads them.
	 */
	private String text;
	private String params;
	private int animation;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		new UserInfo(this);

		Data data = new Data(this);
		data.setOnGetData(new Data.OnFinishListener() {

			@Override
			public void onFinish(Data data) {
				text = data.getQuestion();
				params = data.getAnswersParam(0);
				// Keeps only the digits, so "talk12" gives 12; the value needs at least one digit
				// to parse.
				animation = Integer.valueOf(data.getAnimationTalk().replaceAll(
						"\\D", ""));
				updateWidgets();
				// The service stays alive until this callback has updated the widgets.
				stopSelf();
			}

		});

		data.getNewData("&widget=1");

		return super.onStartCommand(intent, flags, startId);
	}

	private void updateWidgets() {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
		for (Class<?> widgetClass : WIDGETS) {
			// "Widget4x2" becomes "4x2".
			String widgetId = widgetClass.getSimpleName().replace("Widget", "");
			RemoteViews remoteViews = buildRemoteView(widgetId);
			widgetManager.updateAppWidget(new ComponentName(this, widgetClass),
					remoteViews);
		}
	}

	private RemoteViews buildRemoteView(String widgetId) {
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				getResources().getIdentifier("widget_" + widgetId,
						"layout", getPackageName()));

		// text
		remoteViews.setTextViewText(getResources().getIdentifier(
				"TextViewWidget" + widgetId, "id", getPackageName()),
				text);

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("Param", params);
		// Both widgets use request code 0 and the same target, so they share one PendingIntent
		// whose Param extra is replaced by the latest update.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT); // FLAG is important
															// to update params
		remoteViews.setOnClickPendingIntent(getResources().getIdentifier(
				"FrameLayoutWidget" + widgetId, "id", getPackageName()),
				pendingIntent);

		// animation
		// replaces the flipper content with the current animation layout
		int viewFlipperId = getResources().getIdentifier(
				"FrameLayoutViewFlipperWidget" + widgetId, "id",
				getPackageName());
		// Clearing first keeps repeated updates from stacking animation layouts.
		remoteViews.removeAllViews(viewFlipperId);
		// An animation number of 12 loads layout widget_w12.
		remoteViews.addView(
				viewFlipperId,
				new RemoteViews(getPackageName(), getResources()
						.getIdentifier("widget_w" + animation, "layout",
								getPackageName())));

		return remoteViews;
	}

}
