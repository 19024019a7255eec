package com.android.bartender;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();

	private int count(Uri uri, String where) {
		Cursor c = cr.query(uri, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void restoreDrinksKeepsUserIngredients() {
		ContentValues v = new ContentValues();
		v.put("title", "Mojito");
		Uri drink = cr.insert(Bartender.Drinks.CONTENT_URI, v);
		v.clear();
		v.put("drink_id", drink.getLastPathSegment());
		v.put("product", "Rum");
		cr.insert(Bartender.Ingredients.CONTENT_URI, v);
		v.remove("drink_id");
		cr.insert(Bartender.UserIngredients.CONTENT_URI, v);
		BartenderProvider.DatabaseHelper.restoreDrinks(app,
				new BartenderProvider.DatabaseHelper(app).getWritableDatabase());
		assertEquals(0, count(Bartender.Drinks.CONTENT_URI, null));
		assertEquals(0, count(Bartender.Ingredients.CONTENT_URI, null));
		assertEquals(1, count(Bartender.UserIngredients.CONTENT_URI, "mode=0"));
	}
}
