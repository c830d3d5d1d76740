/*
 * Shows a screen whose layout, sounds, touch views, ad slot, back image and animation are all
 * found by resource names built from the class name, here "s1". Tapping any touch view or the back
 * image, or pressing Back, opens s2Activity with FLAG_ACTIVITY_FORWARD_RESULT and finishes this
 * screen. Any result s2Activity sets therefore reaches the activity that started this one. The
 * frame animation starts 50 ms after each resume and stops on pause.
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

public class s1Activity extends Activity {

	/**
	 * Static, so it is shared by all instances; it is always "s1".
	 */
	private static String activityId;
	/**
	 * Index i holds the view with id ViewTouch(i+1)S1.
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
			// Looks up ViewTouch1S1, ViewTouch2S1 and so on, up to 99.
			int viewTouchId = getResources().getIdentifier(
					"ViewTouch" + (i + 1) + activityId.toUpperCase(), "id",
					getPackageName());
			// getIdentifier returns 0 for a missing name, so the touch ids must be numbered
			// consecutively from 1.
			if (viewTouchId != 0) {
				// A final copy, so the listener can capture the 1-based number.
				final int touchId = (i + 1);
				viewTouch.add(findViewById(viewTouchId));

				// get(i) is the view just added, because the loop stops at the first gap and the
				// list size is therefore i+1.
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
				closeActivity("&sp=backImage");
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// start the animation shortly after the layout is shown
		timer = new Timer();
		// The TimerTask runs on the timer's thread, so the view work is posted to the Handler
		// created on the main thread.
		timer.schedule(new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						// A new FrameAnimation is built on each resume.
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
		// A null token removes every pending post, so a task that fired just before the pause
		// cannot start the animation afterwards.
		handler.removeCallbacksAndMessages(null);

		// Stays null until the first posted runnable has run.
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
		// Every touch view leads to the same screen change.
		closeActivity("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = false;
		// Back is consumed and routed through closeActivity instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity("&sp=backBtn");
			value = true;
		} else {
			value = super.onKeyDown(keyCode, event);
		}
		return value;
	}

	private void closeActivity(String param) {
		Intent intent = new Intent(this, s2Activity.class);
		// Hands this activity's result target to s2Activity, so that screen's setResult reaches
		// whoever started this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		finish();
	}

}
