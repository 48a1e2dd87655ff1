/*
 * Wraps one SQLite database opened through a supplied SQLiteOpenHelper, and offers static helpers
 * that read typed column values from a Cursor by column name. The constructor opens the writable
 * database at once and turns on foreign key enforcement. close releases both the database and the
 * helper. enableForeignKeys can be called again afterwards to reopen the database, as DbBackup
 * does after a restore.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseDbAdapter {
	/**
	 * Shared by every adapter. The constructor makes it strict, so out-of-range fields fail to
	 * parse instead of rolling over into the next unit.
	 */
	protected static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	protected SQLiteDatabase database;
	protected SQLiteOpenHelper openHelper;
	
	protected BaseDbAdapter(Context context, SQLiteOpenHelper openHelper) {
		dateFormat.setLenient(false);
		this.openHelper = openHelper;
		enableForeignKeys();
	}
	
	public static String escape(String value) {
		return value.replace("'", "''").replace("\"", "\"\"");
	}
	
	/**
	 * Only the integer 1 counts as true; 0, 2 or -1 all read as false.
	 */
	public static boolean getBoolean(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column)) == 1;
	}
	
	/**
	 * Returns null when the column is SQL NULL or the text fails to parse. A value with no colon
	 * gets " 00:00" appended so it fits the yyyy-MM-dd HH:mm pattern.
	 */
	public static Date getDate(Cursor cursor, String column) {
		try{
			String dateStr = getString(cursor, column);
			if(dateStr != null){
				if(dateStr.indexOf(":") == -1){ dateStr += " 00:00"; }
				return dateFormat.parse(dateStr);
			}   
		}
		catch(Exception ex){ }
		return null;
	}
	
	public static int getInt(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}
	
	public static long getLong(Cursor cursor, String column) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(column));
	}
	
	public static String getString(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}
		
	public void close(){
		if (database != null){
			database.close();
			database = null;
		}
		if (openHelper != null){
			openHelper.close(); 
		}
	}
	
	public String getPath(){
		return database.getPath();
	}
	
	// opens the writable database and turns on foreign key enforcement
	public void enableForeignKeys(){
		try{
			database = openHelper.getWritableDatabase();
			database.execSQL("PRAGMA foreign_keys=ON;");
		}
		catch(Exception ex){
			Log.e("BasicDBAdapter", "Error opening database: " + ex.getMessage());
		}
	}
	
}
