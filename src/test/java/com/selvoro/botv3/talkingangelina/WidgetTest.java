/*
 * Robolectric tests for the home-screen widgets, the boot alarm and the userwidget value sent to
 * the bot server. Results are checked through the queries that server records and through the
 * RemoteViews that ShadowProviderUpdates captures, which the update test inflates into real views.
 * broadcast() drains the main looper after sending, so the receivers have run before any assertion
 * reads started services or queries.
 */
package com.selvoro.botv3.talkingangelina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Config(shadows = WidgetTest.ShadowProviderUpdates.class)
public class WidgetTest extends BotTest {

	private final Application application = RuntimeEnvironment.getApplication();

	private int id(String name, String type) {
		return application.getResources().getIdentifier(name, type, application.getPackageName());
	}

	private void broadcast(Intent intent) {
		application.sendBroadcast(intent);
		// Without idling, the receivers would not have run yet, and getNextStartedService or the
		// recorded queries would still be empty.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void broadcast(Class<?> widget, String action) {
		broadcast(new Intent(action).setComponent(new ComponentName(application, widget)));
	}

	/** Robolectric's AppWidgetManager leaves out updates by provider; this one keeps each provider's last. */
	@Implements(AppWidgetManager.class)
	public static class ShadowProviderUpdates extends ShadowAppWidgetManager {
		/**
		 * Static, so it outlives a single test; that is why the update test clears it first. It is
		 * keyed by provider class name, so a later update for the same provider replaces the
		 * earlier one.
		 */
		static final Map<String, RemoteViews> updates = new HashMap<String, RemoteViews>();

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updates.put(provider.getClassName(), views);
		}
	}

	@Test
	public void anUpdateGivesBothSizesTheWidgetQuestionItsAnimationAndItsParam() throws Exception {
		ShadowProviderUpdates.updates.clear();
		// Enabling first matters: the query assertion below expects userwidget=1, which the last
		// test shows comes from an enabled widget.
		broadcast(Widget4x1.class, AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				new int[] { 1 }).setComponent(new ComponentName(application, Widget4x1.class)));
		Intent update = shadowOf(application).getNextStartedService();
		assertEquals(WidgetUpdateService.class.getName(), update.getComponent().getClassName());
		Robolectric.buildService(WidgetUpdateService.class, update).create().startCommand(0, 1);
		// Two distinct keys are awaited, one per provider that the loop below reads back from
		// WIDGETS.
		waitFor(() -> ShadowProviderUpdates.updates.size() == 2);
		// The server stores each query as path?query, so the request's own extra param shows up
		// after the app's values.
		assertTrue(server.queries.get(server.queries.size() - 1).contains("&userwidget=1&widget=1"));

		for (Class<?> provider : WidgetUpdateService.WIDGETS) {
			// For example, Widget4x1 gives "4x1", which selects layout widget_4x1 and ids such as
			// TextViewWidget4x1.
			String size = provider.getSimpleName().replace("Widget", "");
			// apply inflates the captured RemoteViews under a throwaway parent so findViewById and
			// performClick work on them.
			View view = ShadowProviderUpdates.updates.get(provider.getName()).apply(application, new FrameLayout(application));
			assertEquals(id("widget_" + size, "layout"), view.getSourceLayoutResId());
			assertTrue(((TextView) view.findViewById(id("TextViewWidget" + size, "id"))).getText().toString()
					.startsWith("Tap me"));
			ViewGroup flipper = (ViewGroup) view.findViewById(id("FrameLayoutViewFlipperWidget" + size, "id"));
			assertEquals(1, flipper.getChildCount());
			assertEquals(id("widget_w2", "layout"), flipper.getChildAt(0).getSourceLayoutResId());
			view.findViewById(id("FrameLayoutWidget" + size, "id")).performClick();
			Intent click = shadowOf(application).getNextStartedActivity();
			// The server looks this appended param up in its Questions, so the started activity
			// should show the matching joke.
			assertEquals("&q=joke", click.getStringExtra("Param"));
			waitFor(Robolectric.buildActivity(MainActivity.class, click).setup().get(), "Why did the robot");
		}
	}

	@Test
	public void bootLeavesOneRepeatingAlarmThatStartsTheWidgetUpdate() {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent start = shadowOf(application).getNextStartedService();
		ServiceController<AlarmManagerService> service = Robolectric.buildService(AlarmManagerService.class, start)
				.create().startCommand(0, 1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// A second start must not schedule another alarm; exactly one is asserted below.
		service.startCommand(0, 2);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertTrue(alarm.interval > 0);
		assertEquals(WidgetUpdateService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void dataSendsUserwidgetWhileAWidgetIsPlaced() throws Exception {
		broadcast(Widget4x2.class, AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		assertTrue(lastQuery().contains("&userwidget=1"));
		broadcast(Widget4x2.class, AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		assertTrue(lastQuery().contains("&userwidget=0"));
	}

	private String lastQuery() throws Exception {
		// The count is taken before the request, so index asked is the query that this call
		// produced, since the server keeps queries in order.
		final int asked = server.queries.size();
		Data data = new Data(application);
		data.setOnGetData(new Data.OnFinishListener() {
			public void onFinish(Data data) {
			}
		});
		data.getNewData("");
		waitFor(() -> server.queries.size() > asked);
		return server.queries.get(asked);
	}

}
