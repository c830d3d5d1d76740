/*
 * Plays the video at the URL passed in EXTRA_URL with media controls. A cancellable loading dialog
 * is shown until the player is prepared or fails, and the activity finishes when playback
 * completes. An ad in its own layout is started and stopped along with the activity's visibility.
 */
package com.selvoro.botv3.talkingangelina;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selvoro.marketing.Ad;

public class VideoActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {

	public static final String EXTRA_URL = "Url";

	private Ad ad;
	private ProgressDialog dialogLoading;
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		videoView = (VideoView) findViewById(R.id.VideoViewVideo);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		// The caller must put the URL under EXTRA_URL.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_URL)));

		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);

		// ad
		ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutVideoAd));
		// The last argument makes the dialog cancellable, so Back can close it while loading goes
		// on.
		dialogLoading = ProgressDialog.show(this, "",
				"Loading. Please wait...", false, true);

	}

	@Override
	protected void onStart() {
		super.onStart();
		videoView.start();
		ad.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		videoView.pause();
		ad.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closed here too when the screen goes before the video is prepared
		dialogLoading.dismiss();
		videoView.stopPlayback();
		ad.destroy();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		dialogLoading.cancel();
		// Playback also starts here, since the start() call in onStart may come before the video
		// is prepared.
		mp.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		dialogLoading.cancel();
		// Returning false tells MediaPlayer the error is unhandled, so onCompletion follows and
		// the activity finishes.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

}
