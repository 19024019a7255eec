/*
 * Robolectric tests of two simple screens. In the preference screen, clicking the first preference
 * opens its choice dialog, the second option is picked, and the stored value is read back from the
 * default shared preferences. The help screen must show the help_search string as the first child
 * of its scroll view.
 */
package com.android.bartender;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void sortOrderPreferenceStoresChoice() {
		BartenderPreferenceActivity activity = Robolectric.setupActivity(BartenderPreferenceActivity.class);
		ListPreference sort = (ListPreference) activity.findPreference("preferences_sort_type");
		assertEquals("Sorting order", sort.getTitle());
		assertEquals("[Title, Rating]", Arrays.toString(sort.getEntries()));
		// Position 0 of the preference screen's list is the sort preference. Clicking it opens its
		// list dialog, which ShadowAlertDialog then returns as the latest dialog.
		activity.getPreferenceScreen().onItemClick(null, null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, 1, 1);
		dialog.dismiss(); // what its posted dismiss does
		// Idling the main looper runs the work the dialog posted, so the choice is saved before it
		// is read back. Picking position 1 is expected to store "1".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("preferences_sort_type", null));
	}

	@Test
	public void helpShowsHelpText() {
		HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
		// The help screen's content view is a ScrollView whose first child holds the help text.
		TextView text = (TextView) ((ScrollView) shadowOf(activity).getContentView()).getChildAt(0);
		assertEquals(activity.getString(R.string.help_search), text.getText().toString());
	}
}
