/*
 * A manual runner that asserts nothing. It launches MainActivity with the package's launch intent
 * against the stub server and prints the actions menu. Then, for each step, it clicks an answer or
 * a menu item and prints the talk lines, the shown answers and any started activities. It stops at
 * the first step whose choice is missing or hidden.
 */
package com.selvoro.botv3.talkingangelina;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric against the stub bot server, as the README tells; kept out of the
 * test run by its name. -Danswers=2,1 taps those answers (counted from 1) in turn; "m2" touches
 * the character and picks the bot actions menu's item 2.
 */
public class Start extends BotTest {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ViewGroup menu = (ViewGroup) activity.findViewById(R.id.LinearLayoutMainBotActions);
		System.out.println("--- bot actions menu");
		for (int i = 0; i < menu.getChildCount(); i++) {
			System.out.println("m" + (i + 1) + ". " + ((TextView) menu.getChildAt(i)).getText());
		}
		show(activity, "");
		// With no property, "" splits into one empty step, which is skipped, so only the first
		// screen is printed.
		for (String step : System.getProperty("answers", "").split(",")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			TextView choice;
			if (step.startsWith("m")) {
				// The tap opens the menu first, so the chosen item is shown by the isShown check
				// below.
				activity.findViewById(R.id.ImageViewMainAnimation).performClick();
				// Steps count from 1. "m0" or a number past the end makes getChildAt return null,
				// and a step that is not a number throws NumberFormatException.
				choice = (TextView) menu.getChildAt(Integer.parseInt(step.substring(1)) - 1);
			} else {
				choice = answer(activity, Integer.parseInt(step) - 1);
			}
			if (choice == null || !choice.isShown()) {
				System.out.println("no choice " + step);
				return;
			}
			System.out.println("> " + choice.getText());
			choice.performClick();
			// The last menu item is Back, which sends nothing, so there is no reply to wait for.
			if (choice != menu.getChildAt(menu.getChildCount() - 1)) {
				show(activity, choice.getText().toString());
			}
		}
	}

	/**
	 * The reply has arrived once the middle line equals what was said, the newest line differs
	 * from it and answer 0 is shown. For the first screen, said is "", which matches the
	 * still-empty middle line.
	 */
	private static void show(final MainActivity activity, final String said) throws Exception {
		// the bot's reply follows what was said
		waitFor(() -> text(activity, R.id.TextViewMainTalk2).equals(said)
				&& !text(activity, R.id.TextViewMainTalk3).equals(said) && answer(activity, 0).isShown());
		System.out.println("--- talk");
		System.out.println(text(activity, R.id.TextViewMainTalk1));
		System.out.println(text(activity, R.id.TextViewMainTalk2));
		System.out.println(text(activity, R.id.TextViewMainTalk3));
		System.out.println("--- answers");
		// Prints at most four answers and stops at the first hidden one.
		for (int i = 0; i < 4 && answer(activity, i).isShown(); i++) {
			System.out.println((i + 1) + ". " + answer(activity, i).getText());
		}
		// Empties the started-activity queue, so each opened intent is printed once.
		for (Intent opened; (opened = shadowOf(activity).getNextStartedActivity()) != null;) {
			System.out.println("--- opened " + opened.toUri(0));
		}
	}

}
