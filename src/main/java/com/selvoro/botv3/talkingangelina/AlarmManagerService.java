package com.selvoro.botv3.talkingangelina;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Sets the repeating alarm that starts WidgetUpdateService, then stops itself.
 */
public class AlarmManagerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// the same PendingIntent each time, so a new alarm replaces the old one
		PendingIntent pendingIntent = PendingIntent.getService(this, 0,
				new Intent(this, WidgetUpdateService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis()
				+ AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntent);
		stopSelf();
		return START_NOT_STICKY;
	}

}
