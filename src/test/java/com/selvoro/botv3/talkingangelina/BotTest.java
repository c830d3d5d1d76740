package com.selvoro.botv3.talkingangelina;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import botserver.BotServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test against a fresh stub bot server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BotTest {

	protected BotServer server;

	@Before
	public void startServer() throws Exception {
		server = new BotServer("stubs/dialogue.json");
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper and the app's background work run until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens MainActivity as its launcher would and waits for the first question. */
	public static MainActivity openMain() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		waitFor(activity, "Hello");
		return activity;
	}

	/** Waits until the newest talk line starts with the text. */
	public static void waitFor(final Activity activity, final String talk) throws Exception {
		waitFor(() -> text(activity, R.id.TextViewMainTalk3).startsWith(talk));
	}

	/** Picks the main screen's answer i and waits for the bot's reply. */
	public static void pick(Activity activity, int i, String reply) throws Exception {
		answer(activity, i).performClick();
		waitFor(activity, reply);
	}

	/** The main screen's answer i, counted from 0. */
	public static TextView answer(Activity activity, int i) {
		return (TextView) ((ViewGroup) activity.findViewById(R.id.LinearLayoutMainAnswers)).getChildAt(i);
	}

}
