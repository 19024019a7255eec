package com.android.bartender;

import static com.android.bartender.BartenderHelper.PREF_IS_INSTALLING;
import static com.android.bartender.BartenderHelper.PREF_MODE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;

/**
 * Search screen: a list whose first two rows are headers for the search mode and the ingredient
 * list, followed by drinks matching the user's ingredients. The user ingredients are loaded
 * asynchronously and the drink query is built in onQueryComplete from them.
 */
public class SearchActivity extends Activity {

	private static final int DIALOG_INGREDIENTS = 2;
	private static final int DIALOG_MODE = 1;
	private static final String EMPTY_ALL = "No drinks can be made from the given ingredients. Please use the Ingredient Selector to add more ingredients.";
	private static final String EMPTY_ONE = "No drinks contain all listed ingredients. Please use the Ingredient Selector to remove some ingredients.";
	/**
	 * Column indexes into PROJECTION; they must move together if the projection order changes.
	 */
	private static final int INDEX_FAVORITE = 2;
	private static final int INDEX_RATING_OWN = 4;
	private static final int INDEX_RATING_PUBLIC = 3;
	private static final int INDEX_TITLE = 1;
	/**
	 * Index of "product" in INGREDIENTS_PROJECTION and USER_INGREDIENTS_PROJECTION.
	 */
	private static final int INDEX_USER_PRODUCT = 1;
	/**
	 * Mode values double as indexes into R.array.search_modes and as the "mode" column of the user
	 * ingredients table, so their order must match that array.
	 */
	private static final int MODE_ALL = 1;
	private static final int MODE_ONE = 0;
	
	private static final String[] PROJECTION = new String[] {
		"_id",
		"title",
		"favorite",
		"rating_public",
		"rating_own"
	};
	private static final String[] INGREDIENTS_PROJECTION = new String[] {
		"_id",
		"product"
	};
	private static final String[] USER_INGREDIENTS_PROJECTION = new String[] {
		"_id",
		"product"
	};
	
	private DrinksAdapter mAdapter;
	private DrinksQueryHandler mDrinksQueryHandler;
	private TextView mEmptyText;
	private TextView mIngredientsStringView;
	private ListView mList;
	private TextView mModeStringView;
	private UserIngredientsAdapter mUserIngredientsAdapter;
	private Cursor mUserIngredientsCursor;
	
	int mMode = MODE_ONE;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Remove window title on pre-3.0 devices
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		// Set content View
		setContentView(R.layout.search_activity);
		
		// Initialize class variables
		mDrinksQueryHandler = new DrinksQueryHandler(getContentResolver());
		
		// Restore last search mode
		mMode = PreferenceManager.getDefaultSharedPreferences(this).getInt(PREF_MODE, MODE_ONE);

		// Initialize header views
		LayoutInflater inflater = getLayoutInflater();
		View searchIngredientsHeader = inflater.inflate(R.layout.search_header_chooser, null);
		mIngredientsStringView = (TextView) searchIngredientsHeader.findViewById(R.id.ingredients);
		View searchTypeHeader = inflater.inflate(R.layout.search_header_type, null);
		mModeStringView = (TextView) searchTypeHeader.findViewById(R.id.mode);
		String[] modes = getResources().getStringArray(R.array.search_modes);
		// mMode comes from preferences and indexes the modes array; a stored value outside the
		// array's range throws here.
		mModeStringView.setText(modes[mMode]);
		View listSeparator = inflater.inflate(R.layout.list_separator, null);
		
		// Set empty list text
		mEmptyText = (TextView) findViewById(R.id.empty_text);
		
		// Set list view and add headers
		mList = (ListView) findViewById(R.id.list);
		// Header order fixes the click positions: 0 opens the mode dialog, 1 the ingredient
		// dialog, and drink rows start at 3 after the non-selectable separator.
		mList.addHeaderView(searchTypeHeader);
		mList.addHeaderView(searchIngredientsHeader);
		mList.addHeaderView(listSeparator, null, false);
		
