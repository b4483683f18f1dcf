package com.welsabex.worldcuisinerecipes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Settings database: one table of languages where row 1 holds the app's language code, read by
 * every screen that builds a request URL ("lang=") and changed by the Language screen.
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "settings.db";
    public static final String LANGUAGE_TABLE_NAME = "language";
    public static final String LANGUAGE_COLUMN_ID = "id";
    public static final String LANGUAGE_COLUMN_LANG = "lang";

    public DBHelper(Context context) {
        // Version 1; raising it runs onUpgrade, which drops the table and so resets the app's
        // language to "en".
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column 0 is the id, column 1 the language code
        db.execSQL("create table " + LANGUAGE_TABLE_NAME + " (" + LANGUAGE_COLUMN_ID
                + " integer primary key, " + LANGUAGE_COLUMN_LANG + " text)");
        // Row 1 exists from the start, so getData(1) always finds a language
        db.execSQL("insert into " + LANGUAGE_TABLE_NAME + " (" + LANGUAGE_COLUMN_ID + ", "
                + LANGUAGE_COLUMN_LANG + ") values (?, ?)", new Object[]{1, "en"});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The chosen language is lost here; onCreate then puts row 1 back with "en".
        db.execSQL("drop table if exists " + LANGUAGE_TABLE_NAME);
        onCreate(db);
    }

    /**
     * The row with that id; the caller moves the cursor to the first row itself.
     */
    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from " + LANGUAGE_TABLE_NAME + " where "
                + LANGUAGE_COLUMN_ID + " = ?", new String[]{Integer.toString(id)});
    }

    /**
     * True when a row with that id matched, even if it already held the same code. A missing id
     * adds no row and gives false.
     */
    public boolean updateLanguage(int id, String lang) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(LANGUAGE_COLUMN_LANG, lang);
        return db.update(LANGUAGE_TABLE_NAME, contentValues, LANGUAGE_COLUMN_ID + " = ?",
                new String[]{Integer.toString(id)}) > 0;
    }
}
