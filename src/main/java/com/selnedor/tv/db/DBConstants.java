/*
 * Holds the SQLite database name, the schema version, five table names and their create
 * statements, which DBHelper runs when the database is first created. Each statement uses "create
 * table if not exists", so running it against an existing table does nothing. Play, comment and
 * favourite counts are stored as text. Sizes, ids and record times are integers.
 */
package com.selnedor.tv.db;

public class DBConstants {
	
	/*
	 * 数据库参数
	 */
	public static final String DB_NAME = "GhosTv.db";
	/**
	 * Passed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade on an existing
	 * database instead of onCreate.
	 */
	public static final int DB_VERSION = 1;

	/*
	 * 表名
	 */
	public static final String TABLE_GAME_TYPE = "gameType";
	public static final String TABLE_VIDEO_DOWNLOAD = "videoDownload";
	public static final String TABLE_VIDEO_CHUNK = "videoChunk";
	public static final String TABLE_VIDEO_RECORD = "videoRecord";
	public static final String TABLE_SEARCH_HISTORY = "searchHistory";
	
	/*
	 * 创建表
	 */
	public static final String SQL_CREATE_TABLE_GAME_TYPE = "create table if not exists " + TABLE_GAME_TYPE + " (" +
			"_id integer primary key," +
			"name text," +
			"logo text," +
			"img text," +
			"bind integer," +
			"sortFlag integer" +
			");";
	
	/**
	 * As in the other tables except videoChunk, an integer primary key here aliases the SQLite
	 * rowid. A supplied _id is stored as given, and a missing one is assigned.
	 */
	public static final String SQL_CREATE_TABLE_VIDEO_DOWNLOAD = "create table if not exists " + TABLE_VIDEO_DOWNLOAD + " (" +
			"_id integer primary key," +
			"title text," +
			"intro text," +
			"img text," +
			"published text," +
			"pubShortTime text," +
			"playCount text," +
			"commentCount text," +
			"favouriteCount text," +
			"posterSubCount text," +
			"posterId integer," +
			"posterName text," +
			"posterLogo text," +
			"duration text," +
			"isSub numeric," +
			"isFav numeric," +
			"url text," +
			"state integer," +
			"filePath text," +
			"fileSize integer," +
			"downloadedSize integer," +
			"recordTime integer" +
			");";
	
	/**
	 * Only this table uses autoincrement, so chunk ids are not reused after deletion. Several rows
	 * may share one videoId with different chunkIndex values, and the schema has no unique or
	 * foreign key constraint on them.
	 */
	public static final String SQL_CREATE_TABLE_VIDEO_CHUNK = "create table if not exists " + TABLE_VIDEO_CHUNK + " (" +
			"_id integer primary key autoincrement," +
			"videoId integer," +
			"chunkIndex integer," +
			"url text," +
			"duration text," +
			"filePath text," +
			"fileSize integer," +
			"downloadedSize integer," +
			"state integer," +
			"taskId integer" +
			");";
	
	/**
	 * Shares most columns with videoDownload but has no download state, path or size columns, and
	 * adds lastTime.
	 */
	public static final String SQL_CREATE_TABLE_VIDEO_RECORD = "create table if not exists " + TABLE_VIDEO_RECORD + " (" +
			"_id integer primary key," +
			"title text," +
			"img text," +
			"intro text," +
			"published text," +
			"pubShortTime text," +
			"playCount text," +
			"commentCount text," +
			"favouriteCount text," +
			"posterSubCount text," +
			"posterId integer," +
			"posterName text," +
			"posterLogo text," +
			"duration text," +
			"lastTime text," +
			"recordTime integer" +
			");";

	public static final String SQL_CREATE_TABLE_SEARCH_HISTORY = "create table if not exists " + TABLE_SEARCH_HISTORY + " (" +
			"_id integer primary key," +
			"keyword text," +
			"searchTime integer" +
			");";
}
