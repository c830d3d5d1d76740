/*
 * Tests WebBrowserActivity through Robolectric's ShadowWebView, extended so that loadUrl also
 * records the thread that calls it. Setup opens the screen with a URL extra and idles the looper
 * until that URL has loaded. The tests check that Back walks the history before closing and that
 * the back image closes the screen. They also check that ordinary links stay in the view, while
 * vnd.youtube links and downloads go out as ACTION_VIEW intents, and that links no app opens leave
 * the screen open.
 */
package com.selvoro.botv3.talkingangelina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The Config line installs ShadowThreadWebView in place of the default WebView shadow for every
 * test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebBrowserActivityTest.ShadowThreadWebView.class)
public class WebBrowserActivityTest {

	/** Notes the thread that loads a url. */
	@Implements(WebView.class)
	public static class ShadowThreadWebView extends ShadowWebView {
		/**
		 * Static, so a test can read it without the shadow instance; it holds the thread of the
		 * latest loadUrl.
		 */
		static Thread loadThread;

		@Implementation
		protected void loadUrl(String url) {
			loadThread = Thread.currentThread();
			// super keeps the last-loaded URL that setup waits for.
			super.loadUrl(url);
		}
	}

	private WebBrowserActivity activity;
	private ShadowWebView webView;

	@Before
	public void open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class)
				.putExtra(WebBrowserActivity.EXTRA_URL, "http://bot.example/page.html");
		activity = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
		webView = shadowOf((WebView) activity.findViewById(R.id.WebViewWebBrowser));
		// The load may come after setup returns; waitFor idles the main looper until it has run.
		BotTest.waitFor(() -> "http://bot.example/page.html".equals(webView.getLastLoadedUrl()));
	}

	private void back() {
		// Both the down and the up event are sent, so the key reaches the activity whether it acts
		// on one or the other.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backKeyWalksTheHistoryThenCloses() {
		webView.setCanGoBack(true);
		back();
		// With history, Back calls goBack once and the screen stays open.
		assertEquals(1, webView.getGoBackInvocations());
		assertFalse(activity.isFinishing());

		webView.setCanGoBack(false);
		back();
		// The count stays at 1: without history, Back does not go back but finishes the screen.
		assertEquals(1, webView.getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadsTheUrlOnTheMainThread() {
		// The URL must be loaded on the main looper's thread.
		assertSame(Looper.getMainLooper().getThread(), ShadowThreadWebView.loadThread);
	}

	@Test
	public void backImageCloses() {
		activity.findViewById(R.id.ImageViewWebBrowserBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void youtubeLinksAndDownloadsGoToAnotherApp() {
		WebView view = (WebView) activity.findViewById(R.id.WebViewWebBrowser);
		webView.getWebViewClient().shouldOverrideUrlLoading(view, "http://bot.example/next.html");
		// An ordinary http link loads in the same view and starts no activity.
		assertEquals("http://bot.example/next.html", webView.getLastLoadedUrl());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		webView.getWebViewClient().shouldOverrideUrlLoading(view, "vnd.youtube:abc");
		Intent youtube = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, youtube.getAction());
		// A vnd.youtube link goes out as ACTION_VIEW with the link as its data.
		assertEquals("vnd.youtube:abc", youtube.getDataString());

		webView.getDownloadListener().onDownloadStart("http://bot.example/a.pdf", "", "", "application/pdf", 1);
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://bot.example/a.pdf", download.getDataString());
		// A download goes out with its URL as data and its MIME type as the intent type.
		assertEquals("application/pdf", download.getType());
	}

	@Test
	public void linksThatNoAppOpensLeaveTheScreenOpen() {
		// Robolectric now throws ActivityNotFoundException for intents that no activity resolves;
		// the screen must stay open after both calls.
		shadowOf(activity.getApplication()).checkActivities(true);
		WebView view = (WebView) activity.findViewById(R.id.WebViewWebBrowser);
		webView.getWebViewClient().shouldOverrideUrlLoading(view, "vnd.youtube:abc");
		webView.getDownloadListener().onDownloadStart("http://bot.example/a.pdf", "", "", "application/pdf", 1);
		assertFalse(activity.isFinishing());
	}

}
