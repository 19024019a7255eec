/*
 * Shows the drink list, either every stored drink or only those flagged favorite, and keeps the
 * local drink data in step with a remote service. In all-drinks mode onCreate either runs a
 * first-time install on a worker thread behind a blocking progress dialog, or checks for updates
 * and then refreshes public ratings on a low-priority thread. Worker threads write through the
 * content resolver and shared preferences and leave their results in fields. They then post
 * Runnables through Handlers built on the main thread, and those Runnables update the alert bar,
 * dialogs and list. onResume chooses the query and sort order, and DrinksAdapter binds rows and
 * filters them by title.
 */
package com.android.bartender;

import static com.android.bartender.BartenderHelper.PREF_DRINKS_UPDATE_TIME;
import static com.android.bartender.BartenderHelper.PREF_HAS_INITIALIZED;
import static com.android.bartender.BartenderHelper.PREF_IS_INSTALLING;
import static com.android.bartender.BartenderHelper.URL_CHECK_DRINKS;
import static com.android.bartender.BartenderHelper.URL_GET_DRINKS;
import static com.android.bartender.BartenderHelper.URL_GET_RATINGS;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Core Activity which serves as the home screen action for the app. Lists either all
 * installed drinks or only the drinks marked as favorite.
 */
public class DrinksActivity extends ListActivity {
	/**
	 * Column positions within PROJECTION; the adapter and the list click read cursor values by
	 * these indexes, so they must change together with that array.
	 */
	private static final int INDEX_ID = 0;
	private static final int INDEX_TITLE = 1;
	private static final int INDEX_FAVORITE = 2;
	private static final int INDEX_RATING_PUBLIC = 3;
	private static final int INDEX_RATING_OWN = 4;
	
	/**
	 * Intent actions read in onCreate; VIEW_ALL selects all-drinks mode and any other action,
	 * including none, selects favorites mode.
	 */
	public static final String VIEW_ALL = "view_all";
	public static final String VIEW_FAVORITES = "view_favorites";
	
	/**
	 * Shown by mEmptyText in all-drinks mode when the list has no rows.
	 */
	private static String EMPTY_BROWSE = 
		"There are currently no installed drinks. To obtain " +
		"available drinks, simply make sure you are connected to the " +
		"Internet and an update will appear shortly.";
	
	/**
	 * Shown by mEmptyText in favorites mode when no drink has its favorite flag set.
	 */
	private static String EMPTY_FAVORITES = 
		"There are currently no drinks marked as favorite. To mark " +
		"favorite drinks, long press on drinks in Browse mode " +
		"and choose \"Add to favorites\".";
	
	private static final String[] PROJECTION = new String[] {
			"_id", "title", "favorite",
			"rating_public", "rating_own"
	};
	
	/**
	 * Narrow projection used by getRatings to compare a stored public rating before writing a new
	 * one.
	 */
	private static final String[] RATINGS_PROJECTION = new String[] {
		"_id", "rating_public"
	};
	
	// Position of columns in RATINGS_PROJECTION
	private static final int RATINGS_INDEX_ID = 0;
	private static final int RATINGS_INDEX_RATING_PUBLIC = 1;
	
	/**
	 * Set once in onCreate from the intent action; it decides which query onResume runs, whether
	 * the alert bar views exist, and how rows are bound and filtered.
	 */
	private int mMode = MODE_ALL;
	private static final int MODE_ALL = 0;
	private static final int MODE_FAVORITES = 1;
	
	/**
	 * Ids passed to showDialog and dismissDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_NEW_DRINKS = 0;
	private static final int DIALOG_INITIALIZE = 1;
	
	/**
	 * Item id for the single context menu entry, which toggles the favorite flag.
	 */
	private static final int CONTEXTUAL_FAVORITE = 0;
	/**
	 * Current list cursor; kept in step with the adapter by DrinksAdapter.changeCursor and read by
	 * position in onListItemClick.
	 */
	private Cursor mCursor;
	private DrinksAdapter mAdapter;
	/**
	 * Drink id and its favorite state captured when the context menu is built and read back in
	 * onContextItemSelected, so that method depends on the menu having been built for the same
	 * row.
	 */
	private long mDrinkId;
	private boolean mIsFavorite;
	
	/**
	 * Sort clause of the current query; empty means no query has run yet. onResume compares
	 * against it to skip a re-query, and the filter reuses it as its sort order.
	 */
	private String mSortStr = "";
	
	/**
	 * Once true, onPrepareOptionsMenu stops offering the install menu item.
	 */
	private boolean mNewDrinksInstalled = false; // Whether new drinks were installed successfully
	private boolean mNewDrinksHidden = false; // Whether the install alert bar has been hidden or not
	
	/**
	 * Filled by checkDrinksUpdate on a worker thread and read on the main thread by the posted
	 * Runnables and the install dialog; mUpdatesString stays empty unless the count is positive.
	 */
	private int mNumUpdates = 0;
	private String mUpdatesString = "";
	/**
	 * These Handlers are built while the activity is constructed on the main thread, so every
	 * Runnable posted through them from a worker thread runs on the main thread, where views may
	 * be touched.
	 */
	private final Handler mDrinksUpdateHandler = new Handler();
	private final Handler mInstallHandler = new Handler();
	private final Handler mRatingsHandler = new Handler();
	
	private final Handler mRemoveEmptyMessageHandler = new Handler();
	private final Handler mInitializeFailedHandler = new Handler();
	
	private TextView mEmptyText;
	
	/**
	 * Parsed XML kept after each fetch; mRatingsResults reads mRatingsDoc to tell whether the
	 * ratings fetch succeeded.
	 */
	private Document mRatingsDoc;
	private Document mNewDrinksDoc;
	
