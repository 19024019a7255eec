/*
 * Builds the settings screen in code as a single list preference that stores the chosen sort order
 * under a shared-preference key.
 */
package com.android.bartender;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * Displays the preferences screen for Bartender.
 */
public class BartenderPreferenceActivity extends PreferenceActivity {

	static final String KEY_SORT_TYPE = "preferences_sort_type";
	/**
	 * Holds the id of the last announcement the user chose to download. BartenderActivity compares
	 * it with each new alert id and writes it.
	 */
	static final String KEY_ALERT_ID = "preferences_alert_id";
	
	/**
	 * These are strings because a ListPreference stores the selected entry value as a string, and
	 * they must match the entries in the sort values array.
	 */
	static final String SORT_BY_TITLE = "0";
	static final String SORT_BY_RATING = "1";
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setPreferenceScreen(createPreferenceHierarchy());
	}

	/**
	 * Creates and returns a preference screen
	 *
	 * @return the preference screen
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		
	    ListPreference listPreference = new ListPreference(this);
	    listPreference.setKey(KEY_SORT_TYPE);
	    // Until the user picks an option, sorting defaults to title.
	    listPreference.setDefaultValue(SORT_BY_TITLE);
	    listPreference.setEntries(R.array.preferences_sort_labels);
	    listPreference.setEntryValues(R.array.preferences_sort_values);
	    listPreference.setDialogTitle("Sorting order");
	    listPreference.setTitle("Sorting order");
	    listPreference.setSummary("Select to choose the preferred sorting algorithm");
	    	    
	    root.addPreference(listPreference);
	    
		return root;
	}
}
