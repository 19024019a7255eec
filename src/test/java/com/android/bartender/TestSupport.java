package com.android.bartender;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import drinksservice.DrinksService;

/** Starts the drinks-service stand-in, waits for the app's background work, reads the provider. */
final class TestSupport {
	private TestSupport() {}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Starts the stand-in on a free port (or the given one) and points the JVM's proxy at it. */
	static DrinksService startService(int port) throws Exception {
		DrinksService service = new DrinksService(port, DrinksService.CATALOGUE);
		// Routes the app's plain HTTP requests to the local DrinksService, which answers only
		// requests whose Host header is its HOST.
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Uses the bound port, so passing 0 gets any free port.
		System.setProperty("http.proxyPort", String.valueOf(service.port()));
		return service;
	}

	/** Runs the stand-in for each test. */
	static class Service extends ExternalResource {
		DrinksService service;

		@Override
		protected void before() throws Exception {
			service = startService(0);
		}

		@Override
		protected void after() {
			service.stop();
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 50 ms, which is 10 s of sleep; a condition that already holds
		// skips the loop.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue(condition.getAsBoolean());
	}

	/** The content intent of one of BartenderActivity's tabs. */
	static Intent tab(String tag) {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The main activity is set up only to read the tab's content intent, so tests launch
		// exactly what the tab would.
		BartenderActivity main = Robolectric.buildActivity(BartenderActivity.class, launch).setup().get();
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/**
	 * productQuantity alternates product and quantity; an odd count throws on the last product.
	 * Glass 3 and a public rating of 3.5 are fixed for every drink.
	 */
	static Uri insertDrink(String title, int state, String... productQuantity) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("state", state);
		values.put("glass", 3);
		values.put("instructions", "Stir well.");
		values.put("rating_public", 3.5);
		Uri uri = app().getContentResolver().insert(Bartender.Drinks.CONTENT_URI, values);
		for (int i = 0; i < productQuantity.length; i += 2) {
			values.clear();
			// Each ingredient points at the new drink through the last path segment of its Uri.
			values.put("drink_id", uri.getLastPathSegment());
			values.put("product", productQuantity[i]);
			values.put("quantity", productQuantity[i + 1]);
			app().getContentResolver().insert(Bartender.Ingredients.CONTENT_URI, values);
		}
		return uri;
	}

	/** The given columns ("a,b") of every matching row: columns joined by '|', rows by ','. */
	static String column(Uri uri, String columns, String where, String order) {
		StringBuilder out = new StringBuilder();
		// Column names are split on "," without trimming, and the where clause takes no arguments.
		Cursor c = app().getContentResolver().query(uri, columns.split(","), where, null, order);
		// Two rows of two columns give "a|b,c|d"; no rows give "".
		while (c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++)
				out.append(i > 0 ? "|" : c.isFirst() ? "" : ",").append(c.getString(i));
		c.close();
		return out.toString();
	}
}
