/*
 * Serves three SQLite tables (drinks, ingredients and user ingredients) through a ContentProvider
 * that maps each request URI to an integer code with a static UriMatcher. Each of query, getType,
 * insert, delete and update switches on that code. The plain list and single-row codes go through
 * SQLiteQueryBuilder or direct table calls. The two drink filter codes, the ingredient filter code
 * and the user ingredients list code instead run hand-built SQL that splices the caller's
 * selection into the statement. DatabaseHelper creates the tables on first open, and its static
 * restoreDrinks drops and rebuilds drinks and ingredients while leaving useringredients in place.
 * Successful inserts, and every delete or update, notify the content resolver so that registered
 * cursors reload.
 */
package com.android.bartender;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Provides entries from bartender.db
 */
public class BartenderProvider extends ContentProvider {

    /**
     * Both values are passed to SQLiteOpenHelper. Raising the version makes existing installs go
     * through onUpgrade instead of onCreate.
     */
    private static final String DATABASE_NAME = "bartender.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * restoreDrinks drops these tables by the literal names "drinks" and "ingredients", not
     * through these constants, so renaming a table means changing both places.
     */
    private static final String DRINKS_TABLE_NAME = "drinks";
    private static final String INGREDIENTS_TABLE_NAME = "ingredients";
    private static final String USER_INGREDIENTS_TABLE_NAME = "useringredients";

    /**
     * Column-to-column maps filled in the static block; SQLiteQueryBuilder translates each
     * requested projection column through them, but only on the builder-based query cases.
     */
    private static HashMap<String, String> sDrinksProjectionMap;
    private static HashMap<String, String> sIngredientsProjectionMap;
    private static HashMap<String, String> sUserIngredientsProjectionMap;

    /**
     * Codes returned by sUriMatcher.match and registered in the static block; they only need to be
     * distinct, and UriMatcher.NO_MATCH (-1) lands in each switch's default branch, which throws.
     */
    private static final int DRINKS = 1;
    private static final int DRINK_ID = 2;
    private static final int DRINKS_FILTER_ONE = 3;
    private static final int DRINKS_FILTER_ALL = 4;
    private static final int INGREDIENTS = 5;
    private static final int INGREDIENT_ID = 6;
    private static final int INGREDIENTS_UNIQUE = 7;
    private static final int USER_INGREDIENTS = 8;
    private static final int USER_INGREDIENT_ID = 9;

    /**
     * Created in onCreate and shared by every query and write on this provider instance.
     */
    private DatabaseHelper mOpenHelper;

    /**
     * Built once in the static block at the end of the class and shared by all instances.
     */
    private static final UriMatcher sUriMatcher;
 
   /**
     * A subclass of the SQLiteOpenHelper class to make it easier to
     * manage the database.
     */
    static public class DatabaseHelper extends SQLiteOpenHelper {
    	