	// Views for new drinks alert notification
	private LinearLayout mNewDrinksAlert;
	/**
	 * The alert bar views are only looked up in all-drinks mode and stay null in favorites mode,
	 * so code touching them must only run in all-drinks mode.
	 */
	private TextView mNewDrinksText;
	private ImageView mNewDrinksImg;
	private LinearLayout mNewDrinksProgress;
	private ImageButton mHideNewDrinksAlert;
	private LinearLayout mHideNewDrinksAlertLayout;
	
	/**
	 * Thread task to update all drink ratings.
	 */
	private void getRatings() {
		// Runs on a worker thread after checkDrinksUpdate; a null document is treated as a failed
		// fetch.
		mRatingsDoc = HttpHelper.httpGetXml(URL_GET_RATINGS);
		
		if (mRatingsDoc == null) { // Exception
			Log.w("Bartender", "Ratings exception");
			// The results Runnable is still posted on failure; it sees the null document and
			// leaves the list alone.
			mRatingsHandler.post(mRatingsResults);
		}
		else { // Successful check
			ContentResolver cr = getContentResolver();
			ContentValues values = new ContentValues();
			
			// Each drink element is expected to carry drink_code and rating children whose first
			// child node holds the text.
			NodeList drinks = mRatingsDoc.getElementsByTagName("drink");
			
			try {
				// A missing element or non-numeric value throws and ends the loop, so drinks after
				// the bad one keep their old ratings while updates already made stay written.
				for (int i = 0; i < drinks.getLength(); i++) {
				
					// Get new rating
					Node drinkCodeNode = ((Element) drinks.item(i)).getElementsByTagName("drink_code").item(0);
					String drinkCode = drinkCodeNode.getChildNodes().item(0).getNodeValue();
					Node ratingNode = ((Element) drinks.item(i)).getElementsByTagName("rating").item(0);
					float ratingValue = Float.valueOf(ratingNode.getChildNodes().item(0).getNodeValue());
				
					// Check current rating
					String selection = "drink_code = ?";
					String[] selectionArgs = { drinkCode };
					// Looks up the local row by drink code; a code unknown locally gives an empty
					// cursor and is skipped.
					Cursor drinkCursor = getContentResolver().query(
						Bartender.Drinks.CONTENT_URI, RATINGS_PROJECTION, selection, selectionArgs, null);
				
					if (drinkCursor != null) {
						if (drinkCursor.moveToFirst()) {
							int drinkId = drinkCursor.getInt(RATINGS_INDEX_ID);
							float currentRating = drinkCursor.getFloat(RATINGS_INDEX_RATING_PUBLIC);
						
							// Update rating if different
							if (currentRating != ratingValue) {
								// Writes only when the value differs, so an unchanged rating, e.g.
								// 4.0 stored and 4.0 received, costs no update. The same
								// ContentValues is reused, each put replacing the previous rating.
								values.put("rating_public", ratingValue);
								cr.update(Bartender.Drinks.CONTENT_URI, values, "_id = " + drinkId, null);
							}
						}
						drinkCursor.close();
					}
				
				}
			}
			catch (Exception e) { // Malformed XML
				Log.w("Bartender", "Ratings exception: " + e);
			}
			// Posted after the loop whether or not it finished, so the list refreshes with
			// whatever ratings were written.
			mRatingsHandler.post(mRatingsResults);
		}
	}
	
	/**
	 * Thread task to check for new drinks.
	 */
	private void checkDrinksUpdate() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// -1 is the default before any install has stored a time; it is appended to the request
		// URL as is.
		int drinksUpdateTime = sharedPref.getInt(PREF_DRINKS_UPDATE_TIME, -1);
		// Reset first so a failed check leaves zero updates and an empty description, which
		// mDrinksUpdateResults treats as nothing to show.
		mNumUpdates = 0;
		mUpdatesString = "";
		
		try {
			String response = HttpHelper.httpPostNoContent(URL_CHECK_DRINKS + drinksUpdateTime);
			
			// The response is expected as count|text; e.g. "3|text" gives mNumUpdates 3 and
			// mUpdatesString "text", while "0|" gives 0 and leaves the text empty.
			int separatorIndex = response.indexOf("|");
			
			if (separatorIndex == -1) {
				// A response without the separator is handled like any other failure by falling
				// into the catch.
				throw new Exception();
			}
			
			mNumUpdates = Integer.parseInt(response.substring(0, separatorIndex));
			
			if (mNumUpdates > 0) {
				mUpdatesString = response.substring(separatorIndex + 1, response.length());
			}
		}
		catch (Exception e) {
			Log.w("Bartender", "Unable to check updates: " + e);	
		}
		
