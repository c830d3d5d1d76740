/*
 * Shows the second screen, laid out like s1Activity, with every resource found by a name built
 * from "s2". Touch views, the back image and the Back key all close it through closeActivity. That
 * sets RESULT_OK with a Param extra and finishes. Because s1Activity forwarded its result target,
 * the result goes to the activity that started s1Activity. The frame animation starts 50 ms after
 * each resume and stops on pause.
 */
package com.selvoro.botv3.talkingangelina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.marketing.Ad;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class s2Activity extends Activity {

	/**
	 * Static and shared by every instance; it is always "s2".
	 */
	private static String activityId;
	/**
	 * Index i holds ViewTouch(i+1)S2.
	 */
	private ArrayList<View> viewTouch = new ArrayList<View>();
	private FrameAnimation frameAnimation;
	private SoundFX soundFX;
	private Ad ad;
	private Handler handler = new Handler();
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// activityId
		activityId = getClass().getSimpleName().replaceAll("Activity", "");

		// layout
		setContentView(getResources().getIdentifier(activityId, "layout",
				getPackageName()));

		soundFX = new SoundFX(this, activityId);

		// viewTouch
		for (int i = 0; i < 99; i++) {
			// Tries ViewTouch1S2, ViewTouch2S2 and so on, up to 99, and stops at the first missing
			// name.
			int viewTouchId = getResources().getIdentifier(
					"ViewTouch" + (i + 1) + activityId.toUpperCase(), "id",
					getPackageName());
			// A result of 0 means no such id, which ends the scan.
			if (viewTouchId != 0) {
				final int touchId = (i + 1);
				viewTouch.add(findViewById(viewTouchId));

				// Index i is valid here, since the list holds exactly i+1 views after the add.
				viewTouch.get(i).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						touchAnimation(touchId);
					}
				});
			} else {
				// no more touch ids available
				break;
			}
		}

		// ad
		ad = new Ad(
				this,
				(LinearLayout) findViewById(getResources().getIdentifier(
						"LinearLayoutAd" + activityId.toUpperCase(), "id",
						getPackageName())));

		// imageViewBack
		ImageView imageViewBack = (ImageView) findViewById(getResources()
				.getIdentifier("ImageViewBack" + activityId.toUpperCase(),
						"id", getPackageName()));
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				closeActivity("&special=2");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// start the animation shortly after the layout is shown
		timer = new Timer();
		// The delay runs on a timer thread; the post moves the animation setup onto the main
		// thread.
		timer.schedule(new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						// A new FrameAnimation is built on each resume, using the
						// ImageViewAnimationS2 view.
						frameAnimation = new FrameAnimation((ImageView) findViewById(
								getResources().getIdentifier(
										"ImageViewAnimation"
												+ activityId.toUpperCase(),
										"id", getPackageName())), activityId);
						frameAnimation.play(0);
					}
				});
			}
		}, 50);

		ad.start();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// the animation is not started once paused; onResume starts it again
		timer.cancel();
		// Drops any runnable already posted but not yet run, so no animation starts after the
		// pause.
		handler.removeCallbacksAndMessages(null);

		// Null until the first delayed runnable has run.
		if (frameAnimation != null) {
			frameAnimation.stop();
		}
		ad.stop();

		if (soundFX != null) {
			soundFX.stop();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ad.destroy();
		if (soundFX != null) {
			soundFX.destroy();
		}

	}

	protected void touchAnimation(int id) {
		// Any touch view closes the screen with the same Param as the back image.
		closeActivity("&special=2");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = false;
		// Back is consumed, so the result is set before finishing instead of falling back to the
		// default cancelled result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity("&special=2");
			value = true;
		} else {
			value = super.onKeyDown(keyCode, event);
		}
		return value;
	}

	private void closeActivity(String param) {
		// Every close path delivers Param "&special=2" with RESULT_OK.
		setResult(Activity.RESULT_OK, new Intent().putExtra("Param", param));
		finish();
	}

}
