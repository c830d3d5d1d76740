package com.selvoro.botv3.talkingangelina;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends BotTest {

	@Test
	public void showsTheFirstQuestionAndMovesOnWithTheAnswersParam() throws Exception {
		final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> text(activity, R.id.TextViewMainTalk3).startsWith("Hello"));
		assertEquals("I am fine, thanks", answer(activity, 0).getText().toString());
		assertEquals(View.VISIBLE, answer(activity, 1).getVisibility());
		assertEquals(View.GONE, answer(activity, 2).getVisibility());

		answer(activity, 0).performClick();
		waitFor(() -> text(activity, R.id.TextViewMainTalk3).startsWith("Glad"));
		assertEquals("I am fine, thanks", text(activity, R.id.TextViewMainTalk2));
		assertEquals("Rate you in the market", answer(activity, 2).getText().toString());
	}

	@Test
	public void withoutServerSaysNoConnectionAndAsksAgainWithTheSameParam() throws Exception {
		server.stop();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("Param", "&q=joke");
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		final String noConnection = activity.getString(R.string.bot_no_conn);
		waitFor(() -> text(activity, R.id.TextViewMainTalk3).equals(noConnection));
		assertEquals(activity.getString(R.string.bot_answer_tryagain), answer(activity, 0).getText().toString());
		assertEquals(View.GONE, answer(activity, 1).getVisibility());

		startServer();
		answer(activity, 0).performClick();
		waitFor(() -> text(activity, R.id.TextViewMainTalk3).startsWith("Why did the robot"));
	}

}