		// Set list item click listener
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				if(position == 0){
					showDialog(DIALOG_MODE);
				}
				else if (position == 1) {
					// The dialog reads the user ingredients, so it waits until their query returns.
					if (mUserIngredientsCursor != null && !mUserIngredientsCursor.isClosed())
						showDialog(DIALOG_INGREDIENTS);
				}
				else {
					// For drink rows, id is the adapter's _id, so it addresses the drink directly.
					Uri uri = ContentUris.withAppendedId(Bartender.Drinks.CONTENT_URI, id);
					startActivity(new Intent(
							Intent.ACTION_VIEW, uri, SearchActivity.this, ViewDrinkActivity.class));
				}
			}
		});
		
		// Initialize query adapter with a null cursor and start first query
		mAdapter = new DrinksAdapter(this, null);
		mList.setAdapter(mAdapter);
		// Starts the async chain; the drink list stays empty until the user ingredients query
		// returns.
		requery();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Store search mode for next launch
		SharedPreferences.Editor sharedPref = PreferenceManager.getDefaultSharedPreferences(this).edit();
		sharedPref.putInt(PREF_MODE, mMode);		
		// commit writes synchronously so the mode is stored before the activity can be killed.
		sharedPref.commit();
	}
	
	/*
	 * Helper method for search dialog to change search mode, followed by requery()
	 */
	private void changeMode(int mode) {
		// Ignores out-of-range choices and reselecting the current mode, so no needless requery is
		// started.
		if ((mode == MODE_ONE || mode == MODE_ALL) && mMode != mode) {
			mMode = mode;
			String[] modes = getResources().getStringArray(R.array.search_modes);
			mModeStringView.setText(modes[mode]);
			requery();
		}
	}
	
	/*
	 * Reloads the user ingredients of the current mode; the drink query follows in onQueryComplete.
	 */
	private void requery() {
		// Cleanup old query
		if (mUserIngredientsCursor != null) {
			// The previous cursor is closed here because onQueryComplete replaces the field;
			// unmanaging first keeps the activity from touching a closed cursor later.
			stopManagingCursor(mUserIngredientsCursor);
			mUserIngredientsCursor.close();
		}
		
		// Send query to query handler (returns in onQueryComplete)
		mDrinksQueryHandler.startQuery(
				0,
				null,
				Bartender.UserIngredients.CONTENT_URI,
				USER_INGREDIENTS_PROJECTION,
				"mode=" + mMode,
				null,
				null
				);
	}
	
	
	/**
	 * Dialogs are created once and cached by showDialog; the ingredient dialog is rebuilt each
	 * time because OK and Cancel call removeDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_MODE:
				dialog = new AlertDialog.Builder(this)
						.setTitle("Search Type")
						.setIcon(R.drawable.ic_dialog_menu_generic)
						.setItems(R.array.search_modes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							changeMode(which);
							}
						})
						.create();
			break;
			
			case DIALOG_INGREDIENTS:
				// This cursor is managed by the activity and backs the autocomplete suggestions
				// for every ingredient box.
				Cursor ingredientsCursor = managedQuery(Bartender.Ingredients.CONTENT_URI_FILTERED,
						INGREDIENTS_PROJECTION,
						null,
						null,
						null
						);
				mUserIngredientsAdapter = new UserIngredientsAdapter(this, ingredientsCursor);
				View ingredientsView = getLayoutInflater().inflate(R.layout.ingredients_chooser, null);
				final LinearLayout ingredientsEdit = (LinearLayout) ingredientsView.findViewById(R.id.ingredients_edit);
				ImageButton addIngredient = (ImageButton) ingredientsView.findViewById(R.id.add_ingredient);
				addIngredient.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LayoutInflater inflater = getLayoutInflater();
						// The button's grandparent is expected to contain ingredients_edit; this
						// depends on the nesting in the ingredients_chooser layout.
						ViewGroup root = (ViewGroup) ((View) v
								.getParent()
								.getParent()
								)
								.findViewById(R.id.ingredients_edit);
						View newIngredient = inflater.inflate(R.layout.search_item_edit,
								null);
						root.addView(newIngredient);
						final AutoCompleteTextView product = (AutoCompleteTextView) newIngredient
								.findViewById(R.id.ingredient_product);
						product.setAdapter(mUserIngredientsAdapter);
						product.requestFocus();
						ImageButton removeIngredient = (ImageButton) newIngredient
								.findViewById(R.id.ingredient_remove);
						removeIngredient.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Removes the whole row view, which is the remove button's parent.
								View view = (View) v.getParent();
								ViewGroup container = (ViewGroup) view.getParent();
								container.removeView(view);
							}
						});
					}
				});
				Button okButton = (Button) ingredientsView.findViewById(R.id.button_ok);
				Button cancelButton = (Button) ingredientsView.findViewById(R.id.button_cancel);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Delete old rows
						getContentResolver().delete(Bartender.UserIngredients.CONTENT_URI,
								"mode=" + mMode, null);
						// Prepare new values
						ContentValues values = new ContentValues();
						// Iterate item views, add rows to table
						for(int i=0; i<ingredientsEdit.getChildCount(); i++) {
							// Get new item's product name
							EditText product = (EditText) ingredientsEdit
									.getChildAt(i)
									.findViewById(R.id.ingredient_product);
							String str = product.getText().toString();
							// Store non-empty strings
							if(!(str.length() == 0)){
								// One ContentValues is reused; both keys are overwritten on every
								// insert, so no stale value leaks between rows.
								values.put("product", str);
								values.put("mode", mMode);
								getContentResolver().insert(
										Bartender.UserIngredients.CONTENT_URI, values);
							}
						}
						// Removing the dialog forces it to be rebuilt from the database next time;
						// requery refreshes the list from what was saved.
						removeDialog(DIALOG_INGREDIENTS);
						requery();
					}
				});
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel also requeries, since the dialog read from mUserIngredientsCursor
						// which requery then replaces.
						removeDialog(DIALOG_INGREDIENTS);
						requery();
					}
				});
				// Populate AutoCompleteTextViews with last-saved values
				mUserIngredientsCursor.moveToPosition(-1);
				while (mUserIngredientsCursor.moveToNext()) {
					String product = mUserIngredientsCursor.getString(INDEX_USER_PRODUCT);
					// Add an ingredient text box
					addIngredient.performClick();
					// Set AutoCompleteTextView to product String
					EditText productEdit = (EditText) ingredientsEdit.getChildAt(
							ingredientsEdit.getChildCount() - 1).findViewById(R.id.ingredient_product);
					// Fills the row just added by performClick, which is always the last child.
					productEdit.setText(product);
				}
				// Create last text box if none were created
				if (ingredientsEdit.getChildCount() == 0) {
					// Guarantees at least one empty box so the user has somewhere to type.
					addIngredient.performClick();
				}
				dialog = new AlertDialog.Builder(this)
				.setTitle("Ingredient Selector")
				.setView(ingredientsView)
				.setIcon(R.drawable.ic_dialog_menu_generic)
				.create();
			break;
		}
		return dialog;
	}
	
	/*
	 * Blocks the BACK key while updates are being installed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// BACK is swallowed while the "isInstalling" preference is 1; every other key and BACK
		// otherwise keep default handling.
		switch (event.getKeyCode()) {
		// When user presses the BACK button
		case KeyEvent.KEYCODE_BACK:
			// Suppress while updates are installing
			boolean isInstalling = false;
			// Check if isInstalling flag is enabled
			if (PreferenceManager.getDefaultSharedPreferences(this).getInt(PREF_IS_INSTALLING, 0)
					== 1) {
				isInstalling = true;
			}
			if(isInstalling){
				Toast.makeText(
						this,
						"Please wait for updates to finish installing." +
						" Use the home button to return to your home screen, if necessary.",
						Toast.LENGTH_LONG
						).show();
				result = true;
			}
			else {
				result = super.onKeyDown(keyCode, event);
			}
		break;
		default:
			result = super.onKeyDown(keyCode, event);
		break;
		}
		return result;
	}
	
	/*
	 * Custom Adapter to populate the product AutoCompleteTextViews
	 */
	public static class UserIngredientsAdapter extends CursorAdapter implements Filterable {

		private SearchActivity mContext;
		
		public UserIngredientsAdapter(SearchActivity context, Cursor c) {
			super(context, c);
			mContext = context;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			final TextView view = (TextView) inflater.inflate(R.layout.dropdown_item, parent, false);
			view.setText(cursor.getString(INDEX_USER_PRODUCT));
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final TextView textView = (TextView) view;
			textView.setText(cursor.getString(INDEX_USER_PRODUCT));
		}
		
		@Override
		public String convertToString(Cursor cursor) {
			return cursor.getString(INDEX_USER_PRODUCT);
		}
		
		/**
		 * Filters suggestions by substring, case-insensitively: typing "gin" yields the pattern
		 * "*GIN*" matched against UPPER(product). A null constraint returns all rows.
		 */
		@Override
	    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
	        if (getFilterQueryProvider() != null) {
	            return getFilterQueryProvider().runQuery(constraint);
	        }

	        StringBuilder buffer = null;
	        String[] args = null;
	        if (constraint != null) {
	            buffer = new StringBuilder();
	            buffer.append("UPPER(");
	            buffer.append("product");
	            buffer.append(") GLOB ?");
	            args = new String[] { "*" + constraint.toString().toUpperCase() + "*" };
	        }
	        return mContext.managedQuery(Bartender.Ingredients.CONTENT_URI_FILTERED,
	                INGREDIENTS_PROJECTION, buffer == null ? null : buffer.toString(), args, null);
	    }

	    @Override
	    public void changeCursor(Cursor cursor) {
	        // The old cursor is unmanaged before CursorAdapter closes it, so the activity does not
	        // later requery a closed cursor.
	        mContext.stopManagingCursor(getCursor());
	        super.changeCursor(cursor);
	    }
		
	}
	
	private class DrinksAdapter extends CursorAdapter {

		private SearchActivity mContext;
		
		public DrinksAdapter(SearchActivity context, Cursor c) {
			super(context, c);
			mContext = context;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			final View view = inflater.inflate(R.layout.drinks_item, parent, false);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			// Bind drink title
			TextView text = (TextView) view.findViewById(R.id.text);
			String textStr = cursor.getString(INDEX_TITLE);
			text.setText(textStr);
			
			// Bind drink ratings
			LinearLayout ratingLayout = (LinearLayout) view.findViewById(R.id.rating_layout);
			RatingBar rating = (RatingBar) view.findViewById(R.id.rating_view);
			float ratingOwnValue = cursor.getFloat(INDEX_RATING_OWN);
			float ratingPublicValue = cursor.getFloat(INDEX_RATING_PUBLIC);
			// User rating takes display priority
			// Check for user rating
			if (ratingOwnValue >= 1) {
				ratingLayout.setVisibility(LinearLayout.VISIBLE);
				rating.setRating(ratingOwnValue);
			}
			// Check for public rating
			else if (ratingPublicValue > 0) {
				ratingLayout.setVisibility(LinearLayout.VISIBLE);
				rating.setRating(ratingPublicValue);
			}
			// If neither set, hide the views
			else {
				ratingLayout.setVisibility(LinearLayout.GONE);
			}
			
			// Bind favorite icon
			LinearLayout heartImage = (LinearLayout) view.findViewById(R.id.heart);
			boolean favorite = cursor.getInt(INDEX_FAVORITE) == 1;
			if(favorite) {
				heartImage.setVisibility(LinearLayout.VISIBLE);
			}
			else {
				// INVISIBLE rather than GONE keeps the row layout the same whether or not the
				// drink is a favorite.
				heartImage.setVisibility(LinearLayout.INVISIBLE);
			}
					
		}
		
		@Override
		public void changeCursor(Cursor cursor) {
			mContext.stopManagingCursor(getCursor());
			super.changeCursor(cursor);
		}
	}

	private class DrinksQueryHandler extends AsyncQueryHandler {

		public DrinksQueryHandler(ContentResolver cr) {
			super(cr);
		}

		/*
		 * Implements onQueryComplete to form and perform a drink query once the ingredients
		 * query has completed. Uses the ingredients list and search mode to form the appropriate
		 * drink query and update the view elements.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			
			// A cursor arriving after finish is only closed, so it is not adopted by a dying
			// activity.
			if (isFinishing()) {
				stopManagingCursor(cursor);
				cursor.close();
				return;
			}
			mUserIngredientsCursor = cursor;
			startManagingCursor(mUserIngredientsCursor);
			// The cursor has already been stored and managed before this null check.
			if(mUserIngredientsCursor == null || mAdapter == null) return;
			// Mode one: drinks containing all listed ingredients
			if (mMode == MODE_ONE) {
				// Get ingredient list and format for display/processing
				StringBuilder buffer = new StringBuilder();
				StringBuilder concatIngredients = new StringBuilder();
				StringBuilder ingredientsStringBuffer = new StringBuilder();
				LinkedList<String> argsList = new LinkedList<String>();
				
				// Scroll to the beginning of the ingredients
				mUserIngredientsCursor.moveToPosition(-1);
				// Iterate the ingredients to construct a SQL query
				while (mUserIngredientsCursor.moveToNext()) {
					
					// Get product name
					String product = mUserIngredientsCursor.getString(INDEX_USER_PRODUCT);
					// Skip empty products
					if(product.length() > 0) {
						
						// Append to ingredient lists
						concatIngredients.append(product);
						concatIngredients.append(",");
						if(ingredientsStringBuffer.toString().length() > 0){
							ingredientsStringBuffer.append(", ");
						}
						ingredientsStringBuffer.append(product);
						
						// Buffer is the query: each drink's concatenated products
						// must match every user ingredient
						if(buffer.toString().length() > 0) {
							buffer.append(" AND ");
						}
						// Mode one adds one GLOB clause per ingredient joined with AND, matched
						// against each drink's comma-joined products, so a drink must contain
						// every ingredient. For "Rum" and "Lime" this gives two clauses with args
						// "*RUM*" and "*LIME*". Matching is by substring, so "Rum" also matches
						// "Dark Rum".
						buffer.append("UPPER(GROUP_CONCAT(product, ','))");
						buffer.append(" GLOB ?");
						argsList.add("*" + product.toUpperCase() + "*");
					}
				}
				// Get the query string, query drinks, fill adapter
				String[] args = null;
				if (argsList.size() > 0) {
					args = new String[argsList.size()];
					for (int i = 0; i < argsList.size(); i++) {
						args[i] = argsList.get(i);
					}
				}
				if (buffer.toString().length() == 0) {
					// With no ingredients the condition "1" matches every drink.
					buffer.append("1");
				}
				cursor = managedQuery(Bartender.Drinks.CONTENT_URI_FILTERED_ONE, PROJECTION,
						buffer.toString(), args, null);
				mAdapter.changeCursor(cursor);
				// Update displayed ingredients list
				mIngredientsStringView.setText(ingredientsStringBuffer.toString());
			}
			// Mode all: drinks made only from listed ingredients
			else {
				// Get ingredient list and format for display/processing
				StringBuilder buffer = new StringBuilder();
				StringBuilder concatIngredients = new StringBuilder();
				StringBuilder ingredientsStringBuffer = new StringBuilder();
				// Scroll to the beginning of the ingredients
				mUserIngredientsCursor.moveToPosition(-1);
				// Iterate the ingredients to construct a SQL query
				while (mUserIngredientsCursor.moveToNext()) {
					
					// Get product name
					String product = mUserIngredientsCursor.getString(INDEX_USER_PRODUCT);
					
					// Skip empty products
					if(product.length() > 0) {
						
						// Append to ingredient lists
						concatIngredients.append(product);
						concatIngredients.append(",");
						if(ingredientsStringBuffer.toString().length() > 0){
							ingredientsStringBuffer.append(", ");
						}
						ingredientsStringBuffer.append(product);
						
					}
				}
				// Buffer is the query: each drink product must appear
				// in the concatenated user ingredient list
				String str = concatIngredients.toString();
				// Mode all reverses the test: each drink product must occur as a substring of the
				// user's list. For "Rum,Lime," the argument is "RUM,LIME," and a product "LIME"
				// matches. With no ingredients the argument is empty and only an empty product
				// could match.
				buffer.append("? GLOB ");
				buffer.append("'*' || UPPER(product) || '*'");
				
				String[] args = { str.toUpperCase() };
				cursor = managedQuery(Bartender.Drinks.CONTENT_URI_FILTERED_ALL, PROJECTION,
						buffer.toString(), args, null);
				mAdapter.changeCursor(cursor);
				// Update displayed ingredient list
				mIngredientsStringView.setText(ingredientsStringBuffer.toString());
			}
			
			// Add 'No ingredients' to empty ingredient list
			if(mIngredientsStringView.getText().toString().length() == 0) {
				// Shown whenever no non-empty ingredient was found, in either mode.
				mIngredientsStringView.setText("(No ingredients)");
			}
			
			// Set empty text
			if(mAdapter.isEmpty()){
				String emptyString;
				if (mMode == MODE_ONE) {
					emptyString = EMPTY_ONE;
				}
				else {
					emptyString = EMPTY_ALL;
				}
				mEmptyText.setText(emptyString);
				mEmptyText.setVisibility(TextView.VISIBLE);
			}
			else {
				mEmptyText.setVisibility(TextView.GONE);
			}
		}
	}

}
