/*
 * Drives MainActivity end to end in Robolectric against BotTest's stub server, whose dialogue file
 * supplies the texts the tests wait for. Tests read the talk lines, the answer views' text and
 * visibility, and the intents the activity starts through Robolectric shadows. Each pick waits for
 * the reply before the next step, so the order of steps follows the dialogue. Further tests cover
 * the path with no server, FrameAnimation on its own, special screens chained by forwarding a
 * result, the actions menu and the options volume.
 */
package com.selvoro.botv3.talkingangelina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends BotTest {

	@Test
	public void showsTheFirstQuestionAndMovesOnWithTheAnswersParam() throws Exception {
		MainActivity activity = openMain();
		assertEquals("I am fine, thanks", answer(activity, 0).getText().toString());
		// The answer slots stay in the layout; an unused slot is GONE rather than removed, so
		// index 2 exists but is hidden.
		assertEquals(View.VISIBLE, answer(activity, 1).getVisibility());
		assertEquals(View.GONE, answer(activity, 2).getVisibility());

		pick(activity, 0, "Glad");
		// The picked answer moves to the middle line, under the bot's reply.
		assertEquals("I am fine, thanks", text(activity, R.id.TextViewMainTalk2));
		assertEquals("Rate you in the market", answer(activity, 2).getText().toString());
	}

	@Test
	public void withoutServerSaysNoConnectionAndAsksAgainWithTheSameParam() throws Exception {
		// With the server stopped before the activity starts, the first request fails.
		server.stop();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("Param", "&q=joke");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitFor(activity, activity.getString(R.string.bot_no_conn));
		// The no-connection step offers a single try-again answer.
		assertEquals(activity.getString(R.string.bot_answer_tryagain), answer(activity, 0).getText().toString());
		assertEquals(View.GONE, answer(activity, 1).getVisibility());

		startServer();
		// The try-again answer keeps "&q=joke", so once the server is back the reply is the joke.
		pick(activity, 0, "Why did the robot");
	}

	@Test
	public void actionAnswersOpenTheirScreenOrLinkWithTheirValue() throws Exception {
		MainActivity activity = openMain();
		pick(activity, 0, "Glad");
		// From the "Glad" step, answers 0 to 3 are web, video, market and plain, and answer 0 of
		// each following reply leads back to "Glad".
		pick(activity, 0, "Did you like my page");
		// getNextStartedActivity takes the oldest queued intent off the queue, so each check sees
		// the intent of its own pick.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://bot.example/page.html", web.getStringExtra(WebBrowserActivity.EXTRA_URL));

		pick(activity, 0, "Glad");
		pick(activity, 1, "That was my video");
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://bot.example/hello.mp4", video.getStringExtra(VideoActivity.EXTRA_URL));

		pick(activity, 0, "Glad");
		pick(activity, 2, "Thank you for rating");
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.bot", market.getDataString());

		pick(activity, 0, "Glad");
		pick(activity, 3, "Why did the robot");
		// The plain answer starts nothing.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// without a store app the market answer still moves the bot on
		pick(activity, 0, "Glad");
		// From here Robolectric throws ActivityNotFoundException for intents that no activity
		// resolves, as on a phone with no store app; MainActivity's catch lets the reply still
		// arrive.
		shadowOf(activity.getApplication()).checkActivities(true);
		pick(activity, 2, "Thank you for rating");
	}

	@Test
	public void talkAnimationWithoutAFollowingOneStopsAtItsEnd() throws Exception {
		ImageView character = new ImageView(RuntimeEnvironment.getApplication());
		// Plays animation 12 on a bare view, without any activity.
		new FrameAnimation(character, "a").play(12);
		waitFor(() -> character.getDrawable() != null);
		// After the first frame the drawable is cleared. If the animation went on, a later frame
		// would set it again within the half second waited below.
		character.setImageDrawable(null);
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(character.getDrawable());
	}

	@Test
	public void specialScreensReturnSpecial2ToTheBot() throws Exception {
		MainActivity activity = openMain();
		pick(activity, 1, "Watch this");
		// Started for a result, so the intent is taken from the result queue and not the plain
		// one.
		Intent s1 = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(s1Activity.class.getName(), s1.getComponent().getClassName());

		final s1Activity special1 = Robolectric.buildActivity(s1Activity.class, s1).setup().get();
		waitFor(() -> ((ImageView) special1.findViewById(special1.getResources().getIdentifier(
				"ImageViewAnimationS1", "id", special1.getPackageName()))).getDrawable() != null);
		int sound = special1.getResources().getIdentifier("s1", "raw", special1.getPackageName());
		Field soundFX = s1Activity.class.getDeclaredField("soundFX");
		Field soundPool = SoundFX.class.getDeclaredField("soundPool");
		soundFX.setAccessible(true);
		soundPool.setAccessible(true);
		// Reaches s1Activity's soundFX field and its SoundPool by reflection, so both field names
		// must stay as they are.
		SoundPool pool = (SoundPool) soundPool.get(soundFX.get(special1));
		// The shadow pool reports a load only when told; this fires SoundFX's load listener, which
		// plays the sample.
		shadowOf(pool).notifyResourceLoaded(sound, true);
		assertTrue(shadowOf(pool).wasResourcePlayed(sound));

		special1.findViewById(special1.getResources().getIdentifier("ViewTouch1S1", "id",
				special1.getPackageName())).performClick();
		assertTrue(special1.isFinishing());
		Intent s2 = shadowOf(special1).getNextStartedActivity();
		// FLAG_ACTIVITY_FORWARD_RESULT is s2's only flag; it is what lets s2 answer MainActivity's
		// request.
		assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, s2.getFlags());

		s2Activity special2 = Robolectric.buildActivity(s2Activity.class, s2).setup().get();
		special2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(special2.isFinishing());
		// Back on s2 finishes it with RESULT_OK and the result intent that carries the param.
		assertEquals(Activity.RESULT_OK, shadowOf(special2).getResultCode());

		// s1's result was forwarded to s2, so s2's result reaches MainActivity
		shadowOf(activity).receiveResult(s1, Activity.RESULT_OK, shadowOf(special2).getResultIntent());
		// "Ta-da" is the bot's reply to the param s2 returned, passed on by onActivityResult.
		waitFor(activity, "Ta-da");
	}

	@Test
	public void botActionsMenuAsksTheBotWithTheActionsParam() throws Exception {
		MainActivity activity = openMain();
		View menu = activity.findViewById(R.id.LinearLayoutMainBot);
		View character = activity.findViewById(R.id.ImageViewMainAnimation);
		ViewGroup items = (ViewGroup) activity.findViewById(R.id.LinearLayoutMainBotActions);
		// The menu has three items, and the last one is Back.
		assertEquals(3, items.getChildCount());

		character.performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(activity.getString(R.string.all_back), ((TextView) items.getChildAt(2)).getText());
		// Back has no params, so it only closes the menu.
		items.getChildAt(2).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		character.performClick();
		// A tap on the menu's own container also closes it.
		menu.performClick();
		assertEquals(View.GONE, menu.getVisibility());

		character.performClick();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, menu.getVisibility());
		// The Back key closes the menu and is consumed: the activity does not finish and the talk
		// keeps "Hello".
		assertFalse(activity.isFinishing());
		assertTrue(text(activity, R.id.TextViewMainTalk3).startsWith("Hello"));

		character.performClick();
		items.getChildAt(1).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		waitFor(activity, "Look at me dance");
		// The item's text goes into the middle line, above the reply.
		assertEquals("Dance for me", text(activity, R.id.TextViewMainTalk2));
	}

	@Test
	public void withoutActionsTouchingTheCharacterShowsNothing() throws Exception {
		server.stop();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.ImageViewMainAnimation).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.LinearLayoutMainBot).getVisibility());
		// With the server stopped, no menu items were ever added, so touching the character shows
		// nothing.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.LinearLayoutMainBotActions)).getChildCount());
	}

	@Test
	public void volumeChosenInTheOptionsIsSetWhenTheScreenResumes() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(main.get()).clickMenuItem(R.id.MenuOptions);
		Intent options = shadowOf(main.get()).getNextStartedActivity();
		PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, options).setup().get();
		((ListPreference) preferences.findPreference("Volume")).setValue("6");

		// Pausing and resuming runs onResume, which applies the stored "6" through
		// Audio.setVolume.
		main.pause().resume();
		AudioManager audio = (AudioManager) main.get().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

}