    	/**
    	 * Kept for onCreate, which receives only the database.
    	 */
    	Context mContext;
    	
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        /**
         * SQLiteOpenHelper runs this once, when the database file does not exist yet. It builds
         * drinks and ingredients through the shared helper, then the user ingredients table, which
         * restoreDrinks never drops.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        	initializeNonPersistentTables(mContext, db);
            db.execSQL("CREATE TABLE " + USER_INGREDIENTS_TABLE_NAME + " ("
                    + Bartender.UserIngredients._ID + " INTEGER PRIMARY KEY,"
                    + Bartender.UserIngredients.PRODUCT + " TEXT,"
                    + Bartender.UserIngredients.MODE + " INTEGER"
                    + ");");
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
        
        // Recreate the drinks and ingredients tables, keeping the user ingredients
        static public void restoreDrinks(Context context, SQLiteDatabase db)
        {
            // Dropping first lets the plain CREATE TABLE statements that follow succeed, and IF
            // EXISTS keeps this from failing when a table is already gone; every drink and
            // ingredient row is lost while useringredients keeps its rows.
            db.execSQL("DROP TABLE IF EXISTS drinks");
            db.execSQL("DROP TABLE IF EXISTS ingredients");
            
            initializeNonPersistentTables(context, db);
            
            // Notifies observers of both tables' base URIs, since their contents were replaced
            // wholesale.
            context.getContentResolver().notifyChange(Bartender.Drinks.CONTENT_URI, null);
            context.getContentResolver().notifyChange(Bartender.Ingredients.CONTENT_URI, null);
        }
        
        /**
         * Shared by onCreate and restoreDrinks so both produce the same schema; CREATE TABLE
         * without IF NOT EXISTS fails when a table already exists, so callers must make sure
         * neither table is present.
         */
        private static void initializeNonPersistentTables(Context context, SQLiteDatabase db)
        {
            // _ID is INTEGER PRIMARY KEY, so SQLite fills it with the rowid when an insert omits
            // it, and that rowid is what insert turns into the returned URI.
            db.execSQL("CREATE TABLE " + DRINKS_TABLE_NAME + " ("
                    + Bartender.Drinks._ID + " INTEGER PRIMARY KEY,"
                    + Bartender.Drinks.DRINK_CODE + " INTEGER,"
                    + Bartender.Drinks.STATE + " INTEGER,"
                    + Bartender.Drinks.TITLE + " TEXT,"
                    + Bartender.Drinks.GLASS + " INTEGER,"
                    + Bartender.Drinks.INSTRUCTIONS + " TEXT,"
                    + Bartender.Drinks.FAVORITE + " INTEGER,"
                    + Bartender.Drinks.RATING_PUBLIC + " REAL,"
                    + Bartender.Drinks.RATING_OWN + " REAL,"
                    + Bartender.Drinks.RATING_SUBMITTED + " REAL"
                    + ");");

            // No foreign key is declared; DRINK_ID only ties an ingredient to a drink through the
            // LEFT JOIN in the drink filter queries.
            db.execSQL("CREATE TABLE " + INGREDIENTS_TABLE_NAME + " ("
                    + Bartender.Ingredients._ID + " INTEGER PRIMARY KEY,"
                    + Bartender.Ingredients.DRINK_ID + " INTEGER,"
                    + Bartender.Ingredients.PRODUCT + " TEXT,"
                    + Bartender.Ingredients.QUANTITY + " TEXT"
                    + ");");
        }
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper. The database file is opened, and on first run created, when
        // a query or write first calls getReadableDatabase or getWritableDatabase. Returning true
        // reports a successful load.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Builder-based cases (list and single-row URIs) fall through to the shared query at the end,
     * using a default sort order and the request URI for notifications. The filter and
     * user-ingredient list cases build their own SQL, register a fixed notification URI and return
     * early, so projection and sortOrder are ignored on those paths.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor c;

