package com.android.bartender;

import android.app.Activity;
import android.os.Bundle;

/**
 * Displays the help text for Bartender.
 */
public class HelpActivity extends Activity {
	/**
	 * Plain help screen with no state of its own.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All help content comes from the help_activity layout; nothing is filled in from code.
		setContentView(R.layout.help_activity);
	}
}
