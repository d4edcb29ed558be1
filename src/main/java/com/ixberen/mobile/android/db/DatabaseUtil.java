/*
 * Opens a private SQLite database and keeps the handle. Later loadDatabase calls return that same
 * handle, whatever name or create command they pass.
 */
package com.ixberen.mobile.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseUtil {
	private SQLiteDatabase database;

	
	private SQLiteDatabase getDatabase(Context context,String dbname,String createCmd) {
		String[] dbs = context.databaseList();
		boolean isDbExist=false;
		for (String string : dbs) {
			if(string.equals(dbname))
			{
				isDbExist=true;
				break;
			}
		}
		database = context.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
		// The create command runs only when the name was missing from databaseList before opening,
		// so an existing schema is never recreated.
		if(!isDbExist)
		{
			database.execSQL(createCmd);
		}
		return database;
	}
	
	public SQLiteDatabase loadDatabase(Context context,String dbname,String createCmd)
	{
		if (database != null) {
			return database;
		}
		return getDatabase(context,dbname,createCmd);
	}
}