		// Always posted, success or not, so the main thread decides whether to show the alert.
		mDrinksUpdateHandler.post(mDrinksUpdateResults);
	}
	
	/**
	 * Get XML and install drinks.
	 */
	private boolean installDrinks() {
		
		// set "isInstalling" to 1 in shared prefs
		SharedPreferences.Editor sharedPrefEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// The installing flag is committed before any network work so onKeyDown can hold the back
		// key while this runs; each return path below clears it again.
		sharedPrefEdit.putInt(PREF_IS_INSTALLING, 1);
		sharedPrefEdit.commit();
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored update time goes into the request; it is -1 on first run or after an
		// empty-database reset.
		int drinksUpdateTime = sharedPref.getInt(PREF_DRINKS_UPDATE_TIME, -1);
		
		mNewDrinksDoc = HttpHelper.httpGetXml(URL_GET_DRINKS + drinksUpdateTime);
		
		if (mNewDrinksDoc == null) { // Exception
			Log.w("Bartender", "Check drinks exception");
			
			// set "isInstalling" to 0
			sharedPrefEdit.putInt(PREF_IS_INSTALLING, 0);
			sharedPrefEdit.commit();
			
			// Returning false lets the calling thread post its own failure Runnable, which differs
			// between first-run initialization and a later install.
			return false;
		}
		else { // Successful
			try {
				// Get update time
				Element updateTimeEl = (Element) mNewDrinksDoc.getElementsByTagName("update_time").item(0);
				// This time is only saved after all drinks are written, so a failure part-way
				// keeps the old time and the next install repeats the same request.
				int updateTime = Integer.valueOf(updateTimeEl.getChildNodes().item(0).getNodeValue());
			
				// Insert all drinks
				int currentDrinkId = 0;
				// currentDrinkId tracks the highest _id assigned so far; drinkId is the id the
				// current drink's ingredients are attached to.
				int drinkId = 0;
			
				ArrayList<ContentValues> allDrinkValues = new ArrayList<ContentValues>();
				ArrayList<ContentValues> allIngredientValues = new ArrayList<ContentValues>();
			
				// Find current ID of newest drink
				SQLiteDatabase db = new BartenderProvider.DatabaseHelper(this).getReadableDatabase();
				// Reads the largest existing _id straight from the database so new rows can be
				// given ids before bulk insertion, letting their ingredients reference them in the
				// same pass.
				Cursor drinkCountCursor = db.rawQuery("SELECT max(_id) FROM drinks", null);
				if (drinkCountCursor != null) {
					if (drinkCountCursor.moveToFirst()) {
						currentDrinkId = drinkCountCursor.getInt(0);
					}
					drinkCountCursor.close();
				}
				db.close();
			
				NodeList drinks = mNewDrinksDoc.getElementsByTagName("drink");
			
				for (int i = 0; i < drinks.getLength(); i++) {
					// Hides the empty-list text once there is at least one drink to install;
					// posted because this runs on a worker thread.
					if (i == 0) {
						// Remove empty list view text
						mRemoveEmptyMessageHandler.post(mRemoveEmptyMessageResults);	
					}
				
					// Get drink
					Element drink = (Element) drinks.item(i);
				
					// Drink code
					int drinkCode = Integer.valueOf(drink.getElementsByTagName("drink_code").item(0).getChildNodes().item(0).getNodeValue());
				
					// Title
					String title = drink.getElementsByTagName("title").item(0).getChildNodes().item(0).getNodeValue();
				
					// Glass ID
					int glass = Integer.valueOf(drink.getElementsByTagName("glass").item(0).getChildNodes().item(0).getNodeValue());
				
					// Instructions
					String instructions = drink.getElementsByTagName("instructions").item(0).getChildNodes().item(0).getNodeValue();
				
					// Public rating
					float rating = Float.valueOf(drink.getElementsByTagName("rating").item(0).getChildNodes().item(0).getNodeValue());
				
					// Insert drink
					ContentValues drinkValues = new ContentValues();
					drinkValues.put("drink_code", drinkCode);
					drinkValues.put("title", title);
					drinkValues.put("glass", glass);
					drinkValues.put("instructions", instructions);
					drinkValues.put("favorite", 0);
					drinkValues.put("rating_public", rating);
				
					// Check if drink exists
					String where = "drink_code=" + drinkCode;
					// An existing row with this drink code means an update in place rather than a
					// new drink.
					Cursor cursor = getContentResolver().query(Bartender.Drinks.CONTENT_URI, new String[] { "_id", "title" }, where, null, null);
				
					boolean drinkExists;
				
					if (cursor != null && cursor.getCount() > 0) { // Existing
						drinkExists = true;
					}
					else {
						drinkExists = false;
					}
				
					if (drinkExists) { // Overwrite existing drink and ingredients
					
						// Existing drinks are updated immediately and keep their _id, so
						// ingredient rows and other references by id still match.
						cursor.moveToFirst();
						drinkId = cursor.getInt(0);
						drinkValues.remove("favorite"); // Keep the user's favorite mark
						Uri uri = ContentUris.withAppendedId(Bartender.Drinks.CONTENT_URI, drinkId);
						getContentResolver().update(uri, drinkValues, null, null);
					
						// Delete all old ingredients
						getContentResolver().delete(Bartender.Ingredients.CONTENT_URI, "drink_id = " + drinkId, null);
					
						// Insert ingredients
						NodeList ingredients = drink.getElementsByTagName("ingredient");
					
						// The old ingredients were deleted just above, so this list replaces them
						// entirely; here a missing quantity throws into the outer catch and aborts
						// the rest of the install.
						for (int j = 0; j < ingredients.getLength(); j++) {
							Element ingredient = (Element) ingredients.item(j);
						
							// Product
							String product = ingredient.getElementsByTagName("product").item(0).getChildNodes().item(0).getNodeValue();
						
							// Quantity
							String quantity = ingredient.getElementsByTagName("quantity").item(0).getChildNodes().item(0).getNodeValue();
						
							ContentValues ingredientValues = new ContentValues();
							ingredientValues.put("drink_id", drinkId);
							ingredientValues.put("product", product);
							ingredientValues.put("quantity", quantity);
												
							getContentResolver().insert(Bartender.Ingredients.CONTENT_URI, ingredientValues);
						}
					}
					else { // Is new drink
					
						// New drinks are only collected here and inserted later in bulk; e.g. with
						// a current max _id of 10, the first two new drinks get 11 and 12 and
						// their ingredients point at those ids.
						currentDrinkId++;
						drinkValues.put("_id", currentDrinkId); // Ensures unique autoincremented IDs
						allDrinkValues.add(drinkValues);
						drinkId = currentDrinkId;
					
						// Insert ingredients
						NodeList ingredients = drink.getElementsByTagName("ingredient");
					
						for (int j = 0; j < ingredients.getLength(); j++) {
							Element ingredient = (Element) ingredients.item(j);
						
							// Product
							String product = ingredient.getElementsByTagName("product").item(0).getChildNodes().item(0).getNodeValue();
						
							// Quantity
							String quantity = "1";
						
							// For new drinks a missing quantity is tolerated and the default of 1
							// is kept, unlike the existing-drink branch.
							try {
								quantity = ingredient.getElementsByTagName("quantity").item(0).getChildNodes().item(0).getNodeValue();
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						
							ContentValues ingredientValues = new ContentValues();
							ingredientValues.put("drink_id", drinkId);
							ingredientValues.put("product", product);
							ingredientValues.put("quantity", quantity);
						
							allIngredientValues.add(ingredientValues);
						}
					}
				
					// Closed here for both branches, after the row id has been read.
					if (cursor != null) {
						cursor.close();
					}
				
				}
			
				// Bulk-insert all new drinks and ingredients
				getContentResolver().bulkInsert(Bartender.Drinks.CONTENT_URI, allDrinkValues.toArray(new ContentValues[0]));
				// Drinks are bulk-inserted before their ingredients. If anything threw earlier in
				// the loop, none of the collected new drinks are inserted, while updates already
				// applied to existing drinks remain.
				getContentResolver().bulkInsert(Bartender.Ingredients.CONTENT_URI, allIngredientValues.toArray(new ContentValues[0]));
			
				// Set new update time
				sharedPrefEdit.putInt(PREF_DRINKS_UPDATE_TIME, updateTime);
			
				// set "isInstalling" to 0
				sharedPrefEdit.putInt(PREF_IS_INSTALLING, 0);
				// The new update time and the cleared flag are committed together, only after both
				// bulk inserts have returned.
				sharedPrefEdit.commit();
			
				// Set success boolean
				mNewDrinksInstalled = true;
			
				// Only the success path posts mInstallResults; on failure the caller checks the
				// return value and posts its own Runnable.
				mInstallHandler.post(mInstallResults);
			
				return true;
			}
			catch (Exception e) { // Malformed XML
				// A parsing error from any drink lands here, and the update time is not advanced.
				Log.w("Bartender", "Install drinks exception: " + e);
				
				// set "isInstalling" to 0
				sharedPrefEdit.putInt(PREF_IS_INSTALLING, 0);
				sharedPrefEdit.commit();
				
				return false;
			}
		}
	}
	
	/**
	 * Helper function to show new drinks notification.
	 */
	private void showNewDrinksAlert() {
		// Made visible before animating so the slide is drawn; the bar moves from one full own
		// height below its resting place up into it.
		mNewDrinksAlert.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,
				Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0);
		anim.setDuration(500);
		anim.setInterpolator(this, android.R.anim.accelerate_decelerate_interpolator);
		mNewDrinksAlert.startAnimation(anim);
		// Recorded so onPrepareOptionsMenu drops the install item and mInstallResults knows the
		// bar is already showing.
		mNewDrinksHidden = false;
	}
	
	/**
	 * Runnable to show the result of the drinks update check.
	 */
	private final Runnable mDrinksUpdateResults = new Runnable() {
		public void run() {
			Log.i("Bartender", "Drinks update finished");			
			// A zero count, which includes a failed check, leaves the alert hidden; otherwise the
			// text is singular or plural, e.g. 1 gives "1 update available!" and 3 gives "3
			// updates available!".
			if (mNumUpdates != 0) { // There are new drink updates
				if (mNumUpdates == 1) {
					mNewDrinksText.setText(mNumUpdates + " update available! Tap here to install.");
				}
				else {
					mNewDrinksText.setText(mNumUpdates + " updates available! Tap here to install.");
				}
				showNewDrinksAlert();
			}
		}
	};
	
	/**
	 * Runnable to handle ratings updates.
	 */
	private final Runnable mRatingsResults = new Runnable() {
		public void run() {
			
			// mRatingsDoc is null only when the fetch failed, since a parsing failure still keeps
			// the document.
			if (mRatingsDoc != null) { // Only if successful
				Log.i("Bartender", "Ratings update finished");
				// Tells the adapter to redraw its rows so the new ratings appear.
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Runnable to handle install of new drinks and updates.
	 */
	private final Runnable mInstallResults = new Runnable() {
		public void run() {
			// Takes the alert bar out of its installing state: icon shown, spinner hidden, hide
			// control shown.
			mNewDrinksImg.setVisibility(View.VISIBLE);
			mNewDrinksProgress.setVisibility(View.GONE);
			mHideNewDrinksAlertLayout.setVisibility(View.VISIBLE);
			
			// A false flag here means this install was the first-run initialization rather than an
			// update the user chose.
			boolean hasInitialized = (PreferenceManager.getDefaultSharedPreferences(DrinksActivity.this).getInt(PREF_HAS_INITIALIZED, 0) == 1);
			
			if (!hasInitialized) {
				// Set "hasInitialized" to true now
				SharedPreferences.Editor sharedPrefEdit = PreferenceManager.getDefaultSharedPreferences(DrinksActivity.this).edit();
				// Marked before the dialog is dismissed so a later launch checks for updates
				// instead of running the first-time install again.
				sharedPrefEdit.putInt(PREF_HAS_INITIALIZED, 1);
				sharedPrefEdit.commit();
				
				// Remove initialization dialog				
				dismissDialog(DIALOG_INITIALIZE);
				
				// Hide new drinks alert
				mHideNewDrinksAlert.performClick();
				
				// Attach onClick
				mNewDrinksAlert.setOnClickListener(new View.OnClickListener() {
					// Replaces any retry listener set by mInitializeFailedResults, so a later tap
					// offers the update dialog again.
					public void onClick(View v) {
						showDialog(DIALOG_NEW_DRINKS);
					}
				});
			}
			else {
				// Uses the count from the last update check, singular only for exactly 1.
				if (mNumUpdates == 1) {
					mNewDrinksText.setText(mNumUpdates + " update successfully installed. Enjoy!");
				}
				else {
					mNewDrinksText.setText(mNumUpdates + " updates successfully installed. Enjoy!");
				}
				// If hidden, show notice
				if (mNewDrinksHidden) {
					// Slides the bar back in only if the user hid it while the install ran.
					showNewDrinksAlert();
				}
			}
			
			// Notify the adapter to refresh the list
			mAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Runnable to handle failure to install updates.
	 */
	private final Runnable mInstallFailedResults = new Runnable() {
		public void run() {
			// Undoes the installing state set by the Install button: the bar takes taps again
			// through whatever click listener it already has.
			mNewDrinksAlert.setClickable(true);
			mNewDrinksAlert.setFocusable(true);
			mNewDrinksImg.setVisibility(View.VISIBLE);
			mNewDrinksProgress.setVisibility(View.GONE);
			mHideNewDrinksAlertLayout.setVisibility(View.VISIBLE);
			
			// Tapping the notification offers the install again
			mNewDrinksText.setText("Error: the updates could not be installed. Please ensure that you are connected to the Internet and tap here to retry.");
		}
	};
	
	/**
	 * Runnable to remove the empty list message.
	 */
	private final Runnable mRemoveEmptyMessageResults = new Runnable() {
		public void run() {
			// Posted by installDrinks from the worker thread as soon as the first drink is
			// reached.
			mEmptyText.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Runnable to handle initialization failure.
	 */
	private final Runnable mInitializeFailedResults = new Runnable() {
		public void run() {
			// Dismiss initialize dialog
			dismissDialog(DIALOG_INITIALIZE);
			
			// Allow notification modification layout to be setup and shown
			mNewDrinksImg.setVisibility(View.VISIBLE);
			mNewDrinksProgress.setVisibility(View.GONE);
			// The hide control is kept gone so the retry notice cannot be dismissed.
			mHideNewDrinksAlertLayout.setVisibility(View.GONE);
			
			// Setup notification to indicate user can retry initialization here
			mNewDrinksText.setText("Error: initialization was unsuccessful. Please ensure that you are connected to the Internet and tap here to retry.");
			
			// Show new drinks alert
			showNewDrinksAlert();
			
			// Attach listener to retry initialization
			mNewDrinksAlert.setOnClickListener(new View.OnClickListener() {
				// A tap repeats the first-run path from onCreate: blocking dialog, install on a
				// worker thread, and this Runnable posted again on failure; on success
				// mInstallResults dismisses the dialog.
				public void onClick(View v) {
					// Show initialize dialog
					showDialog(DIALOG_INITIALIZE);
					
					// Try initialization again
					Thread t = new Thread(new Runnable() {
						public void run() {
							if (!installDrinks()) {
								mInitializeFailedHandler.post(mInitializeFailedResults);
							}
						}
					});
					t.setPriority(Thread.NORM_PRIORITY);
					t.start();
					
				}
			});
			
		}
	};
	
	/**
	 * Method to initialize the drinks activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drinks_activity);
		
		mEmptyText = (TextView) findViewById(R.id.empty_text);
		
		Intent intent = getIntent();
		
		// Any action other than VIEW_ALL, including a missing one, gives favorites mode.
		if (VIEW_ALL.equals(intent.getAction())) {
			mMode = MODE_ALL;
		}
		else {
			mMode = MODE_FAVORITES;
		}
		
		// mCursor is still null here; onResume supplies the first cursor through changeCursor.
		mAdapter = new DrinksAdapter(this, mCursor);
		// Typing filters the list through DrinksAdapter.runQueryOnBackgroundThread.
		getListView().setTextFilterEnabled(true);
		// Registers this activity to build context menus for long-pressed rows.
		getListView().setOnCreateContextMenuListener(this);
		
		// Favorites mode skips the alert bar setup and all network work.
		if (mMode == MODE_ALL) {
			// Get views for new drinks alert
			mNewDrinksAlert = (LinearLayout) findViewById(R.id.new_drinks);
			mNewDrinksAlert.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(DIALOG_NEW_DRINKS);
				}
			});
			mNewDrinksText = (TextView) findViewById(R.id.new_drinks_text);
			mNewDrinksImg = (ImageView) findViewById(R.id.install_img);
			mNewDrinksProgress = (LinearLayout) findViewById(R.id.install_progress);
			mHideNewDrinksAlert = (ImageButton) findViewById(R.id.hide);
			mHideNewDrinksAlert.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Slides the bar down by its own height, then sets it gone once the animation
					// ends so it stops taking space and taps.
					TranslateAnimation anim = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,
							Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
					anim.setDuration(500);
					anim.setInterpolator(DrinksActivity.this, android.R.anim.accelerate_decelerate_interpolator);
					anim.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation arg0) {
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							mNewDrinksAlert.setVisibility(View.GONE);
						}
					});
					mNewDrinksAlert.startAnimation(anim);
					// Set at once, before the animation ends, which lets onPrepareOptionsMenu
					// offer the install item.
					mNewDrinksHidden = true;
				}
			});
			mHideNewDrinksAlertLayout = (LinearLayout) findViewById(R.id.hide_layout);
			mHideNewDrinksAlertLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// The surrounding layout forwards taps to the hide button so both run the same
					// animation.
					mHideNewDrinksAlert.performClick();
				}
			});
			
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			
			// Check for "hasInitialized" and if data exists to count (only pattern to verify installation)
			boolean hasInitialized;
			// Read before the reset below, but the start decision also checks the empty-database
			// result, so either condition alone triggers initialization.
			if (sharedPref.getInt(PREF_HAS_INITIALIZED, 0) == 1) {
				hasInitialized = true;
			}
			else {
				hasInitialized = false;
			}
			
			// Determine if database is empty
			Cursor tempCursor = getContentResolver().query(Bartender.Drinks.CONTENT_URI, new String[] { "_id" }, null, null, null); 
			boolean emptyBartenderDb;
			// A null cursor is counted as an empty database.
			if (tempCursor != null && tempCursor.getCount() != 0) {
				emptyBartenderDb = false;
			}
			else {
				emptyBartenderDb = true;
			}
			if (tempCursor != null) {
				tempCursor.close();
			}
			
			// If database empty, reset "hasInitialized" and the update time
			if (emptyBartenderDb) {
				// An empty table with the flag still set is reset so installDrinks requests with
				// -1 and the success Runnable takes its first-run branch.
				SharedPreferences.Editor sharedPrefEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();
				sharedPrefEdit.putInt(PREF_HAS_INITIALIZED, 0);
				sharedPrefEdit.putInt(PREF_DRINKS_UPDATE_TIME, -1);
				sharedPrefEdit.commit();
			}
			
			Thread t;
			
			// First run blocks behind the progress dialog at normal priority; otherwise the update
			// check and the ratings refresh run in order on one low-priority thread, so ratings
			// are fetched only after the check has posted its result.
			if (!hasInitialized || emptyBartenderDb) { // Start initialization task
				showDialog(DIALOG_INITIALIZE);
				t = new Thread(new Runnable() {
					public void run() {
						if (!installDrinks()) {
							mInitializeFailedHandler.post(mInitializeFailedResults);
						}
					}
				});
				t.setPriority(Thread.NORM_PRIORITY);
			}
			else { // Check for updates
				t = new Thread(new Runnable() {
					public void run() {
						checkDrinksUpdate();
						getRatings();
					}
				});
				t.setPriority(Thread.MIN_PRIORITY);
			}
			
			t.start();
		}
	}
	
	/**
	 * Called when the user returns to this Activity.
	 * Re-queries the drinks if the sort order changed and refreshes the empty text.
	 */
	@Override
    public void onResume() {
        super.onResume();
        
        // Runs after onCreate and on each return to the front, so a sort preference changed
        // elsewhere takes effect here.
        if (mMode == MODE_ALL) { // All-drinks browsing mode.
        	mMode = MODE_ALL;
        	
        	// Check preferences sort type and set sort string
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        	String sort;
        	// Any stored sort value other than the title one sorts by public rating, highest
        	// first.
        	if (prefs.getString(BartenderPreferenceActivity.KEY_SORT_TYPE, BartenderPreferenceActivity.SORT_BY_TITLE).equals(BartenderPreferenceActivity.SORT_BY_TITLE)) {
        		sort = "title ASC";
        	}
        	else {
        		sort = "rating_public DESC";
        	}
        	
        	// Re-queries only when the sort differs from the last one; the first resume always
        	// queries because mSortStr starts empty.
        	if (!sort.equals(mSortStr)) {
        		mSortStr = sort;
            	
            	mEmptyText.setText(EMPTY_BROWSE);
            	
        		// managedQuery ties the cursor to the activity lifecycle; changeCursor also stores
        		// it in mCursor and releases the previous one.
        		mCursor = managedQuery(Bartender.Drinks.CONTENT_URI, PROJECTION, null, null, mSortStr);
            	mAdapter.changeCursor(mCursor);
            	setListAdapter(mAdapter);
        	}
        }
        else { // Favorites browsing mode
        	// Favorites mode queries only on the first resume, always sorted by title.
        	if (mSortStr.equals("")) { // Haven't set up yet
        		mSortStr = "title ASC";
        		
        		mEmptyText.setText(EMPTY_FAVORITES);
            	
            	String where = "favorite=1";
            	mCursor = managedQuery(Bartender.Drinks.CONTENT_URI, PROJECTION, where, null, mSortStr);
            	mAdapter.changeCursor(mCursor);
            	setListAdapter(mAdapter);
        	}
        }
        // Runs on every resume so the empty message matches the current row count.
        updateEmptyText();
    }
    
    /**
     * Updates empty list text correctly.
     */
    private void updateEmptyText() {
    	// A null adapter is treated like an empty one.
    	if (getListAdapter() == null || getListAdapter().isEmpty()) {
    		mEmptyText.setVisibility(View.VISIBLE);
    	}
    	else {
    		mEmptyText.setVisibility(View.GONE);
    	}
    }
    
    /**
     * When a list item is clicked, pass the drink's URI into a
     * ViewDrinkActivity and open ViewDrinkActivity.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Reads the id from mCursor at the clicked position, which relies on mCursor being the
    	// adapter's current cursor; changeCursor keeps that true after filtering.
    	mCursor.moveToPosition(position);
    	long drinkId = mCursor.getLong(INDEX_ID);
    	Uri uri = ContentUris.withAppendedId(Bartender.Drinks.CONTENT_URI, drinkId);
    	// The drink's content URI is passed as the intent data for ViewDrinkActivity.
    	startActivity(new Intent(Intent.ACTION_VIEW, uri, this, ViewDrinkActivity.class));
    }
    
    /**
     * Creates the context menu that is displayed upon long-clicks.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        // info.id is the row's _id as reported by the adapter.
        mDrinkId = info.id;
        
        menu.setHeaderTitle("Select action:");
        
        if (mMode == MODE_ALL) {
            // Reads the stored favorite flag so the menu offers the opposite action.
            Uri uri = ContentUris.withAppendedId(Bartender.Drinks.CONTENT_URI, mDrinkId);
            // Only query the favorite property
            Cursor cursor = getContentResolver().query(uri, new String[] {"favorite"},
                    null, null, null);
            
            // Determine from the favorite property which menu item to add to create
            if (cursor.moveToFirst()) {
            	// Only the value 1 counts as favorite; if the row is not found, no item is added.
            	mIsFavorite = (cursor.getInt(0) == 1);
	    		cursor.close();
	    		
	    		if (mIsFavorite) {
	    			menu.add(0, CONTEXTUAL_FAVORITE, 0, "Remove from favorites");
	    		}
				else {
					menu.add(0, CONTEXTUAL_FAVORITE, 0, "Add to favorites");
				}
            }
        }
        else { // Favorites browsing mode
        	// Every row in favorites mode is a favorite, so no lookup is needed.
        	mIsFavorite = true;
        	menu.add(0, CONTEXTUAL_FAVORITE, 0, "Remove from favorites");	
        }
        
        
    }
    
    /**
     * Updates the record in the DB after a menu item is selected.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	boolean returnValue = true;
    	switch (item.getItemId()) {
	        case CONTEXTUAL_FAVORITE:
	        	ContentValues values = new ContentValues();
	        	// Writes the opposite of the state captured when the menu was built, e.g.
	        	// mIsFavorite true writes 0.
	        	if (mIsFavorite) {
	        		values.put("favorite", 0);
	        	}
	        	else {
	        		values.put("favorite", 1);
	        	}
	        	Uri uri = ContentUris.withAppendedId(Bartender.Drinks.CONTENT_URI, mDrinkId);
	        	getContentResolver().update(uri, values, null, null);
	            break;
            default:
            	// Unknown items return false so they are left to other handlers.
            	returnValue = false;
        }
    	
    	return returnValue;
    }
    
    /**
     * Prepares the options menu each time it is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        menu.removeItem(MENU_INSTALL); // Always remove previous install item
        
        // The install item appears only while no install has succeeded and the alert bar is
        // hidden, giving a way back to it; e.g. after the hide button, the next menu opening shows
        // it.
        if (!mNewDrinksInstalled && mNewDrinksHidden) { // Only if notification is hidden
        	menu.add(0, MENU_INSTALL, 0, "Install New Drinks").setIcon(R.drawable.ic_menu_upload);
        }
        
        // The add-drink item is removed in all-drinks mode, so it can only remain in favorites
        // mode.
        if (mMode == MODE_ALL) {
        	menu.removeItem(MENU_ADD_DRINK);
        }
        
        return true;
    }
    
    // Options menu constants
    private static final int MENU_INSTALL = 10;
    private static final int MENU_ADD_DRINK = 11;
    
    /**
     * Called when an options menu item is pressed and calls the matching
     * functionality for that item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
			case MENU_INSTALL:
				// Show notification
				showNewDrinksAlert();
	            return true;
	        case MENU_ADD_DRINK:
	        	// Opens the editor for a new drink, passing this activity's intent data unchanged.
	        	Intent i = new Intent(Intent.ACTION_INSERT, getIntent().getData(), this, EditDrinkActivity.class);
	        	startActivity(i);
	        	return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Creates the install updates dialog and the initialization dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch(id) {
        	case DIALOG_NEW_DRINKS:
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setTitle("Install updates:");
        		builder.setIcon(R.drawable.ic_dialog_menu_generic);
        		// The message is the update description from checkDrinksUpdate as it stands when
        		// the dialog is built.
        		builder.setMessage(mUpdatesString);
        		builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				// Change view to installing state
        				mNewDrinksAlert.setClickable(false);
						// Puts the bar in its installing state: not clickable, spinner shown, hide
						// control gone until a result Runnable restores it.
						mNewDrinksAlert.setFocusable(false);
						mNewDrinksText.setText("Installing...");
						mNewDrinksImg.setVisibility(View.GONE);
						mNewDrinksProgress.setVisibility(View.VISIBLE);
						mHideNewDrinksAlertLayout.setVisibility(View.GONE);
						// Start install task
        				Thread t = new Thread(new Runnable() {
        					public void run() {
        						// Success posts mInstallResults from inside installDrinks, so only
        						// failure needs posting here.
        						if (!installDrinks()) {
        							mInstallHandler.post(mInstallFailedResults);
        						}
        					}
        				});
        				t.setPriority(Thread.NORM_PRIORITY);
        				t.start();
        			}
        		});
        		builder.setNeutralButton("Cancel", null);
        		dialog = builder.create();
        		break;
        	case DIALOG_INITIALIZE:
        		ProgressDialog progressDialog = new ProgressDialog(this);
        		dialog = progressDialog;
        		progressDialog.setIcon(R.drawable.ic_dialog_alert);
        		progressDialog.setTitle("Bartender Initialization");
        		progressDialog.setMessage("Initializing for the first time. This may take up to several minutes. Please wait...");
        		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        		// Not cancelable, so the first-run install cannot be dismissed by the user;
        		// mInstallResults or mInitializeFailedResults dismiss it.
        		progressDialog.setCancelable(false);
        		break;
        }
        
        return dialog;
    }
    
    /**
     * Capture back press and handle if isInstalling = 1
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean isInstalling;
    	boolean returnValue = true;
    	switch (event.getKeyCode()) {
    		case KeyEvent.KEYCODE_BACK:
    			// Reads the flag committed by installDrinks, so it reflects an install running on
    			// a worker thread.
    			isInstalling = (PreferenceManager.getDefaultSharedPreferences(this).getInt(PREF_IS_INSTALLING, 0) == 1);
    			
    			if (isInstalling) {
    				// Notify user with Toast
    				Toast t = Toast.makeText(this, "Please wait for updates to finish installing. Use the home button to return to your home screen, if necessary.", Toast.LENGTH_LONG);
    				t.show();
    				// Consumes the back press while installing, returning true without calling
    				// super, so the activity stays open.
    				break;
    			}
    			// Not installing: fall through to default handling
    		default:
    			// Other keys, and back when no install runs, get the default handling.
    			returnValue = super.onKeyDown(keyCode, event);
    			break;
    	}
    	
    	return returnValue;
    }
    
    /**
     * Custom adapter to handle the display and retrieval of the list of all drinks
     * along with their details.
     */
	private class DrinksAdapter extends CursorAdapter implements Filterable {
		/**
		 * Kept to call managedQuery and stopManagingCursor on the activity.
		 */
		private DrinksActivity mContext;
		
		/**
		 * Constructor for the adapter.
		 */
		public DrinksAdapter(DrinksActivity context, Cursor c) {
			// The cursor may be null; rows appear once changeCursor supplies one.
			super(context, c);
			mContext = context;
		}
		
		/**
		 * Method to create a new view when it cannot reuse another view.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Create view
			View view = LayoutInflater.from(context).inflate(R.layout.drinks_item, parent, false);
			return view;
		}
		
		/**
		 * Method to bind a view with data.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView text = (TextView) view.findViewById(R.id.text);
			// The title is read by the column index shared with PROJECTION.
			String textStr = cursor.getString(INDEX_TITLE);
			text.setText(textStr);
			
			// Ratings
			LinearLayout ratingLayout = (LinearLayout) view.findViewById(R.id.rating_layout);
			
			// Favorites mode never shows a rating.
			if (mMode == MODE_FAVORITES) { // Hide rating
				ratingLayout.setVisibility(View.GONE);
			}
			else { // Show either public or private rating if available (read rating_own first)
				RatingBar rating = (RatingBar) view.findViewById(R.id.rating_view);
				float ratingOwnValue = cursor.getFloat(INDEX_RATING_OWN);
				float ratingPublicValue = cursor.getFloat(INDEX_RATING_PUBLIC);
				
				// The own rating wins when it is at least 1, otherwise a positive public rating is
				// shown; e.g. own 0 and public 3.5 shows 3.5, own 4 and public 3.5 shows 4, and
				// both 0 hides the bar.
				if (ratingOwnValue >= 1) { // Show own
					ratingLayout.setVisibility(View.VISIBLE);
					rating.setRating(ratingOwnValue);
				}
				else if (ratingPublicValue > 0) { // Show public
					ratingLayout.setVisibility(View.VISIBLE);
					rating.setRating(ratingPublicValue);
				}
				else { // Hide
					ratingLayout.setVisibility(View.GONE);
				}
					
			}
			
			// Heart image
			LinearLayout heartImage = (LinearLayout) view.findViewById(R.id.heart);
			// Only the value 1 shows the heart; INVISIBLE keeps the heart's space in the row,
			// unlike GONE.
			boolean favorite = (cursor.getInt(INDEX_FAVORITE) == 1);
			
			if (favorite) {
				heartImage.setVisibility(View.VISIBLE);
			}
			else {
				heartImage.setVisibility(View.INVISIBLE);
			}
		}
		
		/**
		 * Method to handle filtering of cursor.
		 */
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// A filter query provider, when one is set, overrides the built-in query.
			if (getFilterQueryProvider() != null) {
				return getFilterQueryProvider().runQuery(constraint);
			}
			
			StringBuilder buffer = null;
			String[] args = null;
			// Builds an upper-cased GLOB match on title; e.g. in favorites mode "gin" gives
			// favorite=1 AND UPPER(title) GLOB ? with argument *GIN*, matching any title
			// containing gin in any case. GLOB characters typed into the constraint still act as
			// wildcards.
			if (constraint != null) {
				buffer = new StringBuilder();
				if (mMode == MODE_FAVORITES) {
					buffer.append("favorite");
					buffer.append("=1 AND ");
				}
				buffer.append("UPPER(");
				buffer.append("title");
				buffer.append(") GLOB ?");
				args = new String[] { "*" + constraint.toString().toUpperCase() + "*" };
			}
			else {
				// Without a constraint, all-drinks mode queries with no selection and favorites
				// mode keeps only favorites.
				if (mMode == MODE_FAVORITES) {
					buffer = new StringBuilder();
					buffer.append("favorite");
					buffer.append("=1");
				}
			}
			
			// The result becomes the adapter's cursor through changeCursor, sorted like the
			// current list.
			return mContext.managedQuery(Bartender.Drinks.CONTENT_URI, PROJECTION,
					buffer == null ? null : buffer.toString(), args, mSortStr);
		}
		
		/**
		 * Method to handle cursor replacing.
		 */
		@Override
		public void changeCursor(Cursor cursor) {
			// Updates the activity's mCursor first so list clicks read the same cursor that is
			// shown.
			DrinksActivity.this.mCursor = cursor;
			// Stops the activity managing the old cursor before the superclass closes it, so the
			// activity does not later act on a closed cursor.
			mContext.stopManagingCursor(getCursor());
			super.changeCursor(cursor);
		}
	}
	
}
