/*
 * Shows one drink read from the content URI in the launching intent: its title, ingredients,
 * instructions, glass and ratings. onCreate finds the views and wires up the rating widgets. Each
 * onResume queries the drink and its ingredient rows again, fills the views and sets mState, which
 * the options menu and onPause read. Picking an own rating writes it locally at once. onPause then
 * posts it to the server on a background thread when it differs from the last submitted value, and
 * the menu leads to EditDrinkActivity or deletes the drink with its ingredients.
 */
package com.android.bartender;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.android.bartender.Bartender.Drinks;
import com.android.bartender.Bartender.Ingredients;

public class ViewDrinkActivity extends Activity {
	/**
	 * The order of these columns fixes the INDEX_* constants below, so adding or moving a column
	 * means renumbering them, or the getters read the wrong field.
	 */
	private static final String[] PROJECTION = new String[] {
				"_id",				// INDEX_ID = 0;
				"drink_code",		// INDEX_CODE = 1;
				"state", 			// INDEX_STATE = 2;
				"title", 			// INDEX_TITLE = 3;
				"instructions",		// INDEX_INSTRUCTIONS = 4;
				"glass",			// INDEX_GLASS = 5;
                "rating_public",    // INDEX_RATING_PUBLIC = 6;
                "rating_own",       // INDEX_RATING_OWN = 7;
                "rating_submitted"  // INDEX_RATING_SUBMITTED = 8;
			};
	/**
	 * Projection for the ingredient rows of one drink; INDEX_PRODUCT and INDEX_QUANTITY index into
	 * this array, not into PROJECTION.
	 */
	private static final String[] INGREDIENTS_PROJECTION = new String[] {
		"_id",			// INDEX_ID = 0;
		"product",		// INDEX_PRODUCT = 1;
		"quantity"		// INDEX_QUANTITY = 2;
	};
	
	private static final int INDEX_ID = 0;
	private static final int INDEX_CODE = 1;		
	private static final int INDEX_STATE = 2;
	private static final int INDEX_TITLE = 3;	
	private static final int INDEX_INSTRUCTIONS = 4;
	private static final int INDEX_GLASS = 5; 
	private static final int INDEX_RATING_PUBLIC = 6;
	private static final int INDEX_RATING_OWN = 7;
	private static final int INDEX_RATING_SUBMITTED = 8;
	/**
	 * These two share values with INDEX_CODE and INDEX_STATE but apply only to cursors built from
	 * INGREDIENTS_PROJECTION.
	 */
	private static final int INDEX_PRODUCT = 1;
	private static final int INDEX_QUANTITY = 2;
	  
	 /**
	  * Item ids that onPrepareOptionsMenu adds and onOptionsItemSelected switches on.
	  */
	 private static final int MENU_DELETE_DRINK = 0;
	 private static final int MENU_EDIT_DRINK = 1;
	
	/**
	 * Holds STATE_SUBMITTED until onResume reads the drink's state column; the menu choice and the
	 * upload in onPause both depend on it.
	 */
	private int mState = Drinks.STATE_SUBMITTED;
	private Uri mUri;
    /**
     * The current drink row, replaced on each resume; the rating listener and onPause read the id,
     * code and submitted rating from it.
     */
    private Cursor mDrinkCursor;
	private TextView mTitleView;
	private LinearLayout mIngredientsView;
	private TextView mInstructionsView;
	private ImageView mGlassView;
	private TextView mGlassLabel;
	/**
	 * Glass names from resources, indexed by the same glass number that getGlassImage maps to a
	 * picture.
	 */
	private String[] mGlassStrings;
    private RatingBar mRatingView;
    /**
     * Two alternate layouts: one shows the single combined rating in mRatingView, and the other
     * holds the public and own rating bars; the listeners keep only one of them visible.
     */
    private LinearLayout mRatingsViewLayout;
    private LinearLayout mRatingsEditLayout;
    private RatingBar mRatingPublic;
    private RatingBar mRatingOwn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// remove window title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Must come after requestWindowFeature, because window features requested once content is
		// set cause an exception.
		setContentView(R.layout.view_drink_activity);
		
		final Intent intent = getIntent();
		// The drink URI that onResume queries and that the delete and edit actions reuse.
		mUri = intent.getData();
		
