package com.android.bartender;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Bartender constants
 */
public final class Bartender {
    public static final String AUTHORITY = "com.google.provider.Bartender";
    
    // this class cannot be instantiated
    private Bartender() {}

    /**
     * Columns from the Drinks table.
     */
    public static final class Drinks implements BaseColumns {
    		// this class cannot be instantiated
        private Drinks() {}
        
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/drinks");
        
        /**
         * The content:// style URL for this table with a given drink ID
         */
        public static final Uri CONTENT_URI_FILTERED_ONE = Uri.parse("content://" + AUTHORITY + "/drinks/filter_one/*");
        
        /**
         * The content:// style URL for this entire table
         */
        public static final Uri CONTENT_URI_FILTERED_ALL = Uri.parse("content://" + AUTHORITY + "/drinks/filter_all/*");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of drinks.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.drink";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single drink.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.drink";
        
        /**
         * The MIME type of {@link #CONTENT_URI_FILTERED_ONE} and {@link #CONTENT_URI_FILTERED_ALL}
         */
        public static final String CONTENT_FILTER_TYPE = "vnd.android.cursor.dir/vnd.google.drink";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "title ASC";
        
        /**
         * The drink's name
         * <P>Type: TEXT</P>
         */
        public static final String TITLE = "title";

        /**
         * The instructions for creating the drink
         * <P>Type: TEXT</P>
         */
        public static final String INSTRUCTIONS = "instructions";

        /**
         * The drink's favorite status
         * <P>Type: INTEGER (0/1)</P>
         */
        public static final String FAVORITE = "favorite";
        
        /**
         * The drink's corresponding glass
         * <P>Type: DOUBLE</P>
         */
        public static final String GLASS = "glass";
        
        /**
         * The drink's own rating by user
         * <P>Type: DOUBLE</P>
         */
        public static final String RATING_OWN = "rating_own";
        
        /**
         * The drink's public rating
         * <P>Type: DOUBLE</P>
         */
        public static final String RATING_PUBLIC = "rating_public";
        
        /**
         * The drink's submitted rating
         * <P>Type: DOUBLE</P>
         */
        public static final String RATING_SUBMITTED = "rating_submitted";
        
        /**
         * Java keeps types and fields in separate namespaces, so this enum and the String field
         * STATE below can share a name. Drinks.STATE in an expression is the column name; in a
         * type position it is this enum. The ordinals are CREATED_NOT_SUBMITTED = 0 and REGULAR =
         * 1, the same numbers as STATE_UNSUBMITTED and STATE_SUBMITTED. Reordering the constants
         * changes the ordinals but leaves the ints as they are.
         */
        public static enum STATE {
        	CREATED_NOT_SUBMITTED,
        	REGULAR
        }
        
        /**
         * Column name for the submission state. The two ints below are the only values this class
         * defines for it, so keep them and the enum ordinals in step if either changes.
         */
        public static final String STATE = "state";
        public static final int STATE_UNSUBMITTED = 0;
        public static final int STATE_SUBMITTED = 1;
        
        public static final String DRINK_CODE = "drink_code";
    }
    
    /**
     * Columns from the User's Ingredients table.  This table contains all the ingredients
     * currently in the user's liquor cabinet, and the table contains entries (once, and only once) 
     * for every ingredient that the user owns, regardless of how many drinks have that same ingredients. 
     */
    public static final class UserIngredients implements BaseColumns {
    		// this class cannot be instantiated
        private UserIngredients() {}
        
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/useringredients");
        
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of ingredients.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.useringredient";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single ingredient?
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.useringredient";
        
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "product ASC";
        
        /**
         * The generic product corresponding to this ingredient
         * (ex: "Vodka", "Rum", etc.)
         * <P>Type: TEXT</P>
         */
        public static final String PRODUCT = "product";
        
        /**
         * Type of matching required when checking for user ingredients
         * <P>Type: INT</P>
         */
        public static final String MODE = "mode";

        /**
         * Checking for user ingredient for any one of the provided ingredients
         * <P>Values: INT</P>
         */
        public static final int MODE_ONE = 0;

        /**
         * Checking for a set of user ingredients for ALL of the provided ingredients
         * <P>Values: INT</P>
         */
        public static final int MODE_ALL = 1;
    }
    
    /**
     * Columns from the Ingredients table.
     */
    public static final class Ingredients implements BaseColumns {
    		// this class cannot be instantiated
        private Ingredients() {}

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/ingredients");
        
        /**
         * The content:// style URL for looking up ingredients by a given drink
         */
        public static final Uri CONTENT_URI_FILTERED = Uri.parse("content://" + AUTHORITY + "/ingredients/filter/*");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of ingredients.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.ingredient";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single ingredient?
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.ingredient";
        
        /**
         * The MIME type used to return the ingredients query
         */
        public static final String CONTENT_FILTER_TYPE = "vnd.android.cursor.dir/vnd.google.ingredient";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "";

        /**
         * The generic product corresponding to this ingredient
         * (ex: "Vodka", "Rum", etc.)
         * <P>Type: TEXT</P>
         */
        public static final String PRODUCT = "product";

        /**
         * The quantity of this ingredient to use in the drink
         * <P>Type: TEXT</P>
         */
        public static final String QUANTITY = "quantity";

        /**
         * The drink corresponding to this ingredient
         * <P>Type: INTEGER</P>
         */
        public static final String DRINK_ID = "drink_id";
    }
}
