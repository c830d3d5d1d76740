/*
 * Stand-in for the maker's ad service, which is not rebuilt here: it shows no ads and only lets
 * the screens that create it run.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.widget.LinearLayout;

public class Ad {

	public Ad(Activity activity, LinearLayout linearLayout) {
	}

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}

}
