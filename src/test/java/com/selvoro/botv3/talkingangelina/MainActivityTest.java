package com.selvoro.botv3.talkingangelina;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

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
	}

}
