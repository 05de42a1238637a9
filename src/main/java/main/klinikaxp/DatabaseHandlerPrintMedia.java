/*
 * Records print documents in an SQLite table whose columns come from the parallel arrays KEY_NAMES
 * and KEY_TYPES. onCreate builds the CREATE TABLE statement from those arrays. addMedia writes one
 * KlinikaXPStruct.PrintMedia per row, addressing columns by array index, and getMediaAll reads all
 * rows back newest first. getMediaAll returns an empty list when the table is empty and null when
 * the query fails.
 */
package main.klinikaxp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHandlerPrintMedia extends SQLiteOpenHelper {
	 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "klinikaXP_Print_Media.db";
    // Media table name
    private static final String TABLE = "Media";
	
    // Media Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Column i is named KEY_NAMES[i] with SQL type KEY_TYPES[i]. Both arrays need the same length
     * and order, and addMedia and getMediaAll assume indexes 0 to 6 hold these seven columns.
     */
    private static final String[] KEY_NAMES = {
    	"PATH",
    	"DOC_TYPE",
    	"CUST_NAME",
    	"ANI_NAME",
    	"DATA",
    	"GODZ",
    	"WIZ_ID"};
    
    /**
     * DOC_TYPE is the only INTEGER column, matching the getInt read in getMediaAll.
     */
    private static final String[] KEY_TYPES = {
    	"TEXT",
    	"INTEGER",
    	"TEXT",
    	"TEXT",
    	"TEXT",
    	"TEXT",
    	"TEXT"};

    
    public DatabaseHandlerPrintMedia(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_S_TABLE = "CREATE TABLE " + TABLE + "("
                + KEY_ID + " INTEGER PRIMARY KEY,";

        int i=0;
        for(i=0;i<KEY_NAMES.length;i++)
        {
        	// Only columns before the last get a trailing comma. With seven names, indexes 0 to 5
        	// append ", " and index 6 appends none, so the statement ends "WIZ_ID TEXT)".
        	if(i<KEY_NAMES.length-1)
        		CREATE_S_TABLE += KEY_NAMES[i] + " " + KEY_TYPES[i] + ", ";
        	else
        		CREATE_S_TABLE += KEY_NAMES[i] + " " + KEY_TYPES[i];
        }

        CREATE_S_TABLE += ")";
                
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
 
    // Adding new media
    public void addMedia(KlinikaXPStruct.PrintMedia pm)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
    	try
    	{
	        ContentValues values = new ContentValues();
	        // id is left out so SQLite assigns it, normally one above the largest existing id.
	        // getMediaAll's id DESC ordering relies on this to list recent rows first.
	        values.put(KEY_NAMES[0], pm.PATH);
	        values.put(KEY_NAMES[1], pm.DOC_TYPE);
	        values.put(KEY_NAMES[2], pm.CUST_NAME);
	        values.put(KEY_NAMES[3], pm.ANI_NAME);
	        values.put(KEY_NAMES[4], pm.DATA);
	        values.put(KEY_NAMES[5], pm.GODZ);
	        values.put(KEY_NAMES[6], pm.WIZ_ID);
	        
	        // Inserting Row
	        db.insert(TABLE, null, values);
    	}catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
        db.close(); // Closing database connection
    }
 
    // Getting all Medias
    public ArrayList<KlinikaXPStruct.PrintMedia> getMediaAll()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<KlinikaXPStruct.PrintMedia> MEDIAS = new ArrayList<KlinikaXPStruct.PrintMedia>();
        Cursor cursor = null;

        try
        {
	        // Projects only the seven KEY_NAMES columns, not id, yet still sorts by id descending.
	        cursor = db.query(TABLE, 
	        KEY_NAMES,
	        		null,
	        		null,
	        		null, 
	        		null, 
	        		KEY_ID +" DESC");

	        cursor.moveToFirst();
	        
	        // On an empty result getCount is 0, so the loop is skipped and the list stays empty.
	        if(cursor != null && cursor.getCount()>0)
	        {
		        do{
		        	KlinikaXPStruct.PrintMedia o = new KlinikaXPStruct.PrintMedia();
		        	
		        	// Columns are found by name with getColumnIndex, so this mapping does not
		        	// depend on projection order.
		        	o.PATH = cursor.getString(cursor.getColumnIndex(KEY_NAMES[0]));
		        	o.DOC_TYPE = cursor.getInt(cursor.getColumnIndex(KEY_NAMES[1]));
		        	o.CUST_NAME = cursor.getString(cursor.getColumnIndex(KEY_NAMES[2]));
		        	o.ANI_NAME = cursor.getString(cursor.getColumnIndex(KEY_NAMES[3]));
		        	o.DATA = cursor.getString(cursor.getColumnIndex(KEY_NAMES[4]));
		        	o.GODZ = cursor.getString(cursor.getColumnIndex(KEY_NAMES[5]));
		        	o.WIZ_ID = cursor.getString(cursor.getColumnIndex(KEY_NAMES[6]));
		        	
		        	MEDIAS.add(o);
				}while(cursor.moveToNext());
	        }
        } catch(Exception ex)
        {
        	ex.printStackTrace();
        	// null, not an empty list, marks a failed query, so callers must tell the two apart.
        	MEDIAS = null;
        } finally
        {
        	if(cursor != null)
        		cursor.close();
        }
        
        return MEDIAS;
    }
     
    
 // Deleting single media
    private void deleteMedia(int ID) {
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
        	// Deletes the single row whose id equals ID; nothing happens when that id is absent.
        	db.delete(TABLE, KEY_ID+ " = ?",
                    new String[] { Integer.toString(ID) });
        } catch(Exception ex)
        {
        	ex.printStackTrace();
        }     
        db.close();
    }
    
    // Deleting all media
    public void deleteAllMedia() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null selection removes every media row.
        db.delete(TABLE, null,
                null);
        db.close();
    }
 
}
