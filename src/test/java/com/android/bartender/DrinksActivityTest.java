/*
 * Exercises DrinksActivity against a local drinks service supplied by the stand rule. The tests
 * cover first-run catalogue install, offered updates and their install, error bars that retry,
 * public rating refresh, sorting, filtering, favorites, and the back key during an install. Much
 * of the work runs off the main thread, so tests poll with await on preferences such as
 * hasInitialized or on the new_drinks bar text, then repopulate the list before reading rows.
 * publish queues drink XML that the activity later reports as updates, and stopping the service
 * then starting a new one on the same port simulates an outage.
 */
package com.android.bartender;

import static com.android.bartender.TestSupport.await;
import static com.android.bartender.TestSupport.column;
import static com.android.bartender.TestSupport.prefs;
import static com.android.bartender.TestSupport.startService;
import static com.android.bartender.TestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrinksActivityTest {
	/**
	 * A complete drink record in the service's XML form with drink_code 6, which the five-drink
	 * catalogue does not use. Its time of 200 is above the 120 recorded after first run.
	 */
	private static final String SCREWDRIVER = "<drink time='200' votes='0'><drink_code>6</drink_code>"
			+ "<title>Screwdriver</title><glass>6</glass><instructions>Stir.</instructions><rating>0</rating>"
			+ "<ingredient><product>Vodka</product><quantity>2 oz</quantity></ingredient></drink>";

	/**
	 * Provides the local drinks service each test talks to. Tests that restart it assign the new
	 * instance back to stand.service.
	 */
	@Rule
	public final TestSupport.Service stand = new TestSupport.Service();

	/**
	 * populateItems makes the ListView create its child rows, which Robolectric does not lay out
	 * on its own. Without it, getChildCount would be 0 and titles() would return an empty string.
	 */
	private DrinksActivity browse(Intent intent) {
		DrinksActivity activity = Robolectric.buildActivity(DrinksActivity.class, intent).setup().get();
		shadowOf(activity.getListView()).populateItems();
		return activity;
	}

	/**
	 * Opens the Browse tab and blocks until the first-run install sets hasInitialized to 1. It
	 * then repopulates, because rows built before the install finished are stale.
	 */
	private DrinksActivity install() throws Exception {
		DrinksActivity activity = browse(tab("tab1"));
		await(() -> prefs().getInt("hasInitialized", 0) == 1);
		shadowOf(activity.getListView()).populateItems();
		return activity;
	}

	/**
	 * Joins the text view of each populated child row with commas, for example "Mojito,Daiquiri"
	 * for two rows. It reads only rows created as children, not the adapter's full count.
	 */
	private String titles(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			out.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText());
		return out.toString();
	}

	private TextView bar(DrinksActivity activity) {
		return (TextView) activity.findViewById(R.id.new_drinks_text);
	}

	@Test
	public void firstRunInstallsCatalogue() throws Exception {
		DrinksActivity activity = browse(tab("tab1"));
		// Dialog id 1 is expected to be the install progress dialog, shown as soon as the tab
		// opens on an uninitialized install.
		Dialog progress = shadowOf(activity).getDialogById(1);
		assertTrue(progress instanceof ProgressDialog);
		await(() -> prefs().getInt("hasInitialized", 0) == 1);
		assertFalse(progress.isShowing());
		shadowOf(activity.getListView()).populateItems();
		// The default sort lists titles alphabetically.
		assertEquals("Bloody Mary,Cuba Libre,Daiquiri,Gin and Tonic,Mojito", titles(activity.getListView()));
		// The expected strings show that column joins matching rows with commas, so a single match
		// gives just its _id.
		String mojito = column(Bartender.Drinks.CONTENT_URI, "_id", "drink_code=1", null);
		assertEquals("6", column(Bartender.Drinks.CONTENT_URI, "glass", "_id=" + mojito, null));
		assertEquals("4.5", column(Bartender.Drinks.CONTENT_URI, "rating_public", "_id=" + mojito, null));
		assertEquals("White Rum,Lime Juice,Mint,Soda Water",
				column(Bartender.Ingredients.CONTENT_URI, "product", "drink_id=" + mojito, null));
		assertEquals("2 oz,1 oz,6 leaves,2 oz",
				column(Bartender.Ingredients.CONTENT_URI, "quantity", "drink_id=" + mojito, null));
		assertEquals(120, prefs().getInt("drinksUpdateTime", -1));
	}

	/**
	 * Stops the service before the first run to make the install fail, then checks that tapping
	 * the error bar retries it.
	 */
	@Test
	public void failedFirstRunShowsErrorBarThatRetries() throws Exception {
		// The port is saved before stopping so a replacement service can be started at the same
		// address the activity already uses.
		int port = stand.service.port();
		stand.service.stop();
		DrinksActivity activity = browse(tab("tab1"));
		await(() -> bar(activity).getText().toString().startsWith("Error: initialization was unsuccessful"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.new_drinks).getVisibility());
		// A failed install must reset isInstalling to 0; with a default of 1, a missing write
		// would fail this check.
		assertEquals(0, prefs().getInt("isInstalling", 1));
		stand.service = startService(port);
		activity.findViewById(R.id.new_drinks).performClick();
		await(() -> prefs().getInt("hasInitialized", 0) == 1);
		// The fourth argument is the sort order, so codes come back ascending.
		assertEquals("1,2,3,4,5", column(Bartender.Drinks.CONTENT_URI, "drink_code", null, "drink_code"));
	}

	@Test
	public void updatesAreOfferedAndInstalled() throws Exception {
		install();
		android.content.ContentValues favorite = new android.content.ContentValues();
		favorite.put("favorite", 1);
		// Drink 2 is marked as a favorite before its update so the test can check that the flag
		// survives the replacement.
		TestSupport.app().getContentResolver().update(Bartender.Drinks.CONTENT_URI, favorite, "drink_code=2", null);
		stand.service.publish(SCREWDRIVER);
		stand.service.publish("<drink time='200' votes='2'><drink_code>2</drink_code><title>Daiquiri Frozen</title>"
				+ "<glass>8</glass><instructions>Blend.</instructions><rating>4</rating><ingredient>"
				+ "<product>White Rum</product><quantity>2 oz</quantity></ingredient><ingredient>"
				+ "<product>Ice</product><quantity>1 cup</quantity></ingredient></drink>");
		// Any view_all intent on the drinks URI is handled like the Browse tab.
		DrinksActivity activity = browse(new Intent("view_all", Bartender.Drinks.CONTENT_URI));
		await(() -> bar(activity).getText().toString().equals("2 updates available! Tap here to install."));
		activity.findViewById(R.id.new_drinks).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation lists the incoming titles one per line in alphabetical order: one
		// updated drink and one new drink.
		assertEquals("Daiquiri Frozen\nScrewdriver", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> bar(activity).getText().toString().equals("2 updates successfully installed. Enjoy!"));
		assertEquals("1,2,3,4,5,6", column(Bartender.Drinks.CONTENT_URI, "drink_code", null, "drink_code"));
		String daiquiri = column(Bartender.Drinks.CONTENT_URI, "_id", "drink_code=2", null);
		assertEquals("Daiquiri Frozen", column(Bartender.Drinks.CONTENT_URI, "title", "_id=" + daiquiri, null));
		// The updated drink's ingredients are replaced, not merged, so Lime Juice and the others
		// are gone.
		assertEquals("White Rum,Ice", column(Bartender.Ingredients.CONTENT_URI, "product", "drink_id=" + daiquiri, null));
		// The favorite flag set before the update is kept.
		assertEquals("1", column(Bartender.Drinks.CONTENT_URI, "favorite", "_id=" + daiquiri, null));
		assertEquals(200, prefs().getInt("drinksUpdateTime", -1));
	}

	/**
	 * Opens the offer by tapping the bar, then confirms with the dialog's positive button.
	 */
	private void tapInstall(DrinksActivity activity) {
		activity.findViewById(R.id.new_drinks).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Opens a fresh browse screen and waits until exactly one update is offered.
	 */
	private DrinksActivity offered() throws Exception {
		DrinksActivity activity = browse(new Intent("view_all", Bartender.Drinks.CONTENT_URI));
		await(() -> bar(activity).getText().toString().equals("1 update available! Tap here to install."));
		return activity;
	}

	@Test
	public void failedUpdateInstallShowsErrorBarThatRetries() throws Exception {
		install();
		stand.service.publish(SCREWDRIVER);
		DrinksActivity activity = offered();
		int port = stand.service.port();
		// The service goes down only after the offer is shown, so the failure happens during
		// install rather than during the update check.
		stand.service.stop();
		tapInstall(activity);
		await(() -> bar(activity).getText().toString().startsWith("Error: the updates could not be installed."));
		// After a failed install, the bar must be tappable again and its progress indicator
		// hidden.
		assertTrue(activity.findViewById(R.id.new_drinks).isClickable());
		assertEquals(View.GONE, activity.findViewById(R.id.install_progress).getVisibility());
		stand.service = startService(port);
		// This second failure comes from a rejected record rather than from the network.
		stand.service.publish(SCREWDRIVER.replace("<glass>6</glass>", "")); // a drink without its glass
		DrinksActivity again = offered();
		tapInstall(again);
		await(() -> bar(again).getText().toString().startsWith("Error: the updates could not be installed."));
		assertEquals(0, prefs().getInt("isInstalling", 1));
		// Republishing the complete record lets the retry on the same screen succeed.
		stand.service.publish(SCREWDRIVER);
		tapInstall(again);
		await(() -> bar(again).getText().toString().equals("1 update successfully installed. Enjoy!"));
		assertEquals("Screwdriver", column(Bartender.Drinks.CONTENT_URI, "title", "drink_code=6", null));
	}

	@Test
	public void hiddenUpdateBarLeavesMenuItem() throws Exception {
		install();
		stand.service.publish(SCREWDRIVER);
		DrinksActivity activity = offered();
		// Hiding the bar must not lose the offer: the first options menu item still offers
		// installation.
		activity.findViewById(R.id.hide).performClick();
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		assertEquals("Install New Drinks", menu.getItem(0).getTitle().toString());
	}

	@Test
	public void publicRatingsAreRefreshed() throws Exception {
		install();
		// Submits a 4.0 rating for drink 5 directly to the service, which answers "1". Reopening
		// the browse screen should then pull the new public rating into rating_public.
		assertEquals("1", HttpHelper.httpPostNoContent(BartenderHelper.URL_SUBMIT_RATING + "5&rating=4.0&previous_rating=0.0"));
		browse(new Intent("view_all", Bartender.Drinks.CONTENT_URI));
		await(() -> column(Bartender.Drinks.CONTENT_URI, "rating_public", "drink_code=5", null).equals("4"));
	}

	@Test
	public void browseSortsFiltersAndOpensTappedDrink() throws Exception {
		install();
		String cuba = column(Bartender.Drinks.CONTENT_URI, "_id", "drink_code=4", null);
		android.content.ContentValues own = new android.content.ContentValues();
		// Cuba Libre gets an own rating of 2 and sort type "1" is selected. The expected order
		// puts Mojito, with a public rating of 4.5, first and Bloody Mary, whose rating row is
		// hidden, last.
		own.put("rating_own", 2);
		TestSupport.app().getContentResolver().update(Bartender.Drinks.CONTENT_URI, own, "_id=" + cuba, null);
		prefs().edit().putString("preferences_sort_type", "1").commit();
		DrinksActivity activity = browse(new Intent("view_all", Bartender.Drinks.CONTENT_URI));
		ListView list = activity.getListView();
		assertEquals("Mojito,Daiquiri,Cuba Libre,Gin and Tonic,Bloody Mary", titles(list));
		// Row 2 (Cuba Libre) shows the user's own rating of 2.
		assertEquals(2f, ((RatingBar) list.getChildAt(2).findViewById(R.id.rating_view)).getRating(), 0);
		assertEquals(4.5f, ((RatingBar) list.getChildAt(0).findViewById(R.id.rating_view)).getRating(), 0);
		assertEquals(View.GONE, list.getChildAt(4).findViewById(R.id.rating_layout).getVisibility());
		String mojito = column(Bartender.Drinks.CONTENT_URI, "_id", "drink_code=1", null);
		list.getAdapter().getView(4, null, list); // the list binds a row, as it does while scrolling
		list.performItemClick(list.getChildAt(0), 0, Long.parseLong(mojito)); // row id cached, as by a key press
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent targets the tapped drink's item URI, which ends in its _id.
		assertEquals(mojito, view.getData().getLastPathSegment());
		// Filtering runs asynchronously, so the test waits on the adapter count before
		// repopulating. "o" matches anywhere in a title, which keeps three of the five.
		list.setFilterText("o");
		await(() -> list.getCount() == 3);
		shadowOf(list).populateItems();
		assertEquals("Mojito,Gin and Tonic,Bloody Mary", titles(list));
	}

	/**
	 * Opens a row's context menu, checks its first entry, picks it, and idles so the choice is
	 * applied before the caller reads the database.
	 */
	private void longPressAndChoose(ListView list, int position, String expected) {
		list.showContextMenuForChild(list.getChildAt(position));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(expected, menu.getListView().getAdapter().getItem(0).toString());
		menu.getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void favoritesAreMarkedAndListed() throws Exception {
		ListView list = install().getListView();
		// Row 4 is Mojito in the default alphabetical order.
		longPressAndChoose(list, 4, "Add to favorites");
		assertEquals("Mojito", column(Bartender.Drinks.CONTENT_URI, "title", "favorite=1", null));
		shadowOf(list).populateItems();
		// Only the favorite row shows the heart; the others keep it invisible, so row height does
		// not change.
		assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.heart).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(3).findViewById(R.id.heart).getVisibility());
		DrinksActivity favorites = browse(tab("tab2"));
		assertEquals("Mojito", titles(favorites.getListView()));
		// With one favorite listed, the empty-list text stays gone.
		assertEquals(View.GONE, favorites.findViewById(R.id.empty_text).getVisibility());
		longPressAndChoose(favorites.getListView(), 0, "Remove from favorites");
		assertEquals("", column(Bartender.Drinks.CONTENT_URI, "title", "favorite=1", null));
		// A fresh Favorites tab with no favorites shows the empty text instead.
		TextView empty = (TextView) browse(tab("tab2")).findViewById(R.id.empty_text);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertTrue(empty.getText().toString().startsWith("There are currently no drinks marked as favorite."));
	}

	@Test
	public void backWhileInstallingStays() throws Exception {
		install();
		// isInstalling is set by hand to simulate an install in progress without running one.
		prefs().edit().putInt("isInstalling", 1).commit();
		DrinksActivity activity = browse(new Intent("view_all", Bartender.Drinks.CONTENT_URI));
		// A full press, down then up, is sent. The activity must stay open and show a toast
		// instead.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please wait for updates to finish installing."));
	}
}
