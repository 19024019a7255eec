/*
 * Holds shared-preference key names and service endpoint addresses used across the app, and
 * decodes the set of glass images from resources.
 */
package com.android.bartender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BartenderHelper {

	/**
	 * Keys into the default shared preferences. BartenderActivity reads the initialized,
	 * licence-version and installing entries through these names.
	 */
	public static final String PREF_HAS_INITIALIZED = "hasInitialized";
	public static final String PREF_EULA_CHECKED = "EulaVersion";
	public static final String PREF_IS_INSTALLING = "isInstalling";
	public static final String PREF_MODE = "mode";
	public static final String PREF_DRINKS_UPDATE_TIME = "drinksUpdateTime";
	public static final String PREF_LATEST_VERSION = "latestVersion";
	public static final String PREF_LATEST_UID = "latestUid";
	public static final String PREF_MINIMUM_VERSION = "minimumVersion";
	public static final String PREF_UPDATE_DISMISSED = "updateDismissed";

	/**
	 * The endpoints ending in "time=" or "drink_id=" are prefixes, and callers append the value.
	 * URL_ALERT is posted to with no body by BartenderActivity.
	 */
	public static final String URL_CHECK_DRINKS = "http://www.drinks-service.example/bartender/pro/checkdrinks.php?time=";
	public static final String URL_GET_DRINKS = "http://www.drinks-service.example/bartender/pro/getdrinks.php?time=";
	public static final String URL_GET_VERSION = "http://www.drinks-service.example/bartender/pro/getversion.php";
	public static final String URL_GET_RATINGS = "http://www.drinks-service.example/bartender/pro/getratings.php";
	public static final String URL_SUBMIT_RATING = "http://www.drinks-service.example/bartender/pro/submitrating.php?drink_id=";
	public static final String URL_ADD_DRINK = "http://www.drinks-service.example/bartender/pro/adddrink.php";
	public static final String URL_EDIT_DRINK = "http://www.drinks-service.example/bartender/pro/editdrink.php";
	public static final String URL_ALERT = "http://www.drinks-service.example/bartender/pro/getalert.php";

	/**
	 * Decodes 17 bitmaps anew on every call, with no caching. Their order fixes each glass's
	 * index, from 0 for beer through 16 for wine, so inserting or reordering entries shifts every
	 * later index.
	 */
	public static Bitmap[] getGlassBitmaps(Context context) {
		Bitmap [] glassBitmaps = {
				BitmapFactory.decodeResource(context.getResources(), R.drawable.beer),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.brandy),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.champagne),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.martini),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.collins),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.cordial),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.highball),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.irish_coffee),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.margarita),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.pousse),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.bowl),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.rocks),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.sherry),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.shot),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.sour),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.special),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.wine)
		};
		
		return glassBitmaps;
	}

}
