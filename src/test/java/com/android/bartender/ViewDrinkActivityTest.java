/*
 * Robolectric tests of the drink detail screen, each run with a local DrinksService that the JVM's
 * HTTP proxy settings point at. Drinks are inserted through the content provider and then given a
 * drink code plus own and submitted ratings. The activity is opened with an ACTION_VIEW intent on
 * the drink's uri. Tests check the shown fields and that a missing drink closes the screen. They
 * also check that a changed own rating is stored at once and sent when the activity pauses, and
 * which options menu items appear for each drink state.
 */
package com.android.bartender;

import static com.android.bartender.TestSupport.app;
import static com.android.bartender.TestSupport.await;
import static com.android.bartender.TestSupport.column;
import static com.android.bartender.TestSupport.insertDrink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class ViewDrinkActivityTest {
	/**
	 * The rule starts the service before each test and stops it after, so each test starts from
	 * the catalogue file's ratings.
	 */
	@Rule
	public final TestSupport.Service stand = new TestSupport.Service();

	/**
	 * setup runs create, start and resume, so the drink is already loaded when the controller is
	 * returned.
	 */
	private ActivityController<ViewDrinkActivity> view(Uri uri) {
		return Robolectric.buildActivity(ViewDrinkActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
	}

	/**
	 * In these tests, state 0 drinks show Edit and Delete and never send their rating, while state
	 * 1 drinks send it and show only Submit Edit. code is the service's drink_code, used to look
	 * up public ratings.
	 */
	private Uri drink(int state, int code, float own, float submitted) {
		Uri uri = insertDrink("Rum Punch", state, "Dark Rum", "2 oz", "Lime Juice", "1 oz");
		ContentValues values = new ContentValues();
		values.put("drink_code", code);
		values.put("rating_own", own);
		values.put("rating_submitted", submitted);
		app().getContentResolver().update(uri, values, null, null);
		return uri;
	}

	private String text(ViewDrinkActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The stand-in's public rating of a drink, as getratings.php gives it. */
	private String publicRating(int code) {
		// Fetches the ratings document from the service and returns the rating text of the drink
		// whose drink_code matches, or null when none does.
		NodeList drinks = HttpHelper.httpGetXml(BartenderHelper.URL_GET_RATINGS).getElementsByTagName("drink");
		for (int i = 0; i < drinks.getLength(); i++) {
			Element drink = (Element) drinks.item(i);
			if (drink.getElementsByTagName("drink_code").item(0).getTextContent().equals(String.valueOf(code)))
				return drink.getElementsByTagName("rating").item(0).getTextContent();
		}
		return null;
	}

	private Menu menu(ViewDrinkActivity activity) {
		Menu menu = new RoboMenu(activity);
		// Only onPrepareOptionsMenu is called, so the menu holds just the items it adds for the
		// current drink.
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void showsDrinkAndClosesWhenMissing() {
		ViewDrinkActivity activity = view(drink(0, 0, 0, 0)).get();
		assertEquals("Rum Punch", text(activity, R.id.title_view));
		// Glass 3, set by insertDrink, is shown as "Martini".
		assertEquals("Martini", text(activity, R.id.glass_label));
		assertTrue(((ImageView) activity.findViewById(R.id.glass_view)).getDrawable() != null);
		assertEquals("Stir well.", text(activity, R.id.instructions_view));
		assertEquals(3.5f, ((RatingBar) activity.findViewById(R.id.rating_view)).getRating(), 0);
		LinearLayout ingredients = (LinearLayout) activity.findViewById(R.id.ingredients_view);
		assertEquals(2, ingredients.getChildCount());
		View lime = ingredients.getChildAt(1);
		assertEquals("Lime Juice", ((TextView) lime.findViewById(R.id.ingredient_product)).getText().toString());
		assertEquals("1 oz", ((TextView) lime.findViewById(R.id.ingredient_quantity)).getText().toString());
		// No drink has id 99, so the activity finishes itself during setup. The controller is then
		// taken through pause, stop and destroy.
		ActivityController<ViewDrinkActivity> missing = view(Uri.withAppendedPath(Bartender.Drinks.CONTENT_URI, "99"));
		assertTrue(missing.get().isFinishing());
		missing.pause().stop().destroy();
	}

	@Test
	public void ownRatingIsStoredAndSubmittedOnLeaving() throws Exception {
		Uri uri = drink(1, 5, 0, 0);
		ActivityController<ViewDrinkActivity> controller = view(uri);
		ViewDrinkActivity activity = controller.get();
		// Clicking the shown rating swaps in the editing layout that holds the own-rating bar.
		activity.findViewById(R.id.ratings_view_layout).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ratings_edit_layout).getVisibility());
		// Runs work posted to the main thread before the bar's width is read.
		shadowOf(Looper.getMainLooper()).idle();
		RatingBar own = (RatingBar) activity.findViewById(R.id.rating_own);
		long now = SystemClock.uptimeMillis();
		// A touch 70% of the way along the bar sets a nonzero rating. The exact value depends on
		// the bar's width and step, so only rating >= 1 is asserted.
		float x = own.getWidth() * 0.7f;
		own.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		own.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
		float rating = own.getRating();
		assertTrue(rating >= 1);
		// Setting the rating closes the editor, and the value is already in rating_own before any
		// pause.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ratings_view_layout).getVisibility());
		String where = "_id=" + uri.getLastPathSegment();
		assertEquals(rating, Float.parseFloat(column(Bartender.Drinks.CONTENT_URI, "rating_own", where, null)), 0);
		// The rating is sent only on pause: rating_submitted then becomes the own rating, and the
		// service's public rating for code 5 is expected to equal it.
		controller.pause();
		await(() -> Float.parseFloat(column(Bartender.Drinks.CONTENT_URI, "rating_submitted", where, null)) == rating);
		assertEquals(rating, Float.parseFloat(publicRating(5)), 0);
	}

	@Test
	public void unsubmittedOrUnchangedRatingIsNotSent() throws Exception {
		// Code 4 is unsubmitted with own rating 2, and code 3 has equal own and submitted ratings
		// of 4, so neither pause should send anything. The one-second sleep gives any send time to
		// happen before the checks.
		Uri unsubmitted = drink(0, 4, 2, 0);
		view(unsubmitted).pause();
		view(drink(1, 3, 4, 4)).pause();
		Thread.sleep(1000);
		assertEquals("0", column(Bartender.Drinks.CONTENT_URI, "rating_submitted", "_id=" + unsubmitted.getLastPathSegment(), null));
		// 3.5 and 3 are the catalogue's public ratings, unchanged by either pause.
		assertEquals("3.5", publicRating(4));
		assertEquals("3", publicRating(3));
	}

	@Test
	public void menuEditsOrDeletesOwnDrink() {
		Uri uri = drink(0, 0, 0, 0);
		ViewDrinkActivity activity = view(uri).get();
		Menu menu = menu(activity);
		assertEquals(2, menu.size());
		assertEquals("Edit Drink", menu.getItem(0).getTitle().toString());
		// Item 0 starts EditDrinkActivity with ACTION_EDIT on the drink's uri.
		activity.onOptionsItemSelected(menu.getItem(0));
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(uri, edit.getData());
		assertEquals(EditDrinkActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("Delete Drink", menu.getItem(1).getTitle().toString());
		// Item 1 deletes the drink and its ingredients and finishes the screen. Since this was the
		// only drink, both columns then read as empty strings.
		activity.onOptionsItemSelected(menu.getItem(1));
		assertTrue(activity.isFinishing());
		assertEquals("", column(Bartender.Drinks.CONTENT_URI, "title", null, null));
		assertEquals("", column(Bartender.Ingredients.CONTENT_URI, "product", null, null));
	}

	@Test
	public void submittedDrinkMenuOnlySubmitsEdit() {
		// A submitted drink offers a single item, Submit Edit.
		Menu menu = menu(view(drink(1, 5, 0, 0)).get());
		assertEquals(1, menu.size());
		assertEquals("Submit Edit", menu.getItem(0).getTitle().toString());
	}
}
