/*
 * Opens the app's SQLite database and fills it from the SQL script stored as the raw resource
 * data. The constructor reads the script, opens the database for writing, sets UTF-8 encoding and
 * runs the script one ';'-separated piece at a time. The static flag isCreatedTables means only
 * the first instance in a process runs those pieces. onCreate, which the framework calls when the
 * file is first made, runs the whole script text in a single execSQL call.
 */
package main.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import main.klinikaxp.KlinikaXPSettings;
import main.klinikaxp.R;

public class InitDatabase extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	public static String DATABASE_NAME = "data.db";

	/**
	 * Static, so every instance in the process shares it, and once set it stays true until the
	 * process ends.
	 */
	public static boolean isCreatedTables = false;

	private String SQLCreateDb = "";
	private Context mContext = null;
		
	public InitDatabase(Context context) {
		super(
				// context/name database/factory/version; a bare name keeps the file in the app's
				// own folder, where other apps cannot read it
				context, DATABASE_NAME, null,
				DATABASE_VERSION);

		mContext = context;
		try {
			
			SQLCreateDb = InitDatabase.readRawTextFile(context, R.raw.data);
			String[] SQLS = SQLCreateDb.split(";");
			// Opening the writable database creates the file on first use, and that runs onCreate
			// before the loop below.
			SQLiteDatabase db = getWritable();
			// ustawienie kodek
			db.execSQL("PRAGMA ENCODING=\"UTF-8\"");
			if (!isCreatedTables) {
				for (int i = 0; i < SQLS.length; i++) {
					// A failing statement is printed and skipped, so one error does not stop the
					// remaining statements.
					try {
						db.execSQL(SQLS[i]);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}

			// Set even when some statements failed, so later instances do not run them again.
			isCreatedTables = true;
			db.close();

		} catch (Exception e) {
			// wy³¹cz komunikaty
			if (KlinikaXPSettings.Debug)
				e.printStackTrace();
		}
	}
	

	/**
	 * Returns the resource text with a '\n' after every line, or null if reading fails partway.
	 */
	public static String readRawTextFile(Context ctx, int resId) {
		InputStream inputStream = ctx.getResources().openRawResource(resId);

		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		StringBuilder text = new StringBuilder();

		try {
			while ((line = buffreader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				buffreader.close();
			} catch (IOException e) {
			}
		}
		return text.toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(SQLCreateDb);
		} catch (android.database.SQLException e) {
			boolean DebugExcpetion = KlinikaXPSettings.Debug;
		}
	}

	public SQLiteDatabase getReadable() {
		return this.getReadableDatabase();
	}

	public SQLiteDatabase getWritable() {
		return this.getWritableDatabase();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// dodaæ wywo³anie przy zmianie wersji
	}

}
