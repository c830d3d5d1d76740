package com.selvoro.botv3.talkingangelina;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays a screen's sound effect, the raw resource named after the screen (e.g. "s1"), as soon as
 * it is loaded.
 */
public class SoundFX {

	private SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	private int streamId;

	SoundFX(Context context, String screenId) {
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				streamId = soundPool.play(sampleId, 1, 1, 1, 0, 1);
			}
		});
		soundPool.load(context, context.getResources().getIdentifier(screenId, "raw",
				context.getPackageName()), 1);
	}

	public void stop() {
		soundPool.stop(streamId);
	}

	public void destroy() {
		soundPool.release();
	}

}
