/*
 * Runs a panel of answer buttons, one for each child TextView of the layout. setValues fills and
 * shows the first buttons, hides the rest and fades the panel in. A click fades the chosen button
 * and the panel out. When the panel fade ends, all buttons are hidden and the listener gets the
 * index and the text.
 */
package com.selvoro.botv3.talkingangelina;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Answers {

	public interface OnSelectedItemListener {
		void onSelectedItem(int itemId, String itemValue);
	}
	
	
	private ArrayList<TextView> textView = new ArrayList<TextView>(4);
	private LinearLayout linearLayout;
	private OnSelectedItemListener onSelectedItemListener;
	/**
	 * Index 0 fades the panel in, 1 fades it out, 2 fades out the chosen item.
	 */
	private Animation[] animations = new Animation[3];
	
	
	Answers(LinearLayout linearLayout) {
		// defined elements
		this.linearLayout = linearLayout; 
		// Every child must be a TextView, since each one is cast without a check.
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			// A final copy for each pass lets each click handler report its own position.
			final int index = i;
			textView.add((TextView)linearLayout.getChildAt(i));
			textView.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedItem(index);
				}
			});
		}
		
		// animation to use
		animations[0] = AnimationUtils.loadAnimation(linearLayout.getContext(), R.anim.answers_fade_in);
		animations[1] = AnimationUtils.loadAnimation(linearLayout.getContext(), R.anim.answers_fade_out);
		animations[2] = AnimationUtils.loadAnimation(linearLayout.getContext(), R.anim.answers_item_fade_out);
	}
	
	
	public void setValues(ArrayList<String> answers) {
		// With three buttons and two answers, buttons 0 and 1 get text and show, and button 2 goes
		// GONE.
		for (int i = 0; i < textView.size(); i++) {
			if (i < answers.size()) {
				textView.get(i).setText(answers.get(i));				
				textView.get(i).setVisibility(View.VISIBLE);
			} else {
				textView.get(i).setVisibility(View.GONE);
			}
		}
		linearLayout.startAnimation(animations[0]);
	}
	
	public void disableItems() {
		for (TextView view : textView) {
			view.setVisibility(View.GONE);
		}
	}
	
	private void selectedItem(final int itemId) {
		textView.get(itemId).startAnimation(animations[2]);
		linearLayout.startAnimation(animations[1]);
		// The listener on the panel fade-out makes the callback wait until the panel has vanished.
		animations[1].setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				disableItems();
				// setOnSelectedItem must be called before any click, since the listener is used
				// here without a null check.
				onSelectedItemListener.onSelectedItem(itemId, (String)textView.get(itemId).getText());
			}
		});
	}
	
	public void setOnSelectedItem(OnSelectedItemListener onSelectedItem) {
		this.onSelectedItemListener = onSelectedItem;
	}
	
}
