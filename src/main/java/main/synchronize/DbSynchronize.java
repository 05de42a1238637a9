/*
 * Pulls changed server rows into every table of the local SQLite database on a background thread.
 * run() sorts the table names, reads each table's columns, asks the server how many rows changed
 * since the table's stored sync date, then pages through them. LoadData fetches the next page on a
 * helper thread into dbDataNext while SyncTable writes the current page with INSERT OR REPLACE.
 * The fields currTable, currFields, currSkip and columnTypes are shared with that helper and must
 * be set before it starts. With an Activity, one pass runs with a progress dialog per table;
 * without one, passes repeat until ExitThread.
 */
package main.synchronize;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import common.AskAlert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import main.db.InitDatabase;
import main.klinikaxp.DatabaseHandlerParams;
import main.klinikaxp.KlinikaXPData;
import main.klinikaxp.KlinikaXPSettings;
import main.klinikaxp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbSynchronize extends Thread {
	
	private Context	mOwner = null;
	/**
	 * Loop guard checked between tables, pages, rows and fields; the constructor sets it and only
	 * ExitThread clears it.
	 */
	private boolean	active = false;
	private InitDatabase data = null;
	private Activity mActivity = null;
	private ProgressDialog mProgress = null;
	/**
	 * JSON text of the page being written; null before a table's first page, which makes run()
	 * fetch that page synchronously.
	 */
	private String dbData = null;
	/**
	 * Hand-off from LoadData: null while a fetch is pending, the server text when done, or an
	 * empty string after a request exception, which getJSONDataLength counts as zero rows.
	 */
	private volatile String dbDataNext = null;
	/**
	 * Request parameters read by LoadData on its own thread; run() sets them before starting each
	 * fetch.
	 */
	private String currTable = "";
	/**
	 * Changed-row count from the server; SyncTable compares currSkip with it to recognise the last
	 * page.
	 */
	private int currTableSize = 0;
	private ArrayList<String> currFields = null;
	private int currSkip = 0;
	private ArrayList<Integer> columnTypes = null;
	
	private final int GET_BACK_DAY = 140;
	
	public DbSynchronize( Context owner, Activity activ )
	{
		mOwner = owner;
		active = true;
		mActivity = activ;
	}
	
	/**
	 * Clears the flag that the loops check between tables and rows, interrupts a wait for a
	 * session or a page, then waits for run() to return.
	 */
	public void ExitThread()
	{
		active = false;
		interrupt();
		try {
			join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the per-vet, per-table watermark, so the next count and fetch ask only for rows
	 * changed after it.
	 */
	private void setLocalLastSync( String tableName, String dt )
	{
		DatabaseHandlerParams db = new DatabaseHandlerParams( mOwner );
		db.addParam( KlinikaXPSettings.VetCode + "_SYNC_DATE_" + tableName, dt );
		db.close();
	}
	
	private void setIsSynchronized()
	{
		DatabaseHandlerParams db = new DatabaseHandlerParams( mOwner );
		db.addParam( KlinikaXPSettings.VetCode + "_SYNCHRONIZED", "T");
		db.close();
	}
	
	private String getLocalLastSync( String tableName )
	{
		Calendar c = Calendar.getInstance();
		String d = "1900-01-01";
		// Large tables are synchronized by default only GET_BACK_DAY days back
        if( tableName.compareTo("WIZYTY" ) == 0 )
		{
        	c.add( Calendar.DAY_OF_YEAR, -GET_BACK_DAY );
        	// Month and day are not zero-padded: a month index of 2 and day 5 give "-3-5" after
        	// the year.
        	d = "" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1 ) + "-" + c.get(Calendar.DAY_OF_MONTH);
		} 
        else if ( tableName.compareTo("LECZ_DTL" ) == 0 )
    	{
        	c.add( Calendar.DAY_OF_YEAR, -GET_BACK_DAY );
    		d = "" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1 ) + "-" + c.get(Calendar.DAY_OF_MONTH);
    	}
    	else if ( tableName.compareTo("BADANIA" ) == 0 )
    	{
    		c.add( Calendar.DAY_OF_YEAR, -GET_BACK_DAY );
    		d = "" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1 ) + "-" + c.get(Calendar.DAY_OF_MONTH);
    	}
    	else if ( tableName.compareTo("TERMINY" ) == 0 )
    	{
    		c.add( Calendar.DAY_OF_YEAR, -GET_BACK_DAY );
    		d = "" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1 ) + "-" + c.get(Calendar.DAY_OF_MONTH);
    	}
    	else if ( tableName.compareTo("PROF" ) == 0 )
    	{
    		c.add( Calendar.DAY_OF_YEAR, -GET_BACK_DAY );
    		d = "" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1 ) + "-" + c.get(Calendar.DAY_OF_MONTH);
    	}
		DatabaseHandlerParams db = new DatabaseHandlerParams( mOwner );
		String dtmp = db.getParamValue( KlinikaXPSettings.VetCode + "_SYNC_DATE_" + tableName );
		// Any non-empty stored value, including a date with time written by SyncTable, replaces
		// the default.
		if(	dtmp.compareTo("")!=0 )
			d = dtmp;
		db.close();
		return d;
	}

	
	/**
	 * Pairs each column name with B for a blob or N otherwise, taken from the parallel columnTypes
	 * list; columns ID and PHOTO with types 0 and blob give
	 * &FieldsSize=2&Field0=ID&FieldType0=N&Field1=PHOTO&FieldType1=B. An exception returns the
	 * text built so far.
	 */
	private String fieldsToUrl( ArrayList<String> fields )
	{
		String s = "&FieldsSize=" + fields.size();
		try 
		{
			for( int i = 0; i < fields.size(); i++ )
			{
				s = s + "&Field" + i + "=" + fields.get( i );
				if( columnTypes.get(i) == android.database.Cursor.FIELD_TYPE_BLOB  )
					s = s + "&FieldType" + i + "=B";
				else
					s = s + "&FieldType" + i + "=N";
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
		
		return s;
	}
	
	private int SyncTableCount( String tableName )
	{
		return SyncTableCount( tableName, 3 );
	}

	/**
	 * Any failed or unparsable answer yields 0, and run() then skips the table without fetching.
	 */
	private int SyncTableCount( String tableName, int tries )
	{
		String lastSync = getLocalLastSync( tableName );
		APIConnector API = new APIConnector( KlinikaXPData.optLogin );
		JSONObject data = API.HTTPJSONSynchronize( "method=SyncTableCount&TABLE_NAME=" + tableName + "&TIME_CHG=" + lastSync  , null );
		try {
			 if( data.getString("IsOK").compareTo("true") == 0 )
	          { 
	      			return data.getInt("Count");
			 }
        } catch (JSONException e) 
        {
			e.printStackTrace();
			try {
				// Only reached when IsOK is missing; a not-logged-in answer repeats the whole
				// request, at most three more times.
				if( data.getString("IsLogin").compareTo("false") == 0 && tries > 0 )
				{
					return SyncTableCount( tableName, tries - 1 );
				}
			} catch (JSONException e1) 
			{
				e1.printStackTrace();
			}
        }
		return 0;
	}
	
	/**
	 * Existing rows with the same key are replaced as a whole, so columns absent from values take
	 * their defaults.
	 */
	private void insertOrReplace(SQLiteDatabase db, ContentValues values, String tableName)
	{
	    StringBuilder columnsBuilder = new StringBuilder();
	    StringBuilder placeholdersBuilder = new StringBuilder();
	    List<Object> pureValues = new ArrayList<Object>(values.size());

	    Iterator<Map.Entry<String, Object>> iterator = values.valueSet().iterator();
	    while (iterator.hasNext()) {
	        Map.Entry<String, Object> pair = iterator.next();
	        String column = pair.getKey();
	        // Column names come from the server response, so they are quoted as identifiers
	        columnsBuilder.append("\"").append(column.replace("\"", "\"\"")).append("\"").append(", ");
	        placeholdersBuilder.append("?").append(", ");
	        Object value = pair.getValue();
	        pureValues.add(value);
	    }

	    // Cuts the trailing separator; an empty values set makes the end index negative and
	    // throws, which SyncTable catches for that row.
	    String columns = columnsBuilder.substring(0, columnsBuilder.length() - ", ".length());
	    String placeholders = placeholdersBuilder.substring(0, placeholdersBuilder.length() - ", ".length());
	    
        db.execSQL("PRAGMA ENCODING=\"UTF-8\"");
	    db.execSQL("INSERT OR REPLACE INTO " + tableName + "(" + columns + ") " + 
	               "VALUES (" + placeholders + ")", pureValues.toArray());
	}
	
	/**
	 * Fetches one page of currTable starting at currSkip and leaves the raw text in dbDataNext;
	 * run() polls that field because it does not always join this runnable's thread.
	 */
	private Runnable LoadData = new Runnable() {
		@Override
		public void run() {
			String lastSync = getLocalLastSync( currTable );
			APIConnector API = new APIConnector( KlinikaXPData.optLogin );
			boolean isOK = false;
		    // Retries with a reconnect after each empty answer or login failure. An exception ends
		    // the loop with dbDataNext set to an empty page.
		    while( dbDataNext == null && isOK == false )
		    {			
		    	try 
		    	{
			    	String tmp = API.HTTPJSONSynchronizeStr( "method=SyncTable&TABLE_NAME=" + currTable + "&skip=" + currSkip + "&TIME_CHG=" + lastSync + fieldsToUrl( currFields ), null );
					isOK = true;
					// A login failure or empty answer reconnects and loops to request the same
					// page again.
					if(  tmp.indexOf("IsLogin:false") > 0 || tmp.compareTo("") == 0 )
					{
						dbDataNext = null;
						isOK = false;
						API.Reconnect( 30000 );
					}
					else
						dbDataNext = tmp;
				} catch (Exception e) 
				{
					// Setting isOK and an empty page ends the loop, so run() stops waiting and
					// treats the page as empty.
					isOK = true;
					dbDataNext = "";
					e.printStackTrace();
				}
		    }
		}
	};
	
	private void RunAnonymousThread( Runnable task, boolean wait )
	{
		Thread t = new Thread( task );
		t.start();
		if( wait )
		{
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}		
		}
	}
	
	/**
	 * An empty or malformed dbData, or IsOK other than true, counts as 0 rows, which ends paging
	 * for the table.
	 */
	private int getJSONDataLength()
	{
		try {
			JSONObject d = new JSONObject( dbData );
			 if( d.getString("IsOK").compareTo("true") == 0 )
			 {
				JSONArray rows = d.getJSONArray( "Data" );
				return rows.length();
			 }
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return 0;	
	}
	
	/**
	 * Returns how many rows of dbData it processed; the progress bar advances one step per row.
	 */
	private int SyncTable( final String tableName )
	{
		int count = 0;
		try 
		{
			JSONObject data = new JSONObject( dbData );
	          if( data.getString("IsOK").compareTo("true") == 0 )
	          {
	      		  JSONArray rows = data.getJSONArray( "Data" );
	      		  SQLiteDatabase db = this.data.getWritable();
	      		  for( int i = 0; i < rows.length() && active ; i++ )
		          {
		        	 if( mActivity != null)
		        		 mProgress.setProgress( mProgress.getProgress() + 1 );
		        	 count++;
		        	 ContentValues values = new ContentValues();
		        	 try 
		        	 {
		        		 JSONObject row = rows.getJSONObject( i );
		        		 JSONArray names = row.names();
		        		 for( int j = 0; j < names.length() && active; j++ )
			        	 {
			        		 // Fields whose text is null are left out, so those columns take their
			        		 // defaults.
			        		 if( row.getString( names.getString(j) ).compareTo("null") != 0 )
			        			 values.put ( names.getString(j),row.getString( names.getString(j) ) );
			        	 }
		        		 // Leaving the row loop before the insert means a stop never writes a
		        		 // half-read row.
		        		 if( active == false )
		        			 break;
		        	 } 
		        	 catch (JSONException e) {e.printStackTrace();} 
		        	 try
		        	 {
		        		 // A failed insert is printed and skipped, so the rest of the page still
		        		 // loads.
		        		 insertOrReplace( db, values, tableName );
		        	 } catch( Exception e )
		        	 {
		        		 e.printStackTrace();
		        	 }
	        	 }
	          }
	          // More pages of this table are still pending: keep the previous sync date
	          if( currSkip < currTableSize && count != 0 )
	        	  return count;
	          try
	          {
	        	  // The server's Date and Time become the new watermark; the device clock is used
	        	  // if either is missing.
	        	  setLocalLastSync( tableName, data.getString("Date") + " " + data.getString("Time") );
	          }
	          catch (JSONException e)
	          {
	        	  setLocalLastSync( tableName, DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString() );
	        	  e.printStackTrace();
	          }
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return count;
	}
	
	@Override
	public void run() 
	{
		this.data = new InitDatabase( mOwner );
		SQLiteDatabase db = this.data.getReadableDatabase();
		
	    Cursor c = db.rawQuery( "SELECT name FROM sqlite_master WHERE type='table'", null );

        ArrayList<String> tables = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
            	tables.add( c.getString(0) );   
            } while (c.moveToNext());
        }
        c.close();
        // Sorting fixes the order in which tables are synchronized on every pass.
        Collections.sort(tables);
        while( active )
        {
			for( int i = 0; i < tables.size() && active; i++ )
			{
				final int pos = i;
				// With no Activity the count is 0 and await returns at once; otherwise it holds
				// the worker until the UI thread has created mProgress, which setMax needs.
				final CountDownLatch shown = new CountDownLatch( mActivity != null ? 1 : 0 );
				if( mActivity != null )
				{
				    mActivity.runOnUiThread(new Runnable() {
				      public void run() {
				    	mProgress = new ProgressDialog( mActivity );
				    	shown.countDown();
						mProgress.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
						mProgress.setCancelable( false );
						mProgress.setTitle( mActivity.getString( R.string.LoadDataTable ) + tables.get( pos ).toString()  );
						mProgress.show();
				      }
				    });
				}
				
				try 
				{
					shown.await();
					// The local schema decides which columns the server is asked for.
					Cursor dbCursor = db.rawQuery( "PRAGMA table_info(" + tables.get( i ) + ")",null );
	
					ArrayList<String> columnNames = new ArrayList<String>();
					ArrayList<Integer> cTypes = new ArrayList<Integer>();
		    	    dbCursor.moveToFirst();
		    	    
	    	        do {
	    	            columnNames.add( dbCursor.getString( dbCursor.getColumnIndex("name") ) );
	    	            String cType = dbCursor.getString( dbCursor.getColumnIndex("type") );
	    	            // Only the exact lowercase type name blob is sent as a blob field.
	    	            if( cType.compareTo("blob") == 0 )
	    	            	cTypes.add( android.database.Cursor.FIELD_TYPE_BLOB );
	    	            else
	    	            	cTypes.add( 0 );
	    	        } while (dbCursor.moveToNext());
	    	        dbCursor.close();
	    	        columnTypes = cTypes;
		    	    
		    	    int tableSize = SyncTableCount( tables.get( i ) );
		    	    currTableSize = tableSize;
		    	    if( mActivity != null) 
		    	    {
			    	    mProgress.setMax( tableSize );
			    	    mProgress.setProgress( 0 );
		    	    }
		    	    
		    	    // With 450 changed rows: the first request at skip 0 returns 200 rows and a
		    	    // prefetch at 200 starts while page one is written. The next pass waits for
		    	    // it, skip becomes 400, and a prefetch at 400 starts. The third page has 50
		    	    // rows, so skip reaches 450 and no prefetch starts. SyncTable then stores the
		    	    // sync date, and the loop ends because 50 is below 200.
		    	    int skip = 0;
		    	    currSkip = 0;
		    	    int count = 0;
		    	    dbDataNext = null;
		    	    dbData = null;
		    	    if( tableSize != 0 )
		    	    {
		    	    	// Paging continues while a page returns at least 200 rows and counted rows
		    	    	// remain; a shorter page ends the table.
		    	    	do
			    	    {
		    	    		if( active == false )
			    			{
			    				break;
			    			}
		    	    		
		    	    		currTable = tables.get( i );
		    	    		currFields = columnNames;
		    	    		
		    	    		if( dbData != null )
		    	    		{
		    	    			while( dbDataNext == null )
		    	    				Thread.sleep( 100 );
		    	    			dbData = "" + dbDataNext;
		    	    			count = getJSONDataLength();
		    	    			skip = skip + count;
		    	    			// Updated before LoadData starts, since it reads currSkip on its
		    	    			// own thread, and before SyncTable compares it with currTableSize.
		    	    			currSkip = skip;
		    	    			if( skip < tableSize )
		    	    			{
		    	    				dbDataNext = null;
		    	    				RunAnonymousThread( LoadData, false );
		    	    			}
		    	    			SyncTable( tables.get( i ) );
		    	    		}
		    	    		else
		    	    		{
		    	    			dbDataNext = null;
		    	    			RunAnonymousThread( LoadData, true );
		    	    			while( dbDataNext == null )
		    	    				Thread.sleep( 100 );
		    	    			dbData = "" + dbDataNext;
		    	    			count = getJSONDataLength();
		    	    			skip = skip + count;
		    	    			currSkip = skip;
		    	    			// The skip != 0 check keeps an empty first page from starting
		    	    			// another fetch at the same offset.
		    	    			if( skip < tableSize && skip != 0 )
		    	    			{
		    	    				dbDataNext = null;
		    	    				RunAnonymousThread( LoadData, false );
		    	    			}
		    	    			SyncTable( tables.get( i ) );
		    	    		}
		    	    	} while( count >= 200 && skip < tableSize );
		    	    }
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			    // Dismissed for every table, including one that threw or was stopped.
			    if( mActivity != null)
			    {
			    	mActivity.runOnUiThread(new Runnable() {
			    	      public void run() {
			    	    	  mProgress.dismiss();
			    	      }
			    	});
			    }
			}
			try {
				// A stopped pass leaves the synchronized flag and setting untouched.
				if( active )
				{
					setIsSynchronized();
					KlinikaXPSettings.useSynchronize = true;
				}
				if( mActivity != null)
				{
					// With an Activity, run() shows a completion message and returns after one
					// pass; without one it sleeps and repeats over the same table list.
					AskAlert mess = new AskAlert( mActivity );
					mess.showDialogOK("Synchronizacja zako\u0144czona powodzeniem.");
					return;
				}
				Thread.sleep( 2500 );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }
	}	
}
