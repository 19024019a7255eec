package com.android.bartender;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Allows creating and editing of drink (recipe) entries in the 
 * Bartender database.
 */
public class EditDrinkActivity extends Activity {
	//constants
	private static final String[] PROJECTION = new String[] {
		"_id",	//0
		"drink_code",	//1
		"state", //2
		"title",	//3
		"instructions",	//4
		"glass" };	//5
	private static final String[] INGREDIENTS_PROJECTION = new String[] {
		"_id",	//0
		"product",	//1
		"quantity" }; //2
	
	//indices into PROJECTION for projected columns (initially set)
	private static final int INDEX_ID = 0;
	private static final int INDEX_DRINK_CODE = 1;
	private static final int INDEX_STATUS = 2;
	private static final int INDEX_TITLE = 3;
	private static final int INDEX_INSTRUCTIONS = 4; 
	private static final int INDEX_GLASS = 5;
	//indices into INGREDIENTS_PROJECTION (initially set)
	private static final int INDEX_PRODUCT = 1;
	private static final int INDEX_QUANTITY = 2;
	
	private static final int EDIT_DRINK_ID = 1;
	private static final int DELETE_DRINK_ID = 0;

	private static final int DIALOG_GLASS = 1;
	private static final int DIALOG_SAVE = 2;
	private static final int DIALOG_PRE_SUBMIT = 3;
	private static final int DIALOG_SUBMIT = 4;
	private static final int DIALOG_EMPTY_TITLE = 5;
	private static final int DIALOG_TITLE_TAKEN = 6;
	private static final int DIALOG_NO_INTERNET = 7;
	private static final int DIALOG_SUBMIT_PROBLEM = 8;

	private static final int MODE_INSERT = 1;
	//	drink is cached and editable
	private static final int MODE_EDIT_UNSUBMITTED =2;
	//	drink is already submitted; edits are sent as modifications
	private static final int MODE_EDIT_SUBMITTED=3;

	private static final String NOT_MODIFIED_TAG = "notmodified";
	private static final String MODIFIED_TAG = "modified";
	private static final String INITIAL_TAG = "initial";

