/*
 * Keeps favourites, the shopping list, cached server responses and kitchen timers in four SQLite
 * tables of one database. Contact carries the values for every table, with a name suffix per group
 * (no suffix for favourites, 2 for the shopping list, 3 for responses, 4 for timers). Each public
 * method opens the database itself and either copies Contact getters into ContentValues or copies
 * cursor columns by position into a new Contact. The column positions read back therefore depend
 * on the column order written in onCreate.
 */
package com.welsabex.worldcuisinerecipes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database, one table for each group of fields in Contact: favourite recipes,
 * the shopping list, cached server responses for offline use, and kitchen timers.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * and recreates every table, so all saved data is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "recipesManager";

    // Favourites: the recipe id is the key, so adding a recipe again replaces it
    private static final String TABLE_FAVOURITES = "favourites";
    /**
     * Shared as the key column name of the favourites, offline and timers tables.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_IMAGEURL = "imageurl";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_INGREDIANTS = "ingrediants";
    private static final String KEY_DIRECTIONS = "directions";
    private static final String KEY_SERVINGS = "servings";
    private static final String KEY_CALORY = "calory";
    private static final String KEY_NUTFACTS = "nutfacts";

    // Shopping list: one row per ingredient, grouped by the recipe id it came from
    private static final String TABLE_SHOPPINGLIST = "shoppinglist";
    /**
     * The autoincrementing row key; ordering by it gives the order in which ingredients were
     * added.
     */
    private static final String KEY_SID2 = "SID2";
    private static final String KEY_ID2 = "ID2";
    private static final String KEY_NAME2 = "NAME2";
    private static final String KEY_ING2 = "ING2";

    // Offline responses, keyed by the request URL
    private static final String TABLE_OFFLINE = "offline";
    private static final String KEY_URL = "url";
    private static final String KEY_RESPONSE = "response";

    // Kitchen timers; the row id is also the alarm's request code
    private static final String TABLE_TIMERS = "kitchentimer";
    private static final String KEY_SETTIME = "settime";
    private static final String KEY_RINGTIME = "ringtime";
    private static final String KEY_NOTE = "note";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is a plain INTEGER PRIMARY KEY, so the recipe id passed in becomes the row key;
        // readContact reads these nine columns by position 0 to 8 in exactly this order.
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITES + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_NAME + " TEXT," + KEY_IMAGEURL + " TEXT," + KEY_DURATION + " TEXT,"
                + KEY_INGREDIANTS + " TEXT," + KEY_DIRECTIONS + " TEXT," + KEY_SERVINGS + " TEXT,"
                + KEY_CALORY + " TEXT," + KEY_NUTFACTS + " TEXT)");
        // getAllIngs reads these columns by position: 0 SID2, 1 ID2, 2 NAME2, 3 ING2.
        db.execSQL("CREATE TABLE " + TABLE_SHOPPINGLIST + "(" + KEY_SID2
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_ID2 + " TEXT," + KEY_NAME2 + " TEXT,"
                + KEY_ING2 + " TEXT)");
        // The URL column has no unique constraint, so one URL can have several rows; getResponse
        // picks the newest and getResponseCount counts them all.
        db.execSQL("CREATE TABLE " + TABLE_OFFLINE + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_URL + " TEXT," + KEY_RESPONSE + " TEXT)");
        // selecttimers reads these by position: 0 id, 1 settime, 2 ringtime, 3 note.
        db.execSQL("CREATE TABLE " + TABLE_TIMERS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_SETTIME + " TEXT," + KEY_RINGTIME + " TEXT," + KEY_NOTE + " TEXT)");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is migrated: every table is dropped and onCreate builds empty ones.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOPPINGLIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIMERS);
        onCreate(db);
    }

    //------------------------------------------------------------Favourites------------------------------------------------------------

    // Adding a favourite; an existing row with the same recipe id is replaced
    public void addContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, contact.getID());
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_IMAGEURL, contact.getImageurl());
        values.put(KEY_DURATION, contact.getDuration());
        values.put(KEY_INGREDIANTS, contact.getIngrediants());
        values.put(KEY_DIRECTIONS, contact.getDirections());
        values.put(KEY_SERVINGS, contact.getServings());
        values.put(KEY_CALORY, contact.getCalory());
        values.put(KEY_NUTFACTS, contact.getNutfacts());
        // With CONFLICT_REPLACE an existing row with this id is deleted and the new one inserted,
        // so saving the same recipe twice leaves one row holding the latest values.
        db.insertWithOnConflict(TABLE_FAVOURITES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Getting one favourite, or null when that recipe is not a favourite
    public Contact getContact(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Passing null for the columns selects all of them in table order, which readContact
        // depends on.
        Cursor cursor = db.query(TABLE_FAVOURITES, null, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null);
        Contact contact = null;
        // moveToFirst is false when no row matches, so contact stays null.
        if (cursor.moveToFirst()) {
            contact = readContact(cursor);
        }
        cursor.close();
        return contact;
    }

    // Getting all favourites
    public List<Contact> getAllContacts() {
        List<Contact> contactList = new ArrayList<Contact>();
        SQLiteDatabase db = this.getReadableDatabase();
        // There is no ORDER BY here, so the list comes in whatever order SQLite returns the rows.
        Cursor cursor = db.query(TABLE_FAVOURITES, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            contactList.add(readContact(cursor));
        }
        cursor.close();
        return contactList;
    }

    /**
     * Column positions follow the CREATE TABLE for favourites: 0 id, 1 name, 2 imageurl, up to 8
     * nutfacts.
     */
    private Contact readContact(Cursor cursor) {
        return new Contact(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4), cursor.getString(5),
                cursor.getString(6), cursor.getString(7), cursor.getString(8));
    }

    //------------------------------------------------------------Shopping list------------------------------------------------------------

    // Adding one ingredient under its recipe id and name
    public void addIng(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID2, contact.getID2());
        values.put(KEY_NAME2, contact.getName2());
        values.put(KEY_ING2, contact.getIng2());
        // Every call adds a new row with a fresh SID2, even when the same ingredient text is
        // already stored.
        db.insert(TABLE_SHOPPINGLIST, null, values);
    }

    // One Contact per recipe id (ID2, NAME2), in the order the recipes were first added
    public List<Contact> getAllrecipes() {
        List<Contact> recipeList = new ArrayList<Contact>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Groups rows by recipe id and orders the groups by their first SID2. Example: rows (SID2
        // 1, ID2 "7"), (2, "3"), (3, "7") give the groups "7" (min 1) and then "3" (min 2). SQLite
        // takes a bare column such as NAME2 from the row that holds the MIN value.
        Cursor cursor = db.rawQuery("SELECT " + KEY_ID2 + "," + KEY_NAME2 + ",MIN(" + KEY_SID2 + ") FROM "
                + TABLE_SHOPPINGLIST + " GROUP BY " + KEY_ID2 + " ORDER BY MIN(" + KEY_SID2 + ")", null);
        // Only columns 0 (ID2) and 1 (NAME2) are read; the MIN column exists only for the
        // ordering.
        while (cursor.moveToNext()) {
            Contact contact = new Contact();
            contact.setID2(cursor.getString(0));
            contact.setName2(cursor.getString(1));
            recipeList.add(contact);
        }
        cursor.close();
        return recipeList;
    }

    // All ingredients of one recipe id
    public List<Contact> getAllIngs(String id) {
        List<Contact> ingList = new ArrayList<Contact>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Sorted by SID2, so a recipe's ingredients come back in the order they were added.
        Cursor cursor = db.query(TABLE_SHOPPINGLIST, null, KEY_ID2 + "=?", new String[]{id},
                null, null, KEY_SID2);
        while (cursor.moveToNext()) {
            Contact contact = new Contact();
            contact.setSID2(cursor.getInt(0));
            contact.setID2(cursor.getString(1));
            contact.setName2(cursor.getString(2));
            contact.setIng2(cursor.getString(3));
            ingList.add(contact);
        }
        cursor.close();
        return ingList;
    }

    // Deleting an ingredient by its text (the list rows only know the text)
    public void deleteIng(String ingrediant) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with exactly this text, across all recipes; "2 eggs" stored under two
        // recipes is removed from both.
        db.delete(TABLE_SHOPPINGLIST, KEY_ING2 + "=?", new String[]{ingrediant});
    }

    // Deleting a whole recipe section
    public void deleteIngs(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes all rows of one recipe id; the detail screen calls this before adding the
        // recipe's ingredients again.
        db.delete(TABLE_SHOPPINGLIST, KEY_ID2 + "=?", new String[]{id});
    }

    //------------------------------------------------------------Offline responses------------------------------------------------------------

    public void addoffline(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_URL, contact.getURL3());
        values.put(KEY_RESPONSE, contact.getRESPONSE3());
        // A plain insert, so saving a URL that is already cached adds a second row instead of
        // replacing the first.
        db.insert(TABLE_OFFLINE, null, values);
    }

    /**
     * Counts every cached row for the URL; 0 means there is nothing to fall back on.
     */
    public int getResponseCount(String url) {
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_OFFLINE, KEY_URL + "=?", new String[]{url});
    }

    // The cached response for that URL, or null when there is none
    public String getResponse(String url) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_OFFLINE, new String[]{KEY_RESPONSE}, KEY_URL + "=?",
                new String[]{url}, null, null, KEY_ID + " DESC");
        String response = null;
        if (cursor.moveToFirst()) {
            response = cursor.getString(0);
        }
        cursor.close();
        return response;
    }

    public void deleteResponse(String url) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every cached row for the URL, however many there are.
        db.delete(TABLE_OFFLINE, KEY_URL + "=?", new String[]{url});
    }

    //------------------------------------------------------------Kitchen timers------------------------------------------------------------

    // Returns the new row id, which the caller uses as the alarm's request code
    public String addkitchentimer(String settime, String ringtime, String note) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_SETTIME, settime);
        values.put(KEY_RINGTIME, ringtime);
        values.put(KEY_NOTE, note);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so "-1" is
        // returned in that case.
        return Long.toString(db.insert(TABLE_TIMERS, null, values));
    }

    public List<Contact> selecttimers() {
        List<Contact> timerList = new ArrayList<Contact>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Ordered by id, which is the order the timers were created in.
        Cursor cursor = db.query(TABLE_TIMERS, null, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            Contact contact = new Contact();
            contact.setID4(cursor.getInt(0));
            contact.setSETTIME4(cursor.getString(1));
            contact.setRINGTIME4(cursor.getString(2));
            contact.setNOTE4(cursor.getString(3));
            timerList.add(contact);
        }
        cursor.close();
        return timerList;
    }

    /**
     * The id arrives as text; because the id column is INTEGER, SQLite applies numeric affinity to
     * the text, so "5" matches row 5.
     */
    public void deletetimer(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TIMERS, KEY_ID + "=?", new String[]{id});
    }
}
