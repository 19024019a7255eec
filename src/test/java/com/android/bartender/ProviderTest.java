/*
 * Checks BartenderProvider through the content resolver and through a directly built provider. The
 * tests cover the MIME type for each URI pattern, the refusal of unknown or unsuitable URIs, the
 * defaults filled in on insert, item URIs that touch one row, and restoreDrinks clearing drinks
 * and ingredients while keeping user ingredients.
 */
package com.android.bartender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();

	/**
	 * Counts the rows matching where on uri and closes the cursor before returning.
	 */
	private int count(Uri uri, String where) {
		Cursor c = cr.query(uri, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void typesOfEachUri() {
		// Filter URIs return directory types, and each table has its own directory and item types.
		String[][] types = { { "drinks", "vnd.android.cursor.dir/vnd.google.drink" },
				{ "drinks/3", "vnd.android.cursor.item/vnd.google.drink" },
				{ "drinks/filter_one/x", "vnd.android.cursor.dir/vnd.google.drink" },
				{ "drinks/filter_all/x", "vnd.android.cursor.dir/vnd.google.drink" },
				{ "ingredients", "vnd.android.cursor.dir/vnd.google.ingredient" },
				{ "ingredients/3", "vnd.android.cursor.item/vnd.google.ingredient" },
				{ "ingredients/filter/x", "vnd.android.cursor.dir/vnd.google.ingredient" },
				{ "useringredients", "vnd.android.cursor.dir/vnd.google.useringredient" },
				{ "useringredients/3", "vnd.android.cursor.item/vnd.google.useringredient" } };
		for (String[] type : types)
			assertEquals(type[1], cr.getType(Uri.parse("content://" + Bartender.AUTHORITY + "/" + type[0])));
	}

	@Test
	public void unknownUriIsRefused() {
		BartenderProvider provider = Robolectric.setupContentProvider(BartenderProvider.class);
		Uri unknown = Uri.parse("content://" + Bartender.AUTHORITY + "/glasses");
		// Every operation on an unregistered path must throw IllegalArgumentException, and so must
		// an insert on a single-drink URI.
		Runnable[] calls = { () -> provider.query(unknown, null, null, null, null),
				() -> provider.insert(unknown, new ContentValues()), () -> provider.update(unknown, new ContentValues(), null, null),
				() -> provider.delete(unknown, null, null), () -> provider.getType(unknown),
				() -> provider.insert(Bartender.Drinks.CONTENT_URI.buildUpon().appendPath("3").build(), null) };
		for (Runnable call : calls)
			assertThrows(IllegalArgumentException.class, call::run);
	}

	@Test
	public void insertFillsDefaultsAndIdUrisTouchOneRow() {
		// Null values are accepted on insert, and the provider fills in defaults.
		Uri first = cr.insert(Bartender.Drinks.CONTENT_URI, null);
		Uri second = cr.insert(Bartender.Drinks.CONTENT_URI, null);
		Cursor c = cr.query(first, new String[] { "state", "title", "glass", "favorite", "drink_code" }, null, null, null);
		assertTrue(c.moveToFirst());
		// Defaults are state 1 and the system "untitled" string as the title. Glass, favorite and
		// drink_code are summed because all three are expected to be zero.
		assertEquals(1, c.getInt(0));
		assertEquals(Resources.getSystem().getString(android.R.string.untitled), c.getString(1));
		assertEquals(0, c.getInt(2) + c.getInt(3) + c.getInt(4));
		c.close();
		ContentValues v = new ContentValues();
		v.put("title", "Mojito");
		// Update and delete on an item URI each affect exactly one row and leave the other drink
		// untouched.
		assertEquals(1, cr.update(second, v, null, null));
		assertEquals(1, count(Bartender.Drinks.CONTENT_URI, "title='Mojito'"));
		assertEquals(1, cr.delete(first, null, null));
		assertEquals(0, count(first, null));
		assertEquals(1, count(second, null));
	}

	@Test
	public void restoreDrinksKeepsUserIngredients() {
		ContentValues v = new ContentValues();
		v.put("title", "Mojito");
		Uri drink = cr.insert(Bartender.Drinks.CONTENT_URI, v);
		v.clear();
		// The ingredient is linked to the drink through the _id at the end of the returned URI.
		v.put("drink_id", drink.getLastPathSegment());
		v.put("product", "Rum");
		cr.insert(Bartender.Ingredients.CONTENT_URI, v);
		// The same values without drink_id become a user ingredient.
		v.remove("drink_id");
		cr.insert(Bartender.UserIngredients.CONTENT_URI, v);
		// restoreDrinks is called on the writable database of a newly built helper.
		BartenderProvider.DatabaseHelper.restoreDrinks(app,
				new BartenderProvider.DatabaseHelper(app).getWritableDatabase());
		assertEquals(0, count(Bartender.Drinks.CONTENT_URI, null));
		assertEquals(0, count(Bartender.Ingredients.CONTENT_URI, null));
		// The user ingredient survives the restore and is counted with mode=0.
		assertEquals(1, count(Bartender.UserIngredients.CONTENT_URI, "mode=0"));
	}
}
