/*
 * Resolves the app's language and a user id into public static fields, as a side effect of
 * construction. The constructor reads both from the package's default-named shared preferences and
 * narrows the language to German or English. When no id is stored, it requests one from a remote
 * service over HTTP. A non-empty reply is saved together with the language and starts
 * AlarmManagerService. An empty reply saves nothing, so the next construction tries again.
 */
package com.selvoro.botv3.talkingangelina;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class UserInfo {

	private static final String DEFAULT_LANGUAGE = "en";
	private static final String PREFERENCES_USER_LANGUAGE = "UserLanguage";
	private static final String PREFERENCES_USER_ID = "UserID";

	/**
	 * Overwritten by every construction, so it reflects the most recent read of the preferences.
	 */
	public static String language = DEFAULT_LANGUAGE;
	public static String id = "";

	private Context context;

	/**
	 * Set Userinfo to provide userid and language.
	 * 
	 * @param context
	 */
	UserInfo(Context context) {

		// context
		this.context = context;

		// shared preferences
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				context.getPackageName() + "_preferences",
				Context.MODE_PRIVATE);

		// A stored language wins; before the first successful registration the device locale's
		// language code is used instead.
		language = sharedPreferences.getString(PREFERENCES_USER_LANGUAGE,
				Locale.getDefault().getLanguage());

		// only German is kept, every other language falls back to the default
		if (!language.equals(Locale.GERMAN.getLanguage())) {
			language = DEFAULT_LANGUAGE;
		}

		id = sharedPreferences.getString(PREFERENCES_USER_ID, "");

		// An empty string stands for no id yet.
		if (id.equals("")) {

			// Runs on the constructing thread; createValue yields "" on any failure.
			id = createValue();
			// insert userLanguage to preferences
			if (!id.equals("")) {

				SharedPreferences.Editor editor = sharedPreferences.edit();
				// The language is only written together with a new id.
				editor.putString(PREFERENCES_USER_LANGUAGE, language);
				editor.putString(PREFERENCES_USER_ID, id);
				editor.commit();

				// Only reached after a fresh id has been saved.
				context.startService(new Intent(context,
						AlarmManagerService.class));

			}

		}
	}

	private String createValue() {

		try {

			URL url = new URL("http://service.example/android/bot/v3_createuser.pl?"
					+ "la="
					+ URLEncoder.encode(language)
					+ "&browser="
					+ URLEncoder.encode(new WebView(context).getSettings().getUserAgentString())
					+ "&appvers="
					+ URLEncoder.encode(context
							.getString(R.string.app_version)));

			URLConnection conn = url.openConnection();
			// A 3-second limit applies to connecting only; no read timeout is set.
			conn.setConnectTimeout(3000);
			conn.setUseCaches(false);
			conn.connect();

			InputStream is = conn.getInputStream();

			BufferedInputStream bis = new BufferedInputStream(is);

			ByteArrayBuffer baf = new ByteArrayBuffer(50);

			int current;

			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			bis.close();
			is.close();

			// The whole response body, decoded with the platform charset, becomes the id as is.
			return new String(baf.toByteArray());

		} catch (MalformedURLException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		}
		// Every caught exception ends here, which the constructor treats as no id.
		return "";
	}

}
