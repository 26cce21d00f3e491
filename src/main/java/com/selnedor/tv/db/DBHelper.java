/*
 * Opens the database named in DBConstants at DB_VERSION and, when the database file does not exist
 * yet, creates all five tables in onCreate.
 */
package com.selnedor.tv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	public DBHelper(Context context) {
		super(context, DBConstants.DB_NAME, null, DBConstants.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBConstants.SQL_CREATE_TABLE_GAME_TYPE);
		db.execSQL(DBConstants.SQL_CREATE_TABLE_VIDEO_DOWNLOAD);
		db.execSQL(DBConstants.SQL_CREATE_TABLE_VIDEO_CHUNK);
		db.execSQL(DBConstants.SQL_CREATE_TABLE_VIDEO_RECORD);
		db.execSQL(DBConstants.SQL_CREATE_TABLE_SEARCH_HISTORY);
	}

	/**
	 * Has an empty body, so raising DB_VERSION reaches this method and leaves existing tables
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
