/*
 * Shows the settings from R.xml.preferences, with an up arrow in the action bar that closes the
 * screen.
 */
package com.talvenor.contrack.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.talvenor.contrack.R;

/**
 * The settings screen over res/xml/preferences.xml, with the support action bar of
 * DelegatePreferenceActivity.
 */
public class PreferencesActivity extends DelegatePreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow finishes this screen instead of navigating to a parent, so back and up both
		// return to the caller.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
