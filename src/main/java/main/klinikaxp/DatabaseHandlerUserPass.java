/*
 * Keeps login and password pairs in the LastUser table of its own SQLite database, mapping rows to
 * KlinikaXPStruct.loginUserPass for add, fetch by id, fetch all, update, delete and count. The
 * table is created on first open, and it is dropped and recreated empty when DATABASE_VERSION
 * rises. Rows are read by position as id, _login, _pass, the order set in onCreate. getUsersCount
 * reports 0 instead of throwing when the query raises an SQLiteException.
 */
package main.klinikaxp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandlerUserPass extends SQLiteOpenHelper {
	 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "klinikaXPMem.db";
    // Last user table name
    private static final String TABLE = "LastUser";
    // UserPasss Table Columns names
    private static final String KEY_ID = "id";
    /**
     * The column order id, _login, _pass matters because both read methods take values by index 0,
     * 1 and 2.
     */
    private static final String KEY_NAME = "_login";
    private static final String KEY_PH_NO = "_pass";
    
    public DatabaseHandlerUserPass(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, so a row inserted without an id receives the SQLite rowid.
        String CREATE_VetcodeS_TABLE = "CREATE TABLE " + TABLE + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_PH_NO + " TEXT" + ")";
        db.execSQL(CREATE_VetcodeS_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
 
        // Create tables again
        onCreate(db);
    }
 
 
     // Adding new UserPass
    void addLoginPass(KlinikaXPStruct.loginUserPass UP) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        // No id is put, so SQLite assigns one and UP's own ID is not stored; each call adds a row,
        // even for a repeated login.
        values.put(KEY_NAME,UP.GetUser()); 
        values.put(KEY_PH_NO, UP.GetPass()); 
 
        // Inserting Row
        db.insert(TABLE, null, values);
        db.close(); // Closing database connection
    }
    
 
    // Getting single UserPass, or null when the id has no row
    KlinikaXPStruct.loginUserPass getUserPass(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        // The projection order gives index 0 the id, 1 the login and 2 the password.
        Cursor cursor = db.query(TABLE, new String[] { KEY_ID,
                KEY_NAME, KEY_PH_NO }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
 
        KlinikaXPStruct.loginUserPass UserPass = new KlinikaXPStruct.loginUserPass();
        // The id text is parsed back to int, e.g. "3" becomes 3.
        UserPass.SetID(Integer.parseInt(cursor.getString(0)));
        UserPass.SetUser(cursor.getString(1));
        UserPass.SetPass(cursor.getString(2));
 
        return UserPass;
    }
     
    // Getting All UserPasss
    public List<KlinikaXPStruct.loginUserPass> getAllUserPass() {
        List<KlinikaXPStruct.loginUserPass> UserPassList = new ArrayList<KlinikaXPStruct.loginUserPass>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE;
 
        // SELECT * relies on the table's column order matching the fixed indexes used below.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // This runs only when moveToFirst found a row; an empty table returns an empty list.
            do {
            	KlinikaXPStruct.loginUserPass Vetcode = new KlinikaXPStruct.loginUserPass();
                Vetcode.SetID(Integer.parseInt(cursor.getString(0)));
                Vetcode.SetUser(cursor.getString(1));
                Vetcode.SetPass(cursor.getString(2));
                // Adding user to list
                UserPassList.add(Vetcode);
            } while (cursor.moveToNext());
        }
 
        // return user list
        return UserPassList;
    }
 
    // Updating single UserPass
    public int updateUserPass(KlinikaXPStruct.loginUserPass Vetcode) {
        // Matches on GetID(). db.update's result is 1 when that id exists and 0 otherwise, since
        // id is unique.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, Vetcode.GetUser());
        values.put(KEY_PH_NO, Vetcode.GetPass());
 
        // updating row
        return db.update(TABLE, values, KEY_ID + " = ?",
                new String[] { String.valueOf(Vetcode.GetID()) });
    }
 
    // Deleting single UserPass
    public void deleteUserPass(KlinikaXPStruct.loginUserPass Vetcode) {
        // Removes the row whose id equals Vetcode.GetID(), if there is one.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE, KEY_ID + " = ?",
                new String[] { String.valueOf(Vetcode.GetID()) });
        db.close();
    }
    
 // Deleting all UserPass
    public void deleteAllUserPass() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null selection empties the table.
        db.delete(TABLE, null,
                null);
        db.close();
    }
    
 
    // Getting UsersPass Count
    public int getUsersCount() {
    	// Declared outside the try so the catch block can close it if rawQuery succeeded before
    	// the failure.
    	Cursor cursor = null;
    	try
    	{
	        String countQuery = "SELECT  * FROM " + TABLE;
	        SQLiteDatabase db = this.getReadableDatabase();
	        cursor = db.rawQuery(countQuery, null);
	        int Count = cursor.getCount();
	        cursor.close();
	        return Count;	 
    	} catch(SQLiteException se )
    	{
    	      // The error is logged and 0 is returned, so a failing query reads the same as an
    	      // empty table.
    	      Log.e( "SQLite",  se.getMessage() );
    	      if(cursor != null)
    	    	  cursor.close();
    	      
    	      return 0;
    	}
    }

}
