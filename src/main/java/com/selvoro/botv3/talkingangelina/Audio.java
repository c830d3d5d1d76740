/*
 * Sets the music stream volume from a saved preference. A stored level is applied when it differs
 * from the current one. With none stored, the volume is raised to 80% of the maximum but never
 * lowered. The private setter uses the AudioManager that the public method fetches first.
 */
package com.selvoro.botv3.talkingangelina;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

public class Audio {
	
	public final static String PREFERENCES_VOLUME = "Volume";
	
	private static AudioManager audioManager;
	
	public static void setVolume(final Context context) {
		// defined volume
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		// The level is saved as a string, and "-1" marks that none was saved.
		int volumeLevel = Integer.valueOf(settings.getString(PREFERENCES_VOLUME, "-1"));
		
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// current volume
		final int volumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	
		if (volumeLevel == -1) {
			final int volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Integer math, so a maximum of 15 gives 15*80/100 = 12.
			volumeLevel = (volumeMax*80)/100;
			if (volumeCurrent < volumeLevel) {
				setVolume(volumeLevel);
			}
		} else if (volumeLevel != volumeCurrent) {
			setVolume(volumeLevel);
		}
	}
	
	private static void setVolume(int level) {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, AudioManager.FLAG_PLAY_SOUND);
	}
	
}
