/*
 * Robolectric tests of the ingredient search screen, opened as the content intent of
 * BartenderActivity's "tab3" tab, with three drinks inserted before each test. The screen's list
 * works by position: row 0 opens the mode dialog, row 1 is the ingredient summary and opens the
 * selector, and drink titles start at row 3. Helpers open the selector, fill and confirm it, and
 * switch mode through row 0's dialog. They poll the main looper until the results, which arrive
 * asynchronously, are shown. Tests cover both matching modes, selected ingredients surviving a new
 * activity, suggestion, removal and cancel in the selector, and back being held while updates
 * install.
 */
package com.android.bartender;

import static com.android.bartender.TestSupport.await;
import static com.android.bartender.TestSupport.insertDrink;
import static com.android.bartender.TestSupport.prefs;
import static com.android.bartender.TestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	/**
	 * Uri of the Daiquiri row. Its last path segment is passed as the clicked row's id.
	 */
	private Uri rumLime;

	@Before
	public void setUp() {
		// Only Daiquiri has both Rum and Lime, Rum Neat has only Rum and Gin Neat only Gin. So Rum
		// plus Lime gives one drink when all ingredients must be present and two when drinks must
		// be makeable from them.
		rumLime = insertDrink("Daiquiri", 1, "Rum", "2 oz", "Lime", "1 oz");
		insertDrink("Rum Neat", 1, "Rum", "2 oz");
		insertDrink("Gin Neat", 1, "Gin", "2 oz");
	}

	private ActivityController<SearchActivity> search() throws Exception {
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, tab("tab3")).setup();
		// The summary row is filled in asynchronously, so the controller is returned only once
		// that row has text. await fails the test if it never does.
		await(() -> !ingredients(controller.get()).isEmpty());
		return controller;
	}

	private ListView list(SearchActivity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	private String ingredients(SearchActivity activity) {
		// Row 1 is the ingredient summary, a TextView such as "Lime, Rum" or "(No ingredients)".
		return ((TextView) list(activity).getAdapter().getView(1, null, null)).getText().toString();
	}

	private String titles(SearchActivity activity) {
		ListView list = list(activity);
		StringBuilder out = new StringBuilder();
		// Drink rows begin at position 3, so earlier rows are skipped. Titles are joined with
		// commas, and no listed drink gives an empty string.
		for (int i = 3; i < list.getCount(); i++)
			out.append(i == 3 ? "" : ",").append(((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.text)).getText());
		return out.toString();
	}

	private LinearLayout openSelector(SearchActivity activity) {
		// Clicking row 1 opens the selector dialog. Its ingredients_edit layout holds one row per
		// product.
		list(activity).performItemClick(null, 1, 0);
		return (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()
				.findViewById(R.id.ingredients_edit);
	}

	private AutoCompleteTextView row(LinearLayout rows, int i) {
		return (AutoCompleteTextView) rows.getChildAt(i).findViewById(R.id.ingredient_product);
	}

	/** Fills the selector's rows with the given products and presses OK. */
	private void choose(SearchActivity activity, String... products) throws Exception {
		LinearLayout rows = openSelector(activity);
		View add = ((View) rows.getParent()).findViewById(R.id.add_ingredient);
		for (int i = 0; i < products.length; i++) {
			// The dialog can have fewer rows than products, so the add button appends a row before
			// an index past the last one is filled.
			if (i >= rows.getChildCount())
				add.performClick();
			row(rows, i).setText(products[i]);
		}
		((View) rows.getParent()).findViewById(R.id.button_ok).performClick();
		// The summary lists products sorted, so the expected text is a sorted copy joined by ", ".
		// For example, Rum and Lime wait for "Lime, Rum". The copy leaves the caller's array in
		// its given order.
		String[] sorted = products.clone();
		Arrays.sort(sorted);
		await(() -> ingredients(activity).equals(String.join(", ", sorted)));
	}

	private void mode(SearchActivity activity, int mode) throws Exception {
		// Row 0 opens the mode dialog. Going by the texts the tests assert, item 0 lists drinks
		// containing all ingredients and item 1 lists drinks makeable from them.
		list(activity).performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, mode, mode);
		shadowOf(Looper.getMainLooper()).idle();
		// The sleep gives work started by the mode change time to post back, and the second idle
		// runs what it posted before the caller reads the list.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String empty(SearchActivity activity) {
		TextView empty = (TextView) activity.findViewById(R.id.empty_text);
		// Gives "" when the empty view is hidden, so a startsWith check passes only when the
		// message is actually shown.
		return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : "";
	}

	@Test
	public void searchesByIngredientsInBothModes() throws Exception {
		ActivityController<SearchActivity> controller = search();
		SearchActivity activity = controller.get();
		assertEquals("Drinks containing all listed ingredients",
				((TextView) list(activity).getAdapter().getView(0, null, null)).getText().toString());
		assertEquals("(No ingredients)", ingredients(activity));
		assertEquals("Daiquiri,Gin Neat,Rum Neat", titles(activity));
		choose(activity, "Rum", "Lime");
		assertEquals("Daiquiri", titles(activity));
		// In mode 1 the summary starts with no ingredients, so Rum and Lime are chosen again
		// before its results are checked.
		mode(activity, 1);
		assertEquals("(No ingredients)", ingredients(activity));
		assertTrue(empty(activity).startsWith("No drinks can be made from the given ingredients."));
		choose(activity, "Rum", "Lime");
		assertEquals("Daiquiri,Rum Neat", titles(activity));
		// Row 3 is the first title, and the id passed is Daiquiri's row id, which becomes the
		// started intent's data.
		list(activity).performItemClick(null, 3, Long.parseLong(rumLime.getLastPathSegment()));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewDrinkActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(rumLime, view.getData());
		// After pausing, a new activity is expected to show the ingredients chosen before the
		// pause.
		controller.pause();
		SearchActivity again = search().get();
		assertEquals("Lime, Rum", ingredients(again));
		mode(again, 0);
		assertEquals("Lime, Rum", ingredients(again));
		assertEquals("Daiquiri", titles(again));
	}

	@Test
	public void selectorSuggestsRemovesAndCancels() throws Exception {
		SearchActivity activity = search().get();
		choose(activity, "Gin", "Rum");
		// No drink has both Gin and Rum, so mode 0 lists nothing and shows its empty message.
		assertEquals("", titles(activity));
		assertTrue(empty(activity).startsWith("No drinks contain all listed ingredients."));
		LinearLayout rows = openSelector(activity);
		// The selector reopens with the two saved products as its rows.
		assertEquals(2, rows.getChildCount());
		AutoCompleteTextView gin = row(rows, 0);
		// Focus and typing "li" start the auto-complete filtering, which is awaited because it
		// finishes later. Among the inserted products only Lime matches.
		gin.requestFocus();
		gin.setText("li");
		await(() -> gin.getAdapter().getCount() == 1);
		assertEquals("Lime", ((TextView) gin.getAdapter().getView(0, null, rows)).getText().toString());
		// Removing row 0 drops its product (Gin, now edited to "li"), so pressing OK leaves only
		// Rum.
		rows.getChildAt(0).findViewById(R.id.ingredient_remove).performClick();
		((View) rows.getParent()).findViewById(R.id.button_ok).performClick();
		await(() -> ingredients(activity).equals("Rum"));
		assertEquals("Daiquiri,Rum Neat", titles(activity));
		rows = openSelector(activity);
		// Cancel must discard this edit. The sleep and idle give any pending update the chance to
		// run before the summary is checked.
		row(rows, 0).setText("Gin");
		((View) rows.getParent()).findViewById(R.id.button_cancel).performClick();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Rum", ingredients(activity));
	}

	@Test
	public void backWhileInstallingStays() throws Exception {
		SearchActivity activity = search().get();
		// With isInstalling set to 1 in the default preferences, back is expected to show a toast
		// and keep the activity open.
		prefs().edit().putInt("isInstalling", 1).commit();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please wait for updates to finish installing."));
	}
}
