/*
 * Checks Audio.setVolume on the music stream when no volume is chosen in the options. A volume of
 * 1 is raised to 80 percent of the maximum, while a full volume is left alone.
 */
package com.selvoro.botv3.talkingangelina;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	@Test
	public void withoutALevelOnlyALowVolumeIsRaisedTo80Percent() {
		Application application = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		Audio.setVolume(application);
		// Integer arithmetic: a maximum of 15 would give 15 * 80 / 100 = 12.
		assertEquals(max * 80 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		Audio.setVolume(application);
		// Already at the maximum, setVolume does not lower the volume.
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

}
