package com.selvoro.botv3.talkingangelina;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric against the stub bot server, as the README tells; kept out of the
 * test run by its name. -Danswers=2,1 taps those answers (counted from 1) in turn.
 */
public class Start extends BotTest {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		show(activity, "");
		for (String number : System.getProperty("answers", "").split(",")) {
			if (!number.trim().isEmpty()) {
				final TextView answer = answer(activity, Integer.parseInt(number.trim()) - 1);
				if (answer.getVisibility() != View.VISIBLE) {
					System.out.println("no answer " + number);
					return;
				}
				System.out.println("> " + answer.getText());
				answer.performClick();
				show(activity, answer.getText().toString());
			}
		}
	}

	private static void show(final MainActivity activity, final String said) throws Exception {
		// the bot's reply follows what was said
		waitFor(() -> text(activity, R.id.TextViewMainTalk2).equals(said)
				&& !text(activity, R.id.TextViewMainTalk3).equals(said) && answer(activity, 0).getVisibility() == View.VISIBLE);
		System.out.println("--- talk");
		System.out.println(text(activity, R.id.TextViewMainTalk1));
		System.out.println(text(activity, R.id.TextViewMainTalk2));
		System.out.println(text(activity, R.id.TextViewMainTalk3));
		System.out.println("--- answers");
		for (int i = 0; i < 4 && answer(activity, i).getVisibility() == View.VISIBLE; i++) {
			System.out.println((i + 1) + ". " + answer(activity, i).getText());
		}
		for (Intent opened; (opened = shadowOf(activity).getNextStartedActivity()) != null;) {
			System.out.println("--- opened " + opened.toUri(0));
		}
	}

}