        switch (sUriMatcher.match(uri)) {
            case DRINKS:
                qb.setTables(DRINKS_TABLE_NAME);
                qb.setProjectionMap(sDrinksProjectionMap);
                break;

            case DRINK_ID:
                qb.setTables(DRINKS_TABLE_NAME);
                qb.setProjectionMap(sDrinksProjectionMap);
                // The matcher's # guarantees the second path segment is digits; for example,
                // drinks/7 gives 7, and the builder adds _id=7 ahead of any caller selection.
                qb.appendWhere(Bartender.Drinks._ID + "=" + uri.getPathSegments().get(1));
                break;
                
            case DRINKS_FILTER_ONE:
            {
                SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                // Here the caller's selection is a column expression, not a WHERE clause, so it
                // must be a valid SQL expression over drinks and ingredients columns, and
                // selectionArgs fill its ? marks. The LEFT JOIN yields one row per
                // drink-ingredient pair, or a single row with NULL ingredient columns for a drink
                // without ingredients. GROUP BY folds these back to one row per drink, kept when
                // the grouped search_result equals 1.
                c = db.rawQuery("SELECT " + DRINKS_TABLE_NAME + "." + Bartender.Drinks._ID + " as _id, " +
                		Bartender.Drinks.TITLE + ", " +
                		Bartender.Drinks.FAVORITE + ", " +
                		Bartender.Drinks.RATING_PUBLIC + ", " +
                		Bartender.Drinks.RATING_OWN + ", " +
                		selection + " as search_result " + 
                		"FROM " + DRINKS_TABLE_NAME + " LEFT JOIN " + INGREDIENTS_TABLE_NAME + " ON " + 
                		DRINKS_TABLE_NAME + "." + Bartender.Drinks._ID + " = " + INGREDIENTS_TABLE_NAME + "." + Bartender.Ingredients.DRINK_ID +
                		" GROUP BY " + DRINKS_TABLE_NAME + "." + Bartender.Drinks._ID + 
                		" HAVING search_result = 1" +
                		" ORDER BY " + Bartender.Drinks.TITLE,
                		selectionArgs);
                		
                // Tell the cursor what uris to watch, so it knows when its source data changes
                c.setNotificationUri(getContext().getContentResolver(),
                        Bartender.Drinks.CONTENT_URI);
                return c;
            }
                
            case DRINKS_FILTER_ALL:
            {
                SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                // Same query as filter_one except that HAVING takes the minimum over the group, so
                // a drink is kept only if the expression gives 1 on every joined row. For example,
                // ingredient results 1, 1, 0 give min 0 and drop the drink, while 1, 1, 1 keep it.
                c = db.rawQuery("SELECT " + DRINKS_TABLE_NAME + "." + Bartender.Drinks._ID + " as _id, " +
                		Bartender.Drinks.TITLE + ", " +
                		Bartender.Drinks.FAVORITE + ", " +
                		Bartender.Drinks.RATING_PUBLIC + ", " +
                		Bartender.Drinks.RATING_OWN + ", " +
                		selection + " as search_result " + 
                		"FROM " + DRINKS_TABLE_NAME + " LEFT JOIN " + INGREDIENTS_TABLE_NAME + " ON " + 
                		DRINKS_TABLE_NAME + "." + Bartender.Drinks._ID + " = " + INGREDIENTS_TABLE_NAME + "." + Bartender.Ingredients.DRINK_ID +
                		" GROUP BY " + DRINKS_TABLE_NAME + "." + Bartender.Drinks._ID + 
                		" HAVING min(search_result) = 1" +
                		" ORDER BY " + Bartender.Drinks.TITLE,
                		selectionArgs);
                		
                // Tell the cursor what uris to watch, so it knows when its source data changes
                c.setNotificationUri(getContext().getContentResolver(),
                        Bartender.Drinks.CONTENT_URI);
                return c;
            }
                
            case INGREDIENTS:
                qb.setTables(INGREDIENTS_TABLE_NAME);
                qb.setProjectionMap(sIngredientsProjectionMap);
                break;

            case INGREDIENT_ID:
                qb.setTables(INGREDIENTS_TABLE_NAME);
                qb.setProjectionMap(sIngredientsProjectionMap);
                qb.appendWhere(Bartender.Ingredients._ID + "=" + uri.getPathSegments().get(1));
                break;
                
            case INGREDIENTS_UNIQUE:
            {
                SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                // Here selection goes after WHERE, so an empty one leaves nothing there and the
                // statement fails to compile, while a null one becomes the text null and matches
                // no rows. GROUP BY PRODUCT collapses rows with equal product text; three rows for
                // the same product return as one row whose _ID comes from one of them.
                c = db.rawQuery("SELECT " + Bartender.Ingredients._ID + ", " +
                		Bartender.Ingredients.PRODUCT +
                		" FROM " + INGREDIENTS_TABLE_NAME +
                		" WHERE " + selection +
                		" GROUP BY " + Bartender.Ingredients.PRODUCT +
                		" ORDER BY " + Bartender.Ingredients.PRODUCT,
                		selectionArgs);
                		
                // Tell the cursor what uris to watch, so it knows when its source data changes
                c.setNotificationUri(getContext().getContentResolver(),
                        Bartender.Ingredients.CONTENT_URI);
                return c;
            }
                
            case USER_INGREDIENTS:            
            {
                SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                // Same shape as the ingredient filter, run on useringredients; the selection rules
                // for empty and null apply the same way.
                c = db.rawQuery("SELECT " + Bartender.UserIngredients._ID + ", " +
                		Bartender.UserIngredients.PRODUCT +
                		" FROM " + USER_INGREDIENTS_TABLE_NAME +
                		" WHERE " + selection +
                		" GROUP BY " + Bartender.UserIngredients.PRODUCT +
                		" ORDER BY " + Bartender.UserIngredients.PRODUCT,
                		selectionArgs);
                		
                // Tell the cursor what uris to watch, so it knows when its source data changes
                c.setNotificationUri(getContext().getContentResolver(),
                        Bartender.Ingredients.CONTENT_URI);
                return c;
            }
                
            // The only user-ingredient code handled by the builder; it is also the only code that
            // reaches the default branch of the sort-order switch below.
            case USER_INGREDIENT_ID:
                qb.setTables(USER_INGREDIENTS_TABLE_NAME);
                qb.setProjectionMap(sUserIngredientsProjectionMap);
                qb.appendWhere(Bartender.UserIngredients._ID + "=" + uri.getPathSegments().get(1));
                break;			

            // Covers NO_MATCH and every registered code without a query case; no registered code
            // is left out, so in practice only unregistered URIs get here.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;
        // The URI is matched again because only the five builder cases reach this point.
        if (TextUtils.isEmpty(sortOrder)) {
        	
        	switch(sUriMatcher.match(uri)) {
        		case DRINKS:
        		case DRINK_ID:
        			orderBy = Bartender.Drinks.DEFAULT_SORT_ORDER;
        			break;
        		case INGREDIENTS:
        		case INGREDIENT_ID:
        			orderBy = Bartender.Ingredients.DEFAULT_SORT_ORDER;
        			break;
        		default:
        			orderBy = Bartender.UserIngredients.DEFAULT_SORT_ORDER;
        			break;
        	}
        } else {
            orderBy = sortOrder;
        }

        // Get the database and run the query
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // Group-by and having are null; the builder ANDs any appendWhere id condition with the
        // caller's selection.
        c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Tell the cursor what uris to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        String type;

        switch (sUriMatcher.match(uri)) {
            case DRINKS:
                type = Bartender.Drinks.CONTENT_TYPE;
                break;
            case DRINK_ID:
                type = Bartender.Drinks.CONTENT_ITEM_TYPE;
                break;
            case DRINKS_FILTER_ONE:
                type = Bartender.Drinks.CONTENT_FILTER_TYPE;
                break;
            case DRINKS_FILTER_ALL:
                type = Bartender.Drinks.CONTENT_FILTER_TYPE;
                break;
            case INGREDIENTS:
                type = Bartender.Ingredients.CONTENT_TYPE;
                break;
            case INGREDIENT_ID:
                type = Bartender.Ingredients.CONTENT_ITEM_TYPE;
                break;
            case INGREDIENTS_UNIQUE:
                type = Bartender.Ingredients.CONTENT_FILTER_TYPE;
                break;
            case USER_INGREDIENTS:
                type = Bartender.UserIngredients.CONTENT_TYPE;
                break;
            case USER_INGREDIENT_ID:
                type = Bartender.UserIngredients.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return type;
    }
    
    /**
     * Only the three table URIs accept inserts; single-row and filter URIs throw
     * IllegalArgumentException. Missing columns get defaults first, so callers may pass null or
     * partial values. On success the new row's URI is notified and returned; otherwise the method
     * ends in SQLException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Validate the requested uri
        if (sUriMatcher.match(uri) != DRINKS &&
        		sUriMatcher.match(uri) != INGREDIENTS &&
        		sUriMatcher.match(uri) != USER_INGREDIENTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            // Defaults go into a new ContentValues built from the caller's, so the caller's object
            // is left unmodified.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // System resources supply the platform's untitled string for a drink inserted without a
        // title.
        Resources r = Resources.getSystem();

        long rowId;
        // Make sure that the fields are all set
        if (sUriMatcher.match(uri) == DRINKS) {
            if (values.containsKey(Bartender.Drinks.DRINK_CODE) == false) {
            	values.put(Bartender.Drinks.DRINK_CODE, 0);
            }

            if (values.containsKey(Bartender.Drinks.STATE) == false) {
                values.put(Bartender.Drinks.STATE, Bartender.Drinks.STATE_SUBMITTED);
            }

            if (values.containsKey(Bartender.Drinks.TITLE) == false) {
                values.put(Bartender.Drinks.TITLE, r.getString(android.R.string.untitled));
            }
            
            if (values.containsKey(Bartender.Drinks.GLASS) == false) {
                values.put(Bartender.Drinks.GLASS, 0);
            }

            if (values.containsKey(Bartender.Drinks.INSTRUCTIONS) == false) {
                values.put(Bartender.Drinks.INSTRUCTIONS, "");
            }
            
            if (values.containsKey(Bartender.Drinks.FAVORITE) == false) {
                // A Boolean false, which SQLiteDatabase binds as 0 in the INTEGER column.
                values.put(Bartender.Drinks.FAVORITE, false);
            }

            if (values.containsKey(Bartender.Drinks.RATING_PUBLIC) == false) {
                values.put(Bartender.Drinks.RATING_PUBLIC, 0);
            }

            if (values.containsKey(Bartender.Drinks.RATING_OWN) == false) {
                values.put(Bartender.Drinks.RATING_OWN, 0);
            }

            if (values.containsKey(Bartender.Drinks.RATING_SUBMITTED) == false) {
                values.put(Bartender.Drinks.RATING_SUBMITTED, 0);
            }
            
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // The second argument is the null-column hack, used only when values is empty; after
            // the defaults above values always holds every drink column, so it does not come into
            // play.
            rowId = db.insert(DRINKS_TABLE_NAME, Bartender.Drinks.INSTRUCTIONS, values);
            // SQLiteDatabase.insert returns -1 on failure; a non-positive id skips the return and
            // reaches the SQLException at the end.
            if (rowId > 0) {
                // For example, rowId 12 gives Drinks.CONTENT_URI with /12 appended, a URI the
                // matcher maps to DRINK_ID.
                Uri drinkUri = ContentUris.withAppendedId(Bartender.Drinks.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(drinkUri, null);
                return drinkUri;
            }
        }
        else if (sUriMatcher.match(uri) == INGREDIENTS) {
        	if (values.containsKey(Bartender.Ingredients.DRINK_ID) == false) {
            	// Auto-assigned drink ids start at 1, so a default of 0 leaves the ingredient tied
            	// to no drink until DRINK_ID is set.
            	values.put(Bartender.Ingredients.DRINK_ID, 0);
            }
        	
        	if (values.containsKey(Bartender.Ingredients.PRODUCT) == false) {
                values.put(Bartender.Ingredients.PRODUCT, "");
            }
        	
        	if (values.containsKey(Bartender.Ingredients.QUANTITY) == false) {
                values.put(Bartender.Ingredients.QUANTITY, "");
            }

            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            rowId = db.insert(INGREDIENTS_TABLE_NAME, Bartender.Ingredients.QUANTITY, values);
            if (rowId > 0) {
                Uri drinkUri = ContentUris.withAppendedId(Bartender.Ingredients.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(drinkUri, null);
                return drinkUri;
            }
        }
        else {
        	// The earlier check leaves USER_INGREDIENTS as the only code that can reach this
        	// branch.
        	if (values.containsKey(Bartender.UserIngredients.PRODUCT) == false) {
                values.put(Bartender.UserIngredients.PRODUCT, "");
            }
        	
        	if (values.containsKey(Bartender.UserIngredients.MODE) == false) {
                values.put(Bartender.UserIngredients.MODE, 0);
            }

            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            rowId = db.insert(USER_INGREDIENTS_TABLE_NAME, Bartender.UserIngredients.PRODUCT, values);
            if (rowId > 0) {
                Uri drinkUri = ContentUris.withAppendedId(Bartender.UserIngredients.CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(drinkUri, null);
                return drinkUri;
            }
        }

        // Reached only when the matched table's insert returned a non-positive row id.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String finalWhere;
        int count;
        switch (sUriMatcher.match(uri)) {
            case DRINKS:
                count = db.delete(DRINKS_TABLE_NAME, where, whereArgs);
                break;

            case DRINK_ID:
            	String drinkId = uri.getPathSegments().get(1);
                finalWhere = Bartender.Drinks._ID + "=" + drinkId
                		+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                count = db.delete(DRINKS_TABLE_NAME, finalWhere, whereArgs);
                break;
                
            case INGREDIENTS:
                count = db.delete(INGREDIENTS_TABLE_NAME, where, whereArgs);
                break;

            case INGREDIENT_ID:
            	String ingredientId = uri.getPathSegments().get(1);
                finalWhere = Bartender.Ingredients._ID + "=" + ingredientId
                		+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                count = db.delete(INGREDIENTS_TABLE_NAME, finalWhere, whereArgs);
                break;
                
            case USER_INGREDIENTS:
                count = db.delete(USER_INGREDIENTS_TABLE_NAME, where, whereArgs);
                break;

            case USER_INGREDIENT_ID:
            	String userIngredientId = uri.getPathSegments().get(1);
                finalWhere = Bartender.UserIngredients._ID + "=" + userIngredientId
                		+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                count = db.delete(USER_INGREDIENTS_TABLE_NAME, finalWhere, whereArgs);
                break;
                
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String finalWhere;
        int count;
        switch (sUriMatcher.match(uri)) {
            case DRINKS:
                count = db.update(DRINKS_TABLE_NAME, values, where, whereArgs);
                break;

            case DRINK_ID:
            	String drinkId = uri.getPathSegments().get(1);
                finalWhere = Bartender.Drinks._ID + "=" + drinkId 
                		+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                count = db.update(DRINKS_TABLE_NAME, values, finalWhere, whereArgs);
                break;
                
            case INGREDIENTS:
                count = db.update(INGREDIENTS_TABLE_NAME, values, where, whereArgs);
                break;

            case INGREDIENT_ID:
            	String ingredientId = uri.getPathSegments().get(1);
                finalWhere = Bartender.Ingredients._ID + "=" + ingredientId
                		+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                count = db.update(INGREDIENTS_TABLE_NAME, values, finalWhere, whereArgs);
                break;
                
            case USER_INGREDIENTS:
                count = db.update(USER_INGREDIENTS_TABLE_NAME, values, where, whereArgs);
                break;

            case USER_INGREDIENT_ID:
            	String userIngredientId = uri.getPathSegments().get(1);
                finalWhere = Bartender.UserIngredients._ID + "=" + userIngredientId
                		+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                count = db.update(USER_INGREDIENTS_TABLE_NAME, values, finalWhere, whereArgs);
                break;
                
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    static {
        // Runs at class load, before any provider method. # matches only a numeric segment and *
        // matches any single segment, so drinks/filter_one/abc maps to DRINKS_FILTER_ONE rather
        // than DRINK_ID; the filter expression itself arrives through selection.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(Bartender.AUTHORITY, "drinks", DRINKS);
        sUriMatcher.addURI(Bartender.AUTHORITY, "drinks/#", DRINK_ID);
        sUriMatcher.addURI(Bartender.AUTHORITY, "drinks/filter_one/*", DRINKS_FILTER_ONE);
        sUriMatcher.addURI(Bartender.AUTHORITY, "drinks/filter_all/*", DRINKS_FILTER_ALL);
        sUriMatcher.addURI(Bartender.AUTHORITY, "ingredients", INGREDIENTS);
        sUriMatcher.addURI(Bartender.AUTHORITY, "ingredients/#", INGREDIENT_ID);
        sUriMatcher.addURI(Bartender.AUTHORITY, "ingredients/filter/*", INGREDIENTS_UNIQUE);
        sUriMatcher.addURI(Bartender.AUTHORITY, "useringredients", USER_INGREDIENTS);
        sUriMatcher.addURI(Bartender.AUTHORITY, "useringredients/#", USER_INGREDIENT_ID);

        // Each entry maps a column to itself, so listed columns pass through the builder
        // unchanged.
        sDrinksProjectionMap = new HashMap<String, String>();
        sDrinksProjectionMap.put(Bartender.Drinks._ID, Bartender.Drinks._ID);
        sDrinksProjectionMap.put(Bartender.Drinks.DRINK_CODE, Bartender.Drinks.DRINK_CODE);
        sDrinksProjectionMap.put(Bartender.Drinks.STATE, Bartender.Drinks.STATE);
        sDrinksProjectionMap.put(Bartender.Drinks.TITLE, Bartender.Drinks.TITLE);
        sDrinksProjectionMap.put(Bartender.Drinks.GLASS, Bartender.Drinks.GLASS);
        sDrinksProjectionMap.put(Bartender.Drinks.INSTRUCTIONS, Bartender.Drinks.INSTRUCTIONS);
        sDrinksProjectionMap.put(Bartender.Drinks.FAVORITE, Bartender.Drinks.FAVORITE);
        sDrinksProjectionMap.put(Bartender.Drinks.RATING_PUBLIC, Bartender.Drinks.RATING_PUBLIC);
        sDrinksProjectionMap.put(Bartender.Drinks.RATING_OWN, Bartender.Drinks.RATING_OWN);
        sDrinksProjectionMap.put(Bartender.Drinks.RATING_SUBMITTED, Bartender.Drinks.RATING_SUBMITTED);
        
        sIngredientsProjectionMap = new HashMap<String, String>();
        sIngredientsProjectionMap.put(Bartender.Ingredients._ID, Bartender.Ingredients._ID);
        sIngredientsProjectionMap.put(Bartender.Ingredients.DRINK_ID, Bartender.Ingredients.DRINK_ID);
        sIngredientsProjectionMap.put(Bartender.Ingredients.PRODUCT, Bartender.Ingredients.PRODUCT);
        sIngredientsProjectionMap.put(Bartender.Ingredients.QUANTITY, Bartender.Ingredients.QUANTITY);
        
        sUserIngredientsProjectionMap = new HashMap<String, String>();
        sUserIngredientsProjectionMap.put(Bartender.UserIngredients._ID, Bartender.UserIngredients._ID);
        sUserIngredientsProjectionMap.put(Bartender.UserIngredients.PRODUCT, Bartender.UserIngredients.PRODUCT);
        sUserIngredientsProjectionMap.put(Bartender.UserIngredients.MODE, Bartender.UserIngredients.MODE);
    }
}
