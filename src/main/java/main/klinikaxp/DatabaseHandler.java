/*
 * Keeps vetcode and token pairs in one SQLite table, mapping each row to a
 * KlinikaXPStruct.loginVetcode for add, fetch by id, fetch all, update, delete and count.
 * SQLiteOpenHelper runs onCreate the first time the database file is opened. It runs onUpgrade
 * when DATABASE_VERSION rises, which drops the table and rebuilds it empty. Every method gets its
 * own handle from the helper, and rows are read by position as id, vetcode, token, the column
 * order set in onCreate.
 */
package main.klinikaxp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "klinikaXP.db";
    // Vetcodes table name
    private static final String TABLE_VETCODE = "vetcode";
    // Vetcodes Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "vetcode";
    private static final String KEY_PH_NO = "token";
 
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds CREATE TABLE vetcode(id INTEGER PRIMARY KEY,vetcode TEXT,token TEXT). As an
        // INTEGER PRIMARY KEY, id aliases the SQLite rowid, so a row inserted without an id gets
        // one assigned.
        String CREATE_VetcodeS_TABLE = "CREATE TABLE " + TABLE_VETCODE + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_PH_NO + " TEXT" + ")";
        db.execSQL(CREATE_VetcodeS_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VETCODE);
 
        // Create tables again
        onCreate(db);
    }
 
 
     // Adding new Vetcode
    void addVetcode(KlinikaXPStruct.loginVetcode VC) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        // No id is put, so the ID held in VC is ignored and SQLite assigns a new one; inserting
        // the same vetcode twice yields two rows.
        values.put(KEY_NAME, VC.GetVetcode()); // Vetcode
        values.put(KEY_PH_NO, VC.Gettoken()); // Token
 
        // Inserting Row
        db.insert(TABLE_VETCODE, null, values);
        db.close(); // Closing database connection
    }
    
 
    // Getting single Vetcode
    KlinikaXPStruct.loginVetcode getVetcode(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        // The projection order id, vetcode, token fixes the indexes 0, 1 and 2 read below.
        Cursor cursor = db.query(TABLE_VETCODE, new String[] { KEY_ID,
                KEY_NAME, KEY_PH_NO }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        // moveToFirst returns false when no row has this id, so an unknown id yields null.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
 
        KlinikaXPStruct.loginVetcode Vetcode = new KlinikaXPStruct.loginVetcode();
        // The integer id is read as text and parsed back, e.g. "7" becomes 7.
        Vetcode.SetID(Integer.parseInt(cursor.getString(0)));
        Vetcode.Setvetcode(cursor.getString(1));
        Vetcode.Settoken(cursor.getString(2));
        cursor.close();
 
        return Vetcode;
    }
     
    // Getting All Vetcodes
    public List<KlinikaXPStruct.loginVetcode> getAllVetcodes() {
        // On an empty table moveToFirst fails, the loop is skipped and an empty list, not null, is
        // returned.
        List<KlinikaXPStruct.loginVetcode> VetcodeList = new ArrayList<KlinikaXPStruct.loginVetcode>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_VETCODE;
 
        // SELECT * returns columns in table order, which is what lines up the fixed indexes below
        // with id, vetcode and token.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	KlinikaXPStruct.loginVetcode Vetcode = new KlinikaXPStruct.loginVetcode();
                Vetcode.SetID(Integer.parseInt(cursor.getString(0)));
                Vetcode.Setvetcode(cursor.getString(1));
                Vetcode.Settoken(cursor.getString(2));
                // Adding vetcode to list
                VetcodeList.add(Vetcode);
            } while (cursor.moveToNext());
        }
 
        cursor.close();
        // return vetcode list
        return VetcodeList;
    }
 
    // Updating single Vetcode
    public int updateVetcode(KlinikaXPStruct.loginVetcode Vetcode) {
        // Matches on GetID() and returns the affected-row count from db.update: 1 when that id
        // exists and 0 otherwise, since id is the primary key.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, Vetcode.GetVetcode());
        values.put(KEY_PH_NO, Vetcode.Gettoken());
 
        // updating row
        return db.update(TABLE_VETCODE, values, KEY_ID + " = ?",
                new String[] { String.valueOf(Vetcode.GetID()) });
    }
 
    // Deleting single Vetcode
    public void deleteVetcode(KlinikaXPStruct.loginVetcode Vetcode) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes at most the one row whose id equals Vetcode.GetID(); an absent id deletes
        // nothing.
        db.delete(TABLE_VETCODE, KEY_ID + " = ?",
                new String[] { String.valueOf(Vetcode.GetID()) });
        db.close();
    }
    
 // Deleting Vetcodes
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row but keeps the table.
        db.delete(TABLE_VETCODE, null,
                null);
        db.close();
    }
    
 
    // Getting Vetcodes Count
    public int getVetcodesCount() {
        // Counts by fetching all rows and taking the cursor size; an empty table gives 0.
        String countQuery = "SELECT  * FROM " + TABLE_VETCODE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int Count = cursor.getCount();
        cursor.close();
 
        // return count
        return Count;
    }
 
}