	private int mGlass;
	private int mState;
	private int mMode;
	private Uri mUri;
	private int mDrinkCode;
	private String mTitle;
	private boolean mIngredientsModified;
	private boolean mTitleModified;
	private Bitmap[] mGlassImages;
	private GlassAdapter mGlassAdapter;
	private boolean mGlassModified;
	private boolean mInstructionsModified;
	private EditText mInstructionsEdit;
	private EditText mTitleEdit;
	private TextView mGlassLabel;
	private String[] mGlassStrings;
	private ImageButton mGlassEdit;
	private LinearLayout mIngredientsEdit;
	private Button mSaveButton;
	private Button mDiscardButton;
	private Button mSubmitButton;
	private ImageButton mAddIngredient;
	private boolean mIngredientRemoved = false;
	//	initializing a new drink
	private boolean mInitializing = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the framework throws.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_drink_activity);

		Intent intent = getIntent();
		//intent determines the available operations
		if (Intent.ACTION_EDIT.equals(intent.getAction())) {
			//editing drink, which is either unsubmitted or submitted
			mMode = MODE_EDIT_UNSUBMITTED;
			mUri = intent.getData();
		} else
			if (Intent.ACTION_INSERT.equals(intent.getAction())) {
				//inserting new drink
				mMode = MODE_INSERT;
			} else {
				Log.e("Bartender", "Unexpected Mode");
			}
		//get all the glass bitmaps
		mGlassImages = BartenderHelper.getGlassBitmaps(this);
		//get all the glass names

		mGlassStrings = getResources().getStringArray(R.array.glass_items);
		//name of the glass
		mGlassLabel = (TextView) findViewById(R.id.glass_label);

		//glass image button
		mGlassEdit = (ImageButton) findViewById(R.id.glass_edit);
		//desired glass image button behavior
		mGlassEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_GLASS);
			}
		});

		//set title edit line
		mTitleEdit = (EditText) findViewById(R.id.title_edit);
		//underline title
		mTitleEdit.setPaintFlags(mTitleEdit.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mTitleEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				//only concerned when editing a preexisting drink
				if (mMode != MODE_INSERT) {
					if (!mTitleEdit.getText().toString().equals(mTitleEdit.getTag()))
						mTitleModified = true;
					else 
						mTitleModified = false;
				}
				updateModified();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//do nothing
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//do nothing
			}
		});

		//ingredients_container
		mIngredientsEdit = (LinearLayout) findViewById(R.id.ingredients_edit);

		//instructions_edit
		mInstructionsEdit = (EditText) findViewById(R.id.instructions_edit);
		mInstructionsEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				//only concerned about modified instructions when editing preexisting drink
				if (mMode != MODE_INSERT) {
					//if the text has been modified, we knows
					if (!mInstructionsEdit.getText().toString().equals(mInstructionsEdit.getTag()))
						mInstructionsModified = true;
					else 
						mInstructionsModified = false;
					// Unlike the title watcher, this calls updateModified() only when editing an
					// existing drink.
					updateModified();
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//do nothing
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//do nothing
			}
		});
		//button to save changes (disabled if nothing has been modified)
		mSaveButton = (Button) findViewById(R.id.save);
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (save()) {
					//new drink
					if (mMode == MODE_INSERT)
						Toast.makeText(EditDrinkActivity.this, "New drink saved.", Toast.LENGTH_LONG).show();
					//saving edit
					else if (mMode == MODE_EDIT_UNSUBMITTED)
						Toast.makeText(EditDrinkActivity.this, "Drink saved.", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
		//button to discard drink
		mDiscardButton = (Button) findViewById(R.id.discard);
		mDiscardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(EditDrinkActivity.this, "Discarded." , Toast.LENGTH_LONG).show();
				finish();
			}
		});
		//button to submit drink
		mSubmitButton = (Button) findViewById(R.id.submit);
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(DIALOG_PRE_SUBMIT);
			}
		});
		//button to add ingredient (shown after last ingredient)
		mAddIngredient = (ImageButton) findViewById(R.id.add_ingredient);
		//add an ingredient to the ingredient container
		mAddIngredient.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater inflater = getLayoutInflater();
				//v = the add ingredient button,
				//v.getParent().getParent() = root level view
				ViewGroup newIngredientParent = (ViewGroup) ((View)v.getParent().getParent()).findViewById(R.id.ingredients_edit);
				final View newIngredient = inflater.inflate(R.layout.ingredient_item_edit, null);
				//ingredients added while initializing are the drink's initial ingredients
				if (mInitializing)
					newIngredient.findViewById(R.id.ingredient_remove).setTag(INITIAL_TAG);
				//newIngredient now part of the container
				newIngredientParent.addView(newIngredient);			

				//preparing the ingredient edit views
				final EditText productEdit = (EditText) newIngredient.findViewById(R.id.ingredient_product);
				//if tag not set, set it to empty string
				if (productEdit.getTag() == null)
					productEdit.setTag("");
				final EditText quantityEdit = (EditText) newIngredient.findViewById(R.id.ingredient_quantity);
				//if tag not set, set it to empty string
				if (quantityEdit.getTag() == null)
					quantityEdit.setTag("");
				
				//shift focus to product edit
				productEdit.requestFocus();
				productEdit.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable editable) {
						//only concerned about modified ingredients when editing
						if (mMode != MODE_INSERT) {
							//if either the product or quantity text has changed...
							if (!productEdit.getText().toString().equals(productEdit.getTag()) ||
								!quantityEdit.getText().toString().equals(quantityEdit.getTag()))
								newIngredient.setTag(MODIFIED_TAG);
							else	//unchanged
								newIngredient.setTag(NOT_MODIFIED_TAG);
							updateIngredients();
						}
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						//do nothing
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
						//do nothing
					}
				});
				//see listener above
				quantityEdit.addTextChangedListener(new TextWatcher() {

					public void afterTextChanged(Editable editable) {
						//only concerned about modified ingredients when editing
						if (mMode != MODE_INSERT) {
							if (!productEdit.getText().toString().equals(productEdit.getTag()) ||
								!quantityEdit.getText().toString().equals(quantityEdit.getTag()))
								newIngredient.setTag(MODIFIED_TAG);
							else 
								newIngredient.setTag(NOT_MODIFIED_TAG);
							updateIngredients();
						}
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						//do nothing
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
						//do nothing
					}
				});
				//get remove ingredient button
				ImageButton removeIngredient = (ImageButton) newIngredient.findViewById(R.id.ingredient_remove);
				//set listener behavior
				removeIngredient.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						//if there is more than one ingredient remaining (we maintain at least one ingredient edit displayed)
						if (mIngredientsEdit.getChildCount() != 1) {
							//ingredient to remove is parent of remove button
							View toRemove = (View) arg0.getParent();
							//get ingredient edit container
							ViewGroup toRemoveParent = (ViewGroup) toRemove.getParent();
							//remove the ingredient
							toRemoveParent.removeView(toRemove);
							//if we have removed an ingredient from the initial list when editing a preexisting drink...
							if (INITIAL_TAG.equals(toRemove.findViewById(R.id.ingredient_remove).getTag()))
								mIngredientRemoved = true;
							updateIngredients();
						}
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		//already loaded: returning to the screen keeps the user's edits
		if (!mInitializing)
			return;
		//new drink
		if (mMode == MODE_INSERT) {
			//we're still initializing, start with a blank ingredient
			mAddIngredient.performClick();
			//glass
			mGlass = 16;
			mGlassLabel.setText(mGlassStrings[mGlass]);
			mGlassEdit.setImageBitmap(mGlassImages[mGlass]);
			mState = -1;
		} else {	//editing preexisting drink
			Cursor c = managedQuery(mUri, PROJECTION, null, null, null);
			// A missing or empty row ends the activity, since there is nothing to edit.
			if (c == null || !c.moveToFirst()) {
				finish();
				return;
			}	//we have a good cursor...
			//state of drink (submitted or not submitted)?
			int state = c.getInt(INDEX_STATUS);
			mState = state;
			// State 0 means unsubmitted. Any other value is treated as submitted, and only then is
			// the drink code read.
			if (state == Bartender.Drinks.STATE_UNSUBMITTED)
				mMode = MODE_EDIT_UNSUBMITTED;
			else { // drink is MODE_EDIT_SUBMITTED
				mMode = MODE_EDIT_SUBMITTED;
				mDrinkCode = c.getInt(INDEX_DRINK_CODE);
			}
			mTitle = c.getString(INDEX_TITLE);
			String instructions = c.getString(INDEX_INSTRUCTIONS);
			//set title edit field and its tag to be compared upon text change...
			// The tag holds the loaded value. The text watcher compares against it to decide
			// whether the title was changed.
			mTitleEdit.setTag(mTitle);
			mTitleEdit.setText(mTitle);
			//set instructions edit field and its tag to be compared upon text change...
			// Same baseline mechanism as the title, here for the instructions.
			mInstructionsEdit.setTag(instructions);
			mInstructionsEdit.setText(instructions);
			//drink id for the ingredients query...
			int id = c.getInt(INDEX_ID);
			// The id is an int read from the cursor, so the concatenated clause is a plain number
			// comparison.
			String where = "drink_id=" + id;
			//get ingredients
			Cursor ingredientsCursor = managedQuery(Bartender.Ingredients.CONTENT_URI,
					INGREDIENTS_PROJECTION, where, null, null);

			//clear out ingredients display before adding ingredient
			mIngredientsEdit.removeAllViews();
			//add each ingredient
			while (ingredientsCursor.moveToNext()) {				 
				String productStr = ingredientsCursor.getString(INDEX_PRODUCT);
				String quantityStr = ingredientsCursor.getString(INDEX_QUANTITY);
				// Reuses the add-button logic. While mInitializing is true, the new row's remove
				// button gets INITIAL_TAG.
				mAddIngredient.performClick();
				//get new ingredient layout
				View newIngredientEdit = mIngredientsEdit.getChildAt(mIngredientsEdit.getChildCount()-1);
				EditText productEdit = (EditText) newIngredientEdit.findViewById(R.id.ingredient_product);
				EditText quantityEdit = (EditText)newIngredientEdit.findViewById( R.id.ingredient_quantity);
				//set the tag to reference the actual product name provided when this ingredient was added
				//so when (if) the ingredient is later modified, the actual modification can be detected
				productEdit.setTag(productStr);
				productEdit.setText(productStr);
				//set the quantity and its tag
				quantityEdit.setTag(quantityStr);
				quantityEdit.setText(quantityStr);
			}	//we've pulled down all the ingredients...
			//	if a prior drink has no ingredients, we still show a blank ingredient
			if (mIngredientsEdit.getChildCount() == 0)
				mAddIngredient.performClick();

			// The stored glass is used directly as an index into both arrays, so it must lie
			// within their range.
			mGlass = c.getInt(INDEX_GLASS);
			mGlassLabel.setText(mGlassStrings[mGlass]);
			mGlassLabel.setTag(mGlassStrings[mGlass]);
			mGlassEdit.setImageBitmap(mGlassImages[mGlass]);
		}	//done initializing or reloading drink

		//now that everything is initialized and loaded, we can decide
		//on how to handle the drink
		//Save button and plain submission should only be available when:
		//	the drink is newly created, or
		//	the drink is not submitted
		if (mMode == MODE_INSERT || mState == Bartender.Drinks.STATE_UNSUBMITTED) {
			// Save is shown only for new or unsubmitted drinks. Submitted drinks are changed only
			// through "Submit Edit".
			mSaveButton.setVisibility(View.VISIBLE);
			mSubmitButton.setText("Submit");
		}
		else	//changing text, only of submission button
			mSubmitButton.setText("Submit Edit");

		//update modified buttons now that everything is loaded...
		updateModified();
		//always display focus on title to start
		mTitleEdit.requestFocus();
		//done initializing
		mInitializing = false;

	}

	private boolean save() {
		String title = mTitleEdit.getText().toString();

		//new drink, or unsubmitted drink whose title changed
		if (mMode == MODE_INSERT ||
				(mMode == MODE_EDIT_UNSUBMITTED && !title.equals(mTitle))) {
			//	submissions, and thus drinks, require a unique title
			String where = "UPPER(title) = ?";
			//where args
			String[] queryArgs = new String[1];
			// Both sides are upper-cased, so the match ignores case: "Mojito" collides with
			// "MOJITO".
			queryArgs[0] = title.toUpperCase();
			Cursor cursor = getContentResolver().query(Bartender.Drinks.CONTENT_URI, new String[]{"title"}, where, queryArgs, null);
			// A null cursor counts as the title being free.
			boolean titleTaken = cursor != null && cursor.getCount() > 0; 
			if (cursor != null) 
				cursor.close();
			//oops, deal with it...
			if (titleTaken) {
				showDialog(DIALOG_TITLE_TAKEN);
				return false;
			}
		}
		//saving NEW drink
		if (mMode == MODE_INSERT && mUri == null) {
			// Creates an empty row once. mUri is kept afterwards, so a later save of the same new
			// drink updates that row instead of inserting another.
			mUri = getContentResolver().insert(Bartender.Drinks.CONTENT_URI, null);
		}

		ContentValues values = new ContentValues();
		//set status to "not submitted"
		values.put("state", Bartender.Drinks.STATE_UNSUBMITTED);
		values.put("title", title);
		values.put("glass", mGlass);
		String instructions = mInstructionsEdit.getText().toString();
		values.put("instructions", instructions);
		//new drinks start as favorites
		if (mMode == MODE_INSERT) {
			// Only set on insert, so saving an existing drink leaves its favorite flag as it was.
			values.put("favorite", 1);
		}
		//update with new values
		getContentResolver().update(mUri, values, null, null);

		//delete all ingredients for this drink, we will re-add them...
		getContentResolver().delete(Bartender.Ingredients.CONTENT_URI, "drink_id = " + mUri.getPathSegments().get(1), null);

		//now add current ingredients...
		ContentValues ingredientValues = new ContentValues();
		int ingredientsCount = mIngredientsEdit.getChildCount();
		for (int i = 0; i < ingredientsCount; i++) {
			View ingredient = mIngredientsEdit.getChildAt(i);
			EditText ingredientProductEdit = (EditText) ingredient.findViewById(R.id.ingredient_product);
			EditText ingredientQuantityEdit = (EditText) ingredient.findViewById(R.id.ingredient_quantity);
			//ingredient must contain SOMETHING...
			if (ingredientProductEdit.getText().length() > 0 || 
				ingredientQuantityEdit.getText().length() > 0) {
				//when inserting a new ingredient, the use of a drink id is needed
				ingredientValues.put("drink_id", mUri.getPathSegments().get(1));
				ingredientValues.put("product", ingredientProductEdit.getText().toString());
				ingredientValues.put("quantity", ingredientQuantityEdit.getText().toString());
				getContentResolver().insert(Bartender.Ingredients.CONTENT_URI, ingredientValues);
			}
		}	//done processing ingredients...
		return true;
	}

	//keeps "]]>" in user text from closing the CDATA section early
	private static String cdata(String text) {
		// Closes the CDATA section just before ">" and opens a new one. For example, "a]]>b"
		// becomes "a]]]]><![CDATA[>b", which a parser reads back as "a]]>b".
		return text.replace("]]>", "]]]]><![CDATA[>");
	}

	private boolean submit() {
		//Submitting either posts a new drink (the response is its drink code)
		//or posts a modification of an already submitted drink (identified by drink code).
		String drink = "";
		//set up XML post file
		drink += "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
		//set drink root
		drink += "<drink>";
		//drink code only for submitted drink modification...
		if (mMode == MODE_EDIT_SUBMITTED) {
			//set drink_code
			drink += "<drink_code>" + mDrinkCode + "</drink_code>";
		}
		//cdata allows arbitrary characters in between
		drink += "<title><![CDATA[" + cdata(mTitleEdit.getText().toString()) + "]]></title>";
		drink += "<glass>" + mGlass + "</glass>";
		drink += "<instructions><![CDATA[" + cdata(mInstructionsEdit.getText().toString()) + "]]></instructions>";

		drink += "<ingredients>";

		int ingredientsCount = mIngredientsEdit.getChildCount();
		for (int i = 0; i < ingredientsCount; i++) {
			View v = mIngredientsEdit.getChildAt(i);
			EditText product = (EditText) v.findViewById(R.id.ingredient_product);
			EditText quantity = (EditText) v.findViewById(R.id.ingredient_quantity);
			//if there is something in this ingredient display...
			if (product.getText().length() > 0 || 
				quantity.getText().length() > 0) {
				//we have a valid ingredient
				drink += "<ingredient>";
				drink += "<product><![CDATA[" + cdata(product.getText().toString()) + "]]></product>";
				drink += "<quantity><![CDATA[" + cdata(quantity.getText().toString()) + "]]></quantity>";
				drink += "</ingredient>";
			}
		}
		drink += "</ingredients>";
		drink += "</drink>";

		//	1) modification of a submitted drink
		if (mMode == MODE_EDIT_SUBMITTED) {
			try {
				//an empty response means the edit was not accepted
				if (new HttpPost().execute(BartenderHelper.URL_EDIT_DRINK, drink).get().length() == 0)
					throw new Exception("No response");
			} catch (Exception e) {
				Log.w("Bartender", "Unable to submit edit: " + e);
				showDialog(DIALOG_NO_INTERNET);
				return false;
			}
		}
		//	2) new drink, succeeds only if the response parses to a drink code
		else {
			String result;
			try {
				//we need the response for adddrink.php as it passes the created drink code
				result = new HttpPost().execute(BartenderHelper.URL_ADD_DRINK, drink).get();
			} catch (Exception e) {
				Log.w("Bartender", "Unable to submit drink: " + e);
				showDialog(DIALOG_NO_INTERNET);
				return false;
			}
			//	interpret http response
			int code = 0;
			try {
				// A non-numeric, empty or null response throws here and is swallowed, so code
				// stays 0.
				code = Integer.parseInt(result);
			} catch (Exception e){}

			// Only a positive drink code counts as success. Zero, negative and unparsable
			// responses all count as failure.
			if (code > 0) {
				//	on successful submission, set drink mState to submitted and set drink code
				ContentValues cv = new ContentValues();
				cv.put("drink_code", code);
				cv.put("state", Bartender.Drinks.STATE_SUBMITTED);
				// Records the server's code and state 1 on the local row. On the next load the
				// drink opens in submitted mode.
				getContentResolver().update(mUri, cv, null, null);
			} else {
				showDialog(DIALOG_SUBMIT_PROBLEM);
				return false;
			}
		}
		return true;
	}
	private boolean isTitleEmpty() {
		return mTitleEdit.getText().length() == 0;
	}
	private void updateIngredients() {
		//once an initial ingredient has been removed, the ingredients
		//stay modified; otherwise check each ingredient's tag
		if (!mIngredientRemoved) {
			mIngredientsModified = false;
			int numIngredients = mIngredientsEdit.getChildCount();
			for (int i = 0; i < numIngredients; i++) {
				if (MODIFIED_TAG.equals(mIngredientsEdit.getChildAt(i).getTag())) {
					mIngredientsModified = true;
					break;
				}
			}
		} else 
			mIngredientsModified = true;
		updateModified();
	}
	/**
	 * Returns true only when a title is present and something has changed, or the drink is new.
	 * onKeyDown uses this to choose between the save/submit prompt and finishing.
	 */
	private boolean updateModified() {
		//	without a title, the submission button is disabled and
		//	non-title elements are not evaluated
		if (isTitleEmpty())
			mSubmitButton.setEnabled(false);
		//	with a title, a new drink is always modified, but an existing drink
		//	must have at least one change applied for activation of 
		//	the save/submit buttons
		else if (mMode == MODE_INSERT ||
				mTitleModified || mGlassModified || 
				mIngredientsModified || mInstructionsModified) {
			mSaveButton.setEnabled(true);
			mSubmitButton.setEnabled(true);
			//return true, handled this case
			return true;
		//	without a modified drink and title set, activate only the submission
		//	button and then only if the drink hasn't been submitted
		} else if (mState == Bartender.Drinks.STATE_UNSUBMITTED)
				mSubmitButton.setEnabled(true);
		else
				mSubmitButton.setEnabled(false);

		//ALWAYS disable the save button when we reach here
		mSaveButton.setEnabled(false);
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder b = null;
		// showDialog() creates each dialog once and reuses it. Text built here, such as the taken
		// title, reflects the values at first display.
		switch (id) {
		case DIALOG_GLASS:
			mGlassAdapter = new GlassAdapter(EditDrinkActivity.this);
			b = new AlertDialog.Builder(EditDrinkActivity.this)
		    .setTitle("Glass Type")
		    .setAdapter(mGlassAdapter, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            // The dialog position is the glass index used everywhere else.
		            mGlass = which;
					mGlassEdit.setImageBitmap(mGlassImages[which]);
					mGlassLabel.setText(mGlassStrings[which]);
					//only concerned with modifications for preexisting drinks
					if (mMode != MODE_INSERT) {
						//the text has been modified from the initial text (tag)
						if (!mGlassLabel.getText().toString().equals(mGlassLabel.getTag()))
							mGlassModified = true;
						else 
							mGlassModified = false;					
					}
					updateModified();
		        }
		    })
		    .setIcon(R.drawable.ic_dialog_menu_generic);
			dialog = b.create();
			break;
		case DIALOG_SAVE:
			b = new AlertDialog.Builder(EditDrinkActivity.this)
			.setTitle("Save or Discard?")
			.setIcon(R.drawable.ic_dialog_info)
			.setMessage("Would you like to save your changes?")
			.setPositiveButton("Save", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {						
					if (save()) {
						//new drink
						if (mMode == MODE_INSERT)
							Toast.makeText(EditDrinkActivity.this, "New drink saved." , Toast.LENGTH_LONG).show();
						//saving edit
						else if (mMode == MODE_EDIT_UNSUBMITTED)
							Toast.makeText(EditDrinkActivity.this, "Drink saved." , Toast.LENGTH_LONG).show();
						finish();
					}
				}
			})
			.setNegativeButton("Cancel", null)
			.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {						
					Toast.makeText(EditDrinkActivity.this, "Discarded." , Toast.LENGTH_LONG).show();
					finish();
				}
			});
			dialog = b.create();
			break;
		case DIALOG_PRE_SUBMIT:
			b = new AlertDialog.Builder(EditDrinkActivity.this)
			.setTitle("Confirm Submit:")
			.setIcon(R.drawable.ic_dialog_info)
			.setMessage("Please be advised that all submissions are moderated by " +
					"the Bartender team. Therefore, your submission may not immediately " +
					"become available, may not appear exactly as submitted, or may not " +
					"appear at all.\n\n" +
					"Would you like to proceed with the submission?")
			.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//new or unsubmitted drink must be saved before submission
					if (mMode == MODE_INSERT || mMode == MODE_EDIT_UNSUBMITTED) {
						//save succeeded
						if (save()) {
							if (submit()) {
								if (mMode == MODE_INSERT)
									Toast.makeText(EditDrinkActivity.this, "New drink successfully submitted." , Toast.LENGTH_LONG).show();
								else if (mMode == MODE_EDIT_UNSUBMITTED)
									Toast.makeText(EditDrinkActivity.this, "New drink successfully submitted." , Toast.LENGTH_LONG).show();
								else
									Toast.makeText(EditDrinkActivity.this, "Drink modification successfully submitted." , Toast.LENGTH_LONG).show();
								finish();
							}
						}
					//previously submitted drink is submitted without saving
					} else
						if (submit()) {
							if (mMode == MODE_INSERT)
								Toast.makeText(EditDrinkActivity.this, "New drink successfully submitted." , Toast.LENGTH_LONG).show();
							else if (mMode == MODE_EDIT_UNSUBMITTED)
								Toast.makeText(EditDrinkActivity.this, "New drink successfully submitted." , Toast.LENGTH_LONG).show();
							else
								Toast.makeText(EditDrinkActivity.this, "Drink modification successfully submitted." , Toast.LENGTH_LONG).show();
							finish();
						}
				}
			})
			.setNegativeButton("Cancel", null);
			dialog = b.create();
			break;
		case DIALOG_SUBMIT:
			b = new AlertDialog.Builder(EditDrinkActivity.this)
			.setTitle("Submit or Discard?")
			.setIcon(R.drawable.ic_dialog_info)
			.setMessage("Would you like to submit your drink " +
					"modification? Please note that your modifications will " +
					"be lost otherwise.")
					.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							showDialog(DIALOG_PRE_SUBMIT);
						}
					})
					.setNegativeButton("Cancel", null)
					.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {						
							Toast.makeText(EditDrinkActivity.this, "Discarded." , Toast.LENGTH_LONG).show();
							finish();
						}
					});
			dialog = b.create();
			break;
		case DIALOG_EMPTY_TITLE:
			b = new AlertDialog.Builder(EditDrinkActivity.this)
			.setTitle("Oops...")
			.setIcon(R.drawable.ic_dialog_alert)
			.setMessage("Your drink must have a title.")
			.setNegativeButton("Discard Changes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {						
					Toast.makeText(EditDrinkActivity.this, "Discarded." , Toast.LENGTH_LONG).show();
					finish();
				}
			})
			.setPositiveButton("Keep Editing", null);
			dialog = b.create();
			break;
		case DIALOG_TITLE_TAKEN:
			b = new AlertDialog.Builder(EditDrinkActivity.this)
			.setTitle("Oops...")
			.setIcon(R.drawable.ic_dialog_alert)
			.setMessage("The drink title " + mTitleEdit.getText().toString() +
					" is already in use. Please choose a unique title.\n\n" +
					"Hint: if the name \"Abc\" is taken, it is common to append a number, as in \"Abc 2\"")
					.setNegativeButton("Discard changes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {						
							Toast.makeText(EditDrinkActivity.this, "Discarded." , Toast.LENGTH_LONG).show();
							finish();
						}
					})
					.setPositiveButton("Keep Editing", null);
			dialog = b.create();
			break;
		case DIALOG_NO_INTERNET:
			String message = "It appears that Bartender's servers are currently unreachable. " +
			"Please ensure that you are connected to the Internet and try again.";
			// The "saved" note is left out for submitted drinks, because their edits are never
			// saved locally.
			message = (mMode == MODE_EDIT_SUBMITTED) ? message :
				message + "\n\nYour drink has been saved.";
			b = new AlertDialog.Builder(EditDrinkActivity.this)
			.setTitle("Oops...")
			.setCancelable(false)
			.setIcon(R.drawable.ic_dialog_alert)
			.setMessage(message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {						
					// Mirrors the message: for a submitted drink the unsent edit is lost,
					// otherwise the local save stands.
					if (mMode == MODE_EDIT_SUBMITTED) {
						Toast.makeText(EditDrinkActivity.this, "Discarded." , Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(EditDrinkActivity.this, "Drink saved." , Toast.LENGTH_LONG).show(); 
					}
					finish();
				}
			});
			dialog = b.create();
			break;
		case DIALOG_SUBMIT_PROBLEM:
			message = "There was an unexpected problem submitting your drink. " +
			"Please try again later. Your drink has been saved.";
			b = new AlertDialog.Builder(EditDrinkActivity.this)
			.setTitle("Oops...")
			.setCancelable(false)
			.setIcon(R.drawable.ic_dialog_alert)
			.setMessage(message)
			.setPositiveButton("Discard Changes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {						
					Toast.makeText(EditDrinkActivity.this, "Discarded." , Toast.LENGTH_LONG).show();
					finish();
				}
			});
			dialog = b.create();
			break;
		}

		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		//deleting is only offered for drinks not yet submitted
		if (mMode != MODE_EDIT_SUBMITTED)
			menu.add(0, DELETE_DRINK_ID, 0, "Delete Drink")
			.setIcon(R.drawable.ic_menu_delete);

		return true;
	}
	
	/**
	 * Functionality for menu options
	 * (delete the current drink or edit it).
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case DELETE_DRINK_ID:
			//if this is an existing drink...
			if (mUri != null) {
				//deleting the drink
				getContentResolver().delete(mUri, null, null);
				//deleting associated ingredients
				getContentResolver().delete(Bartender.Ingredients.CONTENT_URI,
						//get the appropriate drink id
						"Ingredients.drink_id = " + 
						mUri.getPathSegments().get(1), null);
			}
			//always finish after deleting, as it's either a drink
			//being created that hasn't yet been saved or a preexisting
			//drink
			finish();
			return true;
		case EDIT_DRINK_ID:
			startActivity(new Intent(Intent.ACTION_EDIT, mUri, this, EditDrinkActivity.class));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			handled = true;
			// Back is always consumed. New and unsubmitted drinks get the save prompt; submitted
			// drinks get the submit prompt.
			if (mMode == MODE_INSERT || mMode == MODE_EDIT_UNSUBMITTED) {
				if (updateModified())
					showDialog(DIALOG_SAVE);
				else if (isTitleEmpty()) 
					showDialog(DIALOG_EMPTY_TITLE);
				else
					finish();
			} else {	//submitted drinks:
				if (updateModified())
					showDialog(DIALOG_SUBMIT);
				else if (isTitleEmpty()) 
					showDialog(DIALOG_EMPTY_TITLE);
				else
					finish();
			}
			break;
		}
		if (handled)
			return true;

		return super.onKeyDown(keyCode, event);
	}

	//adapter class for the Glass
	private class GlassAdapter extends ArrayAdapter<String>{
		private LayoutInflater mInflater;

		public GlassAdapter(Context context) {
			// Backed by the same glass names array, so positions line up with mGlassImages.
			super(context, R.layout.glass_item, R.id.glass_name, mGlassStrings);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated for every position. Name and image come from the same
			// index.
			View glassItem = mInflater.inflate(R.layout.glass_item, null);
			//glass name
			TextView glassName = (TextView) glassItem.findViewById(R.id.glass_name);
			glassName.setText(mGlassStrings[position]);
			//glass bitmap image
			ImageView glassImage = (ImageView) glassItem.findViewById(R.id.glass_image);
			glassImage.setImageBitmap(mGlassImages[position]);
			return glassItem;
		}
	}
	//posts to the servlet off the main thread
	private class HttpPost extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				result = HttpHelper.httpPost(params[0], params[1]);
			} catch (Exception e) {
				// Any failure in the helper yields an empty string, which submit() takes as a
				// failed submission.
				return result;
			}
			return result;
		}
	}
}
