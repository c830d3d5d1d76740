package com.selvoro.botv3.talkingangelina;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.marketing.Ad;

/**
 * Shows the page from EXTRA_URL in a WebView; every link stays inside it except YouTube links.
 */
public class WebBrowserActivity extends Activity {

	public static String EXTRA_URL = "Url";

	private WebView webView;
	private Ad ad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_browser);

		ImageView imageViewBack = (ImageView) findViewById(R.id.ImageViewWebBrowserBack);

		// webview
		webView = (WebView) findViewById(R.id.WebViewWebBrowser);
		webView.setBackgroundColor(Color.WHITE);
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
        // Build.VERSION.SDK is a string, hence the parse. setPluginState exists from API level 8
        // and older levels only offer setPluginsEnabled, so the newer call lives in ApiLevel8.
        if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
            ApiLevel8.setPlugins(webView);
        } else {
    		webView.getSettings().setPluginsEnabled(true);
        }
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setDownloadListener(new MyDownloadListener());

		// call url on the UI thread, where every WebView call must be made
		runOnUiThread(new Runnable() {
			public void run() {
				// url
				String url = getIntent().getStringExtra(EXTRA_URL);
				webView.loadUrl(url);
			}
		});

		// back button
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		// ad
		ad = new Ad(this,
				(LinearLayout) findViewById(R.id.LinearLayoutWebBrowserAd));

	}

	@Override
	protected void onStart() {
		super.onStart();
		ad.start();

	}

	@Override
	protected void onStop() {
		super.onStop();
		ad.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ad.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = false;
		// The back key walks the page history first and leaves the activity only when there is
		// none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			value = true;
		} else {
			value = super.onKeyDown(keyCode, event);
		}
		return value;
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("vnd.youtube")) {
				// youtube links are handed to an external app, when one is installed
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				} catch (ActivityNotFoundException err) {
				}
			} else {
				view.loadUrl(url);
			}
			return true;
		}

	}

	public class MyDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not saved here; the file URL goes to whichever app handles its MIME
			// type, if any.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), mimetype);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException err) {
			}
		}

	}

	/**
	 * Reached only on API level 8 and above.
	 */
	public static class ApiLevel8 {

		public static WebView setPlugins(WebView v) {
			v.getSettings().setPluginState(WebSettings.PluginState.ON);
			return v;
		}

	}
}
