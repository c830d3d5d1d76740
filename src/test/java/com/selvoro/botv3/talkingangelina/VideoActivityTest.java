/*
 * Opens VideoActivity with a URL extra, then fires the VideoView's listeners by hand through
 * Robolectric's shadow, since no media really loads. Setup checks that the URI is set and a
 * loading dialog shows. The tests then check that a prepared player closes the dialog and plays,
 * an error closes the dialog but keeps the screen open, and completion finishes the screen.
 */
package com.selvoro.botv3.talkingangelina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	private static final String URL = "http://bot.example/hello.mp4";

	private VideoActivity activity;
	private ShadowVideoView video;
	private Dialog loading;

	@Before
	public void open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
				.putExtra(VideoActivity.EXTRA_URL, URL);
		activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		video = shadowOf((VideoView) activity.findViewById(R.id.VideoViewVideo));
		// The newest dialog after setup is the loading dialog that the activity opened.
		loading = ShadowDialog.getLatestDialog();
		assertEquals(URL, video.getVideoURIString());
		assertTrue(loading.isShowing());
	}

	@Test
	public void preparedClosesTheDialogAndPlays() throws Exception {
		// Registers the URL with the shadow player, with a 1000 ms duration and no preparation
		// delay, so prepare succeeds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(URL);
		player.prepare();
		video.getOnPreparedListener().onPrepared(player);
		assertFalse(loading.isShowing());
		// The prepared listener starts the player it is given.
		assertTrue(player.isPlaying());
	}

	@Test
	public void errorClosesTheDialog() {
		// onError returns false, and the screen stays open after an error.
		assertFalse(video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertFalse(loading.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void completionClosesTheScreen() {
		video.getOnCompletionListener().onCompletion(new MediaPlayer());
		// The end of the video finishes the screen.
		assertTrue(activity.isFinishing());
	}

}
