package com.selvoro.botv3.talkingangelina;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Options screen; its values land in the default preferences file that Audio reads.
 */
public class PreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

}