		mTitleView = (TextView) findViewById(R.id.title_view);
		// ORs in the underline flag so the paint flags already set are kept.
		mTitleView.setPaintFlags(mTitleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mRatingsViewLayout = (LinearLayout) findViewById(R.id.ratings_view_layout);
        mRatingsEditLayout = (LinearLayout) findViewById(R.id.ratings_edit_layout);
		mRatingView = (RatingBar) findViewById(R.id.rating_view);
        mRatingPublic = (RatingBar) findViewById(R.id.rating_public);
        mRatingOwn = (RatingBar) findViewById(R.id.rating_own);
		mGlassLabel = (TextView) findViewById(R.id.glass_label);
    	mGlassView = (ImageView) findViewById(R.id.glass_view);
		mIngredientsView = (LinearLayout) findViewById(R.id.ingredients_view);
		mInstructionsView = (TextView) findViewById(R.id.instructions_view);
		
		mGlassStrings = getResources().getStringArray(R.array.glass_items);
		
		// set up listener for own rating bar
		mRatingOwn.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Programmatic setRating calls, such as those in onResume, report fromUser as
                // false, so only a user's choice is stored.
                if (fromUser) {
                    mRatingsViewLayout.setVisibility(View.VISIBLE);
                    mRatingsEditLayout.setVisibility(View.GONE);
                    mRatingView.setRating(rating);
                    
                    // Stores the own rating locally right away; the server only hears of it in
                    // onPause, which compares it with rating_submitted.
                    int drinkId = mDrinkCursor.getInt(INDEX_ID);
                    ContentValues values = new ContentValues();
                    values.put("rating_own", rating);
                    getContentResolver().update(Drinks.CONTENT_URI, values, "_id = "
                        + String.valueOf(drinkId), null);
                }
            }
        });
		
		// Tapping the read-only rating opens the editable bars; choosing an own rating switches
		// back.
		mRatingsViewLayout.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        mRatingsViewLayout.setVisibility(View.GONE);
		        mRatingsEditLayout.setVisibility(View.VISIBLE);
		    }
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Queried again on every resume so edits made in EditDrinkActivity show up on return;
		// the cursor of the previous resume is released first.
		if (mDrinkCursor != null) {
			// Stops the activity managing the old cursor before closing it, so the activity no
			// longer tracks a cursor that is already closed.
			stopManagingCursor(mDrinkCursor);
			mDrinkCursor.close();
		}
		mDrinkCursor = managedQuery(mUri, PROJECTION, null, null, null);
		
		if (mDrinkCursor != null && mDrinkCursor.moveToFirst()) {
			mState = mDrinkCursor.getInt(INDEX_STATE);
			String title = mDrinkCursor.getString(INDEX_TITLE);
			String instructions = mDrinkCursor.getString(INDEX_INSTRUCTIONS);
			mTitleView.setText(title);
			mInstructionsView.setText(instructions);
			
			// Worked example: own 0 and public 3.5 leave mRatingOwn untouched and show 3.5 in
			// mRatingView, while own 4 shows 4. A public 0.5 is skipped by mRatingPublic, being
			// below 1, but still shown by mRatingView, which only needs it above 0.
			float ratingOwn = mDrinkCursor.getFloat(INDEX_RATING_OWN);
			float ratingPublic = mDrinkCursor.getFloat(INDEX_RATING_PUBLIC);
            
			// only ratings of at least 1 are shown in the rating bars
			if (ratingOwn >= 1) {
				mRatingOwn.setRating(ratingOwn);
			}
			
            if (ratingPublic >= 1) {
                mRatingPublic.setRating(ratingPublic);
            }
            
            // display a valid rating
            if (ratingOwn >= 1) {
                mRatingView.setRating(ratingOwn);
            } else if (ratingPublic > 0) {
                mRatingView.setRating(ratingPublic);
            }

			int id = mDrinkCursor.getInt(INDEX_ID);
			
			// Selects this drink's ingredient rows by the drink's _id.
			String query = "drink_id=" + id;
			
			Cursor ingredientCursor = getContentResolver().query(Ingredients.CONTENT_URI,
					INGREDIENTS_PROJECTION, query, null, null);
			
			// Clears the rows left from the previous resume so ingredients are not listed twice.
			mIngredientsView.removeAllViews();
			
			LayoutInflater inflater = getLayoutInflater();
			
			while (ingredientCursor.moveToNext()) {		
				String product = ingredientCursor.getString(INDEX_PRODUCT);
				String quantity = ingredientCursor.getString(INDEX_QUANTITY);
				
				// Each row is inflated from its own layout and added to the list in cursor order.
				View view = inflater.inflate(R.layout.ingredient_item_view, null);
				mIngredientsView.addView(view);
				
				TextView productView = (TextView) view.findViewById(R.id.ingredient_product);
				TextView quantityView = (TextView) view.findViewById(R.id.ingredient_quantity);
				
				productView.setText(product);
				quantityView.setText(quantity);
			}
			ingredientCursor.close();
			
			// The glass number picks both the label from mGlassStrings and the image.
			int glass = mDrinkCursor.getInt(INDEX_GLASS);
			mGlassLabel.setText(mGlassStrings[glass]);
	        
	        mGlassView.setImageBitmap(getGlassImage(glass));
	        
		} else {
			// With no row for the URI, for example after the drink was deleted, the screen closes.
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Only drinks with state 1 push ratings to the server; state 0 drinks only store the own
		// rating locally (see onPrepareOptionsMenu, where state 0 gets Edit and Delete). A missing
		// drink leaves the cursor empty, and nothing is sent.
		if (mDrinkCursor != null && mState == Drinks.STATE_SUBMITTED && mDrinkCursor.moveToFirst()) {
			// Example: rating_submitted 3.0 with the own bar at 4.0 posts rating=4.0 and
			// previous_rating=3.0; equal values skip the post.
			final float previousRating = mDrinkCursor.getFloat(INDEX_RATING_SUBMITTED);
			final float rating = mRatingOwn.getRating();
			final int drinkId = mDrinkCursor.getInt(INDEX_ID);
			final int drinkCode = mDrinkCursor.getInt(INDEX_CODE);
			
			if (previousRating != rating) {
    			// The network post runs on a new thread so onPause returns without waiting; the
    			// values it needs are copied into finals first.
    			Thread t = new Thread(new Runnable() {
                    public void run() {
                        String uri = BartenderHelper.URL_SUBMIT_RATING
                                + String.valueOf(drinkCode) + "&rating=" + String.valueOf(rating) 
                                + "&previous_rating=" + String.valueOf(previousRating);
                        
                        try {
                            String status = HttpHelper.httpPostNoContent(uri);
                            
                            // The reply body is read as a number: 1 counts as success, and a
                            // non-numeric reply throws and lands in the catch below.
                            int statusInt = Integer.parseInt(status);
                            
                            if (statusInt == 1) {
                                // Recording the sent rating as rating_submitted stops the same
                                // value being posted again on a later pause.
                                ContentValues values = new ContentValues();
                                values.put("rating_submitted", rating);
                                getContentResolver().update(Drinks.CONTENT_URI, values, "_id = "
                                        + String.valueOf(drinkId), null);
                                
                                Log.i("Bartender", "Submitted rating");
                            } else {
                                Log.e("Bartender", "Problem submitting rating");
                            }
                        } catch (Exception e) {
                            // Failures are only logged and rating_submitted stays unchanged, so a
                            // later pause posts again while the values still differ.
                            Log.i("Bartender", "Did not submit rating: " + e);
                        }
                    }
                });
                t.setPriority(Thread.NORM_PRIORITY);
                t.start();
			}
		}
	}
	
    /**
     * Maps a glass number to a decoded bitmap; 16 and any unlisted number, negatives included,
     * fall back to the wine picture.
     */
    private Bitmap getGlassImage(int index) {
        Bitmap bitmap;
    
        switch (index) {
            case 0: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.beer);
                break;
            case 1: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.brandy);
                break;
            case 2: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.champagne);
                break;
            case 3: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.martini);
                break;
            case 4: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.collins);
                break;
            case 5: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cordial);
                break;
            case 6: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.highball);
                break;
            case 7: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.irish_coffee);
                break;
            case 8: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.margarita);
                break;
            case 9: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pousse);
                break;
            case 10: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bowl);
                break;
            case 11: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rocks);
                break;
            case 12: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sherry);
                break;
            case 13: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shot);
                break;
            case 14: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sour);
                break;
            case 15: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.special);
                break;
            case 16: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wine);
                break;
            default: bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wine);
                break;
        }
        
        return bitmap;
    }
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// The menu is rebuilt each time it opens, so clearing it keeps items from piling up and
		// lets it follow the current mState.
		menu.clear();
		
		if (mState == Drinks.STATE_UNSUBMITTED) {
			menu.add(0, MENU_EDIT_DRINK, 0, "Edit Drink").setIcon(R.drawable.ic_menu_edit);
			menu.add(0, MENU_DELETE_DRINK, 0, "Delete Drink").setIcon(R.drawable.ic_menu_delete);
		} else {
		    // Submitted drinks get only the edit item under another label; it has the same id, so
		    // it opens EditDrinkActivity too.
		    menu.add(0, MENU_EDIT_DRINK, 0, "Submit Edit").setIcon(R.drawable.ic_menu_edit);
		}
		
		return true;
	}
    
    @Override
  	public boolean onOptionsItemSelected(MenuItem item) {
  		boolean handled = false;
  		
  		switch (item.getItemId()) {
		case MENU_DELETE_DRINK:
			if (mUri != null) {
				// Deletes the drink row first, then its ingredients; index 1 of the URI path is
				// taken as the drink id, so a two-segment path ending in 5 gives "5".
				getContentResolver().delete(mUri, null, null);
				getContentResolver().delete(Ingredients.CONTENT_URI, 
						"Ingredients.drink_id = ?",
						new String[] { mUri.getPathSegments().get(1) });
			}
			
			finish();
			handled = true;
			break;
		case MENU_EDIT_DRINK:
		    // Opens the editor on the same drink URI with ACTION_EDIT.
		    Intent intent = new Intent(Intent.ACTION_EDIT, mUri, this, EditDrinkActivity.class);
		    startActivity(intent);
		    handled = true;
		    break;
  		default:
  			// Ids not handled here go to the superclass, whose result is returned.
  			handled = super.onOptionsItemSelected(item);
  			break;
  		}
  		
  		return handled;
  	}
    
}
