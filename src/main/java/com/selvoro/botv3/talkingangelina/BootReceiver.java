package com.selvoro.botv3.talkingangelina;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BootReceiver - Handles enabling the alarm manager on boot
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// This is called on restart
    	Intent serviceIntent = new Intent(context, AlarmManagerService.class);  
    	context.startService(serviceIntent);
	}
}
