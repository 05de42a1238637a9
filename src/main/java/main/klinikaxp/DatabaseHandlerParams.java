/*
 * Stores string parameters by name in a single SQLite table and reads them back as a small
 * key-value store. addParam replaces a value by deleting every row with that name before inserting
 * the new one, so each name keeps at most one row. Lookups return an empty string when the name is
 * absent or the query fails. Errors in add, get and single delete are printed rather than thrown.
 */
package main.klinikaxp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandlerParams extends SQLiteOpenHelper {
	 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "klinikaXPParams.db";
    // Params table name
    private static final String TABLE = "Params";
    // Params Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "ParamName";
    private static final String KEY_VALUE = "ParamValue";
    
    public DatabaseHandlerParams(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_S_TABLE = "CREATE TABLE " + TABLE + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_VALUE + " TEXT" + ")";
        db.execSQL(CREATE_S_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
 
        // Create tables again
        onCreate(db);
    }
 
    // updating params
    public synchronized void addParam(String ParamName, String ParamValue)
    {
    	// Delete comes before insert: addParam("x","1") then addParam("x","2") leaves one row
    	// holding "2". synchronized keeps two calls on this instance from interleaving the two
    	// steps.
    	deleteParam(ParamName);
    	
    	// deleteParam closed its handle, so a fresh writable one is fetched here.
    	SQLiteDatabase db = this.getWritableDatabase();
    	try
    	{
	        ContentValues values = new ContentValues();
	        values.put(KEY_NAME, ParamName); // Param name
	        values.put(KEY_VALUE, ParamValue); // Param value
	 
	        // Inserting Row
	        db.insert(TABLE, null, values);
    	}catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
        db.close(); // Closing database connection
    }
 
    // Getting single Param
    public String getParamValue(String ParamName)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // This is the result when the name has no row or the query throws.
        String ParamValue = "";
        Cursor cursor = null;
        try
        {
	        cursor = db.query(TABLE, new String[] { KEY_VALUE }, KEY_NAME + "=?",
	                new String[] { ParamName }, null, null, null, null);
	        if (cursor != null)
	            cursor.moveToFirst();
	        
	        // getCount()>0 keeps the code from reading column 0 of an empty cursor, where
	        // moveToFirst found no row.
	        if(cursor != null && cursor.getCount()>0)
	            ParamValue = cursor.getString(0);
        } catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        
        finally
        {
        	if (cursor != null)
        		cursor.close();
        }
        
        return ParamValue;
    }
     
    
 // Deleting Params
    private void deleteParam(String ParamName) {
        // Removes every row with this exact name; having no match is not an error.
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
        	db.delete(TABLE, KEY_NAME + " = ?",
                    new String[] { ParamName });
        } catch(Exception ex)
        {
        	ex.printStackTrace();
        }     
        db.close();
    }
    
    // Deleting Params
    public void deleteAllParams() {
        // Clears all parameters. Unlike the other writers it has no try block, so a failure
        // propagates to the caller.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE, null,
                null);
        db.close();
    }
 
}
