/*
 * Plays frame-by-frame drawable animations on an ImageView. The constructor maps any id starting
 * with "a" to one set and fills a table of follow-up animations. loadResource then finds each
 * animation's frames by resource name. play decodes one animation's frames and shows one every 100
 * ms, using a Timer and a Handler. At the end it plays the follow-up or stops. Each play cancels
 * the previous timer, so only one animation runs at a time.
 */
package com.selvoro.botv3.talkingangelina;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class FrameAnimation {
	
	public static final int FRAMEANIMATION_TALK = 1;
	public static final int FRAMEANIMATION_WAIT = 0;
	protected static final int ANIMATION_LOOP = 0;
	protected static final int ANIMATION_ONE_TIME = 1;
	
	private ImageView imageView;
	private ArrayList<ArrayList<Integer>> imagePool = new ArrayList<ArrayList<Integer>>();
	private BitmapFactory.Options bitmapFactoryOptions;
	private Timer timer;
	private Handler handler = new Handler();
	private Context context;
	
	// animation that follows each animation (null: stop at the end)
	private HashMap<Integer, Integer> animationNext = new HashMap<Integer, Integer>();
	
	private String contentId;
	
	
	FrameAnimation(ImageView imageView, String contentId) {
		this.imageView = imageView;
		contentId = contentId.startsWith("a") ? "a" : contentId; // all talk animation are a
		this.contentId = contentId;
		
		context = imageView.getContext();
		
		if (contentId.equals("a")) {

			// Animation 0 runs on to 13, then 14, then back to 0, so it repeats until another
			// play. Animations 1 to 11 and 15 to 18 end with 12, which has no follow-up and stops.
			animationNext.put(0, 13);
			animationNext.put(13, 14);
			animationNext.put(14, 0);
			
			animationNext.put(1, 12);
			animationNext.put(12, null);
			
			animationNext.put(2, 12);
			animationNext.put(3, 12);
			animationNext.put(4, 12);
			animationNext.put(5, 12);
			animationNext.put(6, 12);
			animationNext.put(7, 12);
			animationNext.put(8, 12);
			animationNext.put(9, 12);
			animationNext.put(10, 12);
			animationNext.put(11, 12);
			animationNext.put(15, 12);
			animationNext.put(16, 12);
			animationNext.put(17, 12);
			animationNext.put(18, 12);
		}
		
		bitmapFactoryOptions = new BitmapFactory.Options();
		// Keeps frames at their pixel size instead of scaling them to screen density.
		bitmapFactoryOptions.inScaled = false;
		
		loadResource();
	}


	private void loadResource() {
		String contentIdTemp;
		
		// In the "a" set, index i looks for frames named a<i>_<number>. Loading stops at the first
		// index with no frames, so indexes must run on from 0 without gaps.
		for (int i = 0; i < 999; i++) {
			
			if (contentId.equals("a")) {
				contentIdTemp = contentId + i;
			} else {
				contentIdTemp = contentId;
			}
			
			ArrayList<Integer> imagePoolChild = new ArrayList<Integer>();
			int frame = 1, digits = 0;
			
			while (frame < 999) {
				// find the number of digits used in the frame names
				if (digits == 0) {
					// The width of the frame number is found once, from frame 1. If "a3_01" exists
					// and "a3_1" does not, two digits are used for every later frame.
					for (digits = 1; digits < 4; digits++) {
						if (context.getResources().getIdentifier(contentIdTemp + "_" + String.format("%0" + digits + "d", frame), "drawable", context.getPackageName()) > 0) {
							break;
						}
					}
				}				
			
				int resourceId = context.getResources().getIdentifier(contentIdTemp + "_" + String.format("%0" + digits + "d", frame), "drawable", context.getPackageName());
				// The first missing frame ends this animation, so frame numbers must run from 1
				// without gaps.
				if (resourceId == 0) {
					break;
				}
				imagePoolChild.add(resourceId);
				frame++;
			}
			if (imagePoolChild.size() == 0) {
				return;
			}
			imagePool.add(i, imagePoolChild);			
		}
	}
	
	public void play(final int animationId) {
		if (imagePool.get(animationId).size() == 0) {
			return;
		}
		
		if (timer != null) {
			timer.cancel();
		}
		
		// All frames are decoded before playback starts, so memory grows with the animation's
		// length.
		final ArrayList<Bitmap> imagePoolAnimation = new ArrayList<Bitmap>(imagePool.get(animationId).size());
		
		for (int i: imagePool.get(animationId)) {
			imagePoolAnimation.add(BitmapFactory.decodeResource(context.getResources(), i, bitmapFactoryOptions));
		}
		
		final Runnable runnable = new Runnable() {
			private final int sizeAnimation = imagePoolAnimation.size();
			private int framePosition = 0;
				
			@Override
			public void run() {
				// -1 marks the run as finished, so ticks already queued after the last frame do
				// nothing.
				if (framePosition > -1) {
					imageView.setImageBitmap(imagePoolAnimation.get(framePosition));
					framePosition++;
					if (framePosition >= sizeAnimation) {
						framePosition = -1;
						// if not is the end
						if (animationNext.get(animationId) != null) {
							// play cancels this timer before starting the next one.
							play(animationNext.get(animationId));
						} else {
							stop();
						}
					}
				}
			}
		};
		
		timer = new Timer();
		// The first frame shows at once, then one every 100 ms, about ten frames per second.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the timer's thread. Posting to the Handler made at
				// construction moves each frame change onto that thread's looper.
				handler.post(runnable);
			}
		}, 0, 100);
	}
	
	protected void stop() {
		if (timer != null) {
			timer.cancel();
		}
	}

}
