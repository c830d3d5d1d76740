/*
 * Checks UserInfo's constructor against the stub server. A stored UserID is reused with no request
 * and no service start. A first run registers one new id, stores it and starts
 * AlarmManagerService. Only German is kept as the language, and anything else becomes "en".
 */
package com.selvoro.botv3.talkingangelina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UserInfoTest extends BotTest {

	private final Application application = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = application.getSharedPreferences(
			application.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	/**
	 * Locale.setDefault changes the whole JVM, so the default is saved here and restored after
	 * each test.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void aStoredIdIsReusedWithoutARequest() {
		preferences.edit().putString("UserID", "known").commit();
		new UserInfo(application);
		assertEquals("known", UserInfo.id);
		// server.queries stays empty, so no request was made.
		assertTrue(server.queries.isEmpty());
		assertNull(shadowOf(application).getNextStartedService());
	}

	@Test
	public void aNewIdIsStoredAndStartsTheAlarm() {
		new UserInfo(application);
		// server.users is keyed by user id and holds exactly one registration.
		assertEquals(1, server.users.size());
		assertTrue(server.users.containsKey(UserInfo.id));
		assertEquals(UserInfo.id, preferences.getString("UserID", ""));
		assertEquals(AlarmManagerService.class.getName(),
				shadowOf(application).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void onlyGermanIsKeptAsLanguage() {
		Locale.setDefault(Locale.FRENCH);
		new UserInfo(application);
		assertEquals("en", UserInfo.language);
		// The registration sends the language first, as "la=en&".
		assertTrue(server.users.get(UserInfo.id).startsWith("la=en&"));

		Locale.setDefault(Locale.GERMAN);
		// Clearing the preferences makes the next UserInfo act as a first start, so it stores the
		// new language.
		preferences.edit().clear().commit();
		new UserInfo(application);
		assertEquals("de", UserInfo.language);
		assertEquals("de", preferences.getString("UserLanguage", ""));
	}

}
