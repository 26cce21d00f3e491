/*
 * Wraps one writable SQLite database, video.db, holding eight tables, and maps beans to and from
 * their rows for play records, downloads, download parts, search histories, Steam user searches,
 * game type order, my channel's sub-channels and cached home page JSON. Database failures reach
 * callers as the nested unchecked SQLException. Reads share one pattern: a private reader runs the
 * query, builds one bean per row by column name and closes the cursor in finally. Single-item
 * lookups take the first row of such a list, or null. Deletes go through one helper, where a null
 * condition clears the whole table.
 */
package com.norvatix.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvatix.app.bean.GameType;
import com.norvatix.app.bean.SearchHistory;
import com.norvatix.app.bean.SteamUser;
import com.norvatix.app.bean.SubChannel;
import com.norvatix.app.bean.Video;
import com.norvatix.app.bean.VideoLoad;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The main app's local store (SQLite): play records, downloaded videos and their parts, search
 * histories, the user's game type order, the sub-channels added to "my channel", and the last
 * home page of each game type. Every failure is thrown as SQLException.
 */
public class VideoDBManager {

	private static final String DB_NAME = "video.db";
	/**
	 * onCreate runs only when video.db does not exist yet, and onUpgrade, which is called when
	 * this number rises, leaves the tables as they are; so existing installs keep their current
	 * tables.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Opened once in the constructor and shared by all methods.
	 */
	private final SQLiteDatabase db;

	/**
	 * A database error, wrapping its cause. Unchecked, so callers may catch it or let it pass.
	 */
	@SuppressWarnings("serial")
	public static class SQLException extends RuntimeException {
		/**
		 * Named like android.database.SQLException, so inside this file the throws clauses and
		 * catches mean this nested type; being unchecked, callers need not catch it.
		 */
		public SQLException(Throwable cause) {
			super(cause);
		}
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Nothing makes checkid plus islive unique. getRecordVideo returns the first match in
			// lasttime order, while updates and deletes touch all matches.
			db.execSQL("create table record (_id integer primary key autoincrement, checkid integer, islive integer,"
					+ " title text, imageurl text, recordtime integer, lasttime integer)");
			// The video table holds downloads: _id is the download's id and videoid the server's
			// video id; finish, start and isnew are stored as 0 or 1.
			db.execSQL("create table video (_id integer primary key autoincrement, videoid integer, checkid integer,"
					+ " title text, imageurl text, fileurl text, url text, type integer, totalsize integer,"
					+ " downloadsize integer, downloadpart integer, finish integer, start integer, isnew integer)");
			// Part rows point at a download through loadid, which deleteVideoLoadPart matches
			// against the download's id.
			db.execSQL("create table videoloadpart (_id integer primary key autoincrement, loadid integer,"
					+ " partindex integer, suffix text)");
			// id is the primary key, so inserting an id already present makes insertOrThrow fail.
			db.execSQL("create table searchhistory (id text primary key, content text, date text)");
			// dota2id is the primary key, so adding a user already stored throws.
			db.execSQL("create table steamuser (dota2id text primary key, nick text, logo text)");
			// gtype, a text code, is unique; idx is the user's position for the type and isfav is
			// 0 or 1.
			db.execSQL("create table gametype (gtype text primary key, name text, img text, idx integer, isfav integer)");
			// cid is unique; idx is the add order that addSubChannel assigns.
			db.execSQL("create table subchannel (cid integer primary key, name text, logo text, idx integer)");
			// One cached home page per game type; saveHomeData replaces on this key.
			db.execSQL("create table homedata (gtype integer primary key, data text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public VideoDBManager(Context context) {
		// getWritableDatabase creates video.db and its tables on first use, so the constructor
		// touches disk; an exception it raises is not wrapped in SQLException.
		db = new Helper(context).getWritableDatabase();
	}

	/* ---------- play records ---------- */

	/**
	 * Stamped with the current time when it has no last time.
	 */
	public void addRecordVideo(Video video) throws SQLException {
		try {
			// Reuses the columns that updateRecordVideo writes, then adds the ones that identify
			// the item.
			ContentValues values = recordValues(video);
			values.put("checkid", video.getCheckId());
			values.put("islive", video.isLive() ? 1 : 0);
			values.put("title", video.getTitle());
			values.put("imageurl", video.getImageUrl());
			// insertOrThrow throws instead of returning -1, so a failed insert reaches the catch
			// below.
			db.insertOrThrow("record", null, values);
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/**
	 * The record of that video (a live channel and a video may share a check id), or null.
	 */
	public Video getRecordVideo(int checkId, boolean isLive) throws SQLException {
		// The flag is bound as the text "1" or "0"; SQLite compares it with the stored integer
		// through the column's integer affinity.
		List<Video> videos = queryRecords("checkid = ? and islive = ?",
				new String[]{String.valueOf(checkId), isLive ? "1" : "0"});
		// Rows come back in lasttime order, so with several matches this is the one watched
		// longest ago.
		return videos.isEmpty() ? null : videos.get(0);
	}

	/**
	 * Saves the position and last time.
	 */
	public void updateRecordVideo(Video video) throws SQLException {
		try {
			// Only recordtime and lasttime change; title and image stay as first stored. When no
			// row matches, nothing is written and no error is raised.
			db.update("record", recordValues(video), "checkid = ? and islive = ?",
					new String[]{String.valueOf(video.getCheckId()), video.isLive() ? "1" : "0"});
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/**
	 * All records, the first watched first (the record screen turns the list round).
	 */
	public List<Video> loadRecordVideos() throws SQLException {
		return queryRecords(null, null);
	}

	public void deleteRecordVideo(Video video) throws SQLException {
		delete("record", "checkid = ? and islive = ?", String.valueOf(video.getCheckId()), video.isLive() ? "1" : "0");
	}

	public void deleteAllRecordVideo() throws SQLException {
		// A null condition clears the whole table.
		delete("record", null);
	}

	private ContentValues recordValues(Video video) {
		ContentValues values = new ContentValues();
		values.put("recordtime", video.getRecordTime());
		// queryRecords turns these milliseconds back into a Date.
		values.put("lasttime", (video.getLastTime() != null ? video.getLastTime() : new Date()).getTime());
		return values;
	}

	private List<Video> queryRecords(String where, String[] args) throws SQLException {
		List<Video> videos = new ArrayList<Video>();
		Cursor cursor = null;
		try {
			// Ascending lasttime with ties broken by insert order, so the most recently watched
			// item comes last.
			cursor = db.query("record", null, where, args, null, null, "lasttime, _id");
			while (cursor.moveToNext()) {
				Video video = new Video();
				video.setCheckId(cursor.getInt(cursor.getColumnIndex("checkid")));
				video.setIsLive(cursor.getInt(cursor.getColumnIndex("islive")) == 1);
				video.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				video.setImageUrl(cursor.getString(cursor.getColumnIndex("imageurl")));
				video.setRecordTime(cursor.getInt(cursor.getColumnIndex("recordtime")));
				video.setLastTime(new Date(cursor.getLong(cursor.getColumnIndex("lasttime"))));
				videos.add(video);
			}
		} catch (Exception e) {
			throw new SQLException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return videos;
	}

	/* ---------- downloads ---------- */

	/**
	 * Each one gets the id the table gives it.
	 */
	public void addVideos(List<VideoLoad> videoLoads) throws SQLException {
		try {
			// All inserts share one transaction. If any insert throws, setTransactionSuccessful is
			// skipped and endTransaction rolls every insert back, though the loads before the
			// failing one keep the ids already set on them.
			db.beginTransaction();
			try {
				for (VideoLoad load : videoLoads) {
					// insertOrThrow returns the new _id, which becomes the load's id for later
					// updateVideo and deleteVideo calls.
					load.setId((int) db.insertOrThrow("video", null, loadValues(load)));
				}
				db.setTransactionSuccessful();
			} finally {
				// In finally, so the transaction is closed even when an insert fails.
				db.endTransaction();
			}
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	public void updateVideo(VideoLoad videoLoad) throws SQLException {
		try {
			// Rewrites every column of the row whose _id equals the load's id; an id with no row
			// changes nothing.
			db.update("video", loadValues(videoLoad), "_id = ?", new String[]{String.valueOf(videoLoad.getId())});
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	public void deleteVideo(VideoLoad videoLoad) throws SQLException {
		delete("video", "_id = ?", String.valueOf(videoLoad.getId()));
	}

	/**
	 * Deletes the parts recorded for the download with that id.
	 */
	public void deleteVideoLoadPart(long loadId) throws SQLException {
		delete("videoloadpart", "loadid = ?", String.valueOf(loadId));
	}

	/**
	 * The download of the video with that check id, or null.
	 */
	public VideoLoad queryVideoLoadByCheckId(int checkId) throws SQLException {
		// No order is given, so when one check id has several downloads, the row SQLite returns
		// first is taken.
		List<VideoLoad> loads = queryVideoLoadForList("select * from video where checkid = ?",
				new String[]{String.valueOf(checkId)});
		return loads.isEmpty() ? null : loads.get(0);
	}

	/**
	 * All downloads, oldest first.
	 */
	public List<VideoLoad> queryVideoLoadForList() throws SQLException {
		// _id grows with each insert, so ordering by it lists downloads in the order they were
		// added.
		return queryVideoLoadForList("select * from video order by _id", null);
	}

	/**
	 * The downloads a query on the video table selects.
	 */
	public List<VideoLoad> queryVideoLoadForList(String sql, String[] args) throws SQLException {
		List<VideoLoad> loads = new ArrayList<VideoLoad>();
		Cursor cursor = null;
		try {
			// sql must return the video table's columns by their names, as select * does. A
			// missing column gives index -1, the read fails, and the failure surfaces as
			// SQLException.
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				VideoLoad load = new VideoLoad();
				load.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				load.setVideoId(cursor.getLong(cursor.getColumnIndex("videoid")));
				load.setCheckId(cursor.getInt(cursor.getColumnIndex("checkid")));
				load.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				load.setImageUrl(cursor.getString(cursor.getColumnIndex("imageurl")));
				load.setFileUrl(cursor.getString(cursor.getColumnIndex("fileurl")));
				load.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				load.setType(cursor.getInt(cursor.getColumnIndex("type")));
				load.setTotalSize(cursor.getInt(cursor.getColumnIndex("totalsize")));
				load.setDownLoadSize(cursor.getInt(cursor.getColumnIndex("downloadsize")));
				load.setDownLoadPart(cursor.getInt(cursor.getColumnIndex("downloadpart")));
				// Flags are stored as 1 or 0; any other value reads as false.
				load.setFinish(cursor.getInt(cursor.getColumnIndex("finish")) == 1);
				load.setStart(cursor.getInt(cursor.getColumnIndex("start")) == 1);
				load.setNew(cursor.getInt(cursor.getColumnIndex("isnew")) == 1);
				loads.add(load);
			}
		} catch (Exception e) {
			throw new SQLException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return loads;
	}

	/**
	 * Shared by insert and update, so both write the same columns. _id is left out, so SQLite
	 * assigns it on insert and it stays fixed on update.
	 */
	private ContentValues loadValues(VideoLoad load) {
		ContentValues values = new ContentValues();
		values.put("videoid", load.getVideoId());
		values.put("checkid", load.getCheckId());
		values.put("title", load.getTitle());
		values.put("imageurl", load.getImageUrl());
		values.put("fileurl", load.getFileUrl());
		values.put("url", load.getUrl());
		values.put("type", load.getType());
		values.put("totalsize", load.getTotalSize());
		values.put("downloadsize", load.getDownLoadSize());
		values.put("downloadpart", load.getDownLoadPart());
		values.put("finish", load.isFinish() ? 1 : 0);
		values.put("start", load.isStart() ? 1 : 0);
		values.put("isnew", load.isNew() ? 1 : 0);
		return values;
	}

	/* ---------- search history ---------- */

	/**
	 * The same text searched again replaces its older entry, so each text is listed once.
	 */
	public void addSearchHisitory(SearchHistory history) throws SQLException {
		try {
			// Deleting any row with the same text before inserting gives that text a fresh rowid,
			// so it moves to the top of the newest-first list.
			db.delete("searchhistory", "content = ?", new String[]{history.getContent()});
			ContentValues values = new ContentValues();
			values.put("id", history.getId());
			values.put("content", history.getContent());
			values.put("date", history.getDate());
			db.insertOrThrow("searchhistory", null, values);
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/**
	 * The newest first.
	 */
	public List<SearchHistory> querySearchHistoryForList() throws SQLException {
		List<SearchHistory> histories = new ArrayList<SearchHistory>();
		Cursor cursor = null;
		try {
			// rowid grows with each insert, so descending rowid lists the latest search first.
			cursor = db.query("searchhistory", null, null, null, null, null, "rowid desc");
			while (cursor.moveToNext()) {
				SearchHistory history = new SearchHistory();
				history.setId(cursor.getString(cursor.getColumnIndex("id")));
				history.setContent(cursor.getString(cursor.getColumnIndex("content")));
				history.setDate(cursor.getString(cursor.getColumnIndex("date")));
				histories.add(history);
			}
		} catch (Exception e) {
			throw new SQLException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return histories;
	}

	public void deleteSearchHistory(SearchHistory history) throws SQLException {
		delete("searchhistory", "id = ?", history.getId());
	}

	public void deleteSearchHistory() throws SQLException {
		// A null condition empties the table.
		delete("searchhistory", null);
	}

	/* ---------- Steam user search history ---------- */

	public void addSteamUserSearchHistory(SteamUser user) throws SQLException {
		try {
			ContentValues values = new ContentValues();
			values.put("dota2id", user.getDota2Id());
			values.put("nick", user.getNick());
			values.put("logo", user.getLogo());
			// A dota2id already stored breaks the primary key and this throws;
			// isSteamUserSearchHistoryExisted can be asked first.
			db.insertOrThrow("steamuser", null, values);
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/**
	 * The newest first.
	 */
	public List<SteamUser> getAllSteamUserSearchHistory() throws SQLException {
		return querySteamUsers(null, null);
	}

	public boolean isSteamUserSearchHistoryExisted(SteamUser user) throws SQLException {
		// Binds the id as text and reports whether any row has it.
		return !querySteamUsers("dota2id = ?", new String[]{String.valueOf(user.getDota2Id())}).isEmpty();
	}

	private List<SteamUser> querySteamUsers(String where, String[] args) throws SQLException {
		List<SteamUser> users = new ArrayList<SteamUser>();
		Cursor cursor = null;
		try {
			// Newest first by rowid, as for search history.
			cursor = db.query("steamuser", null, where, args, null, null, "rowid desc");
			while (cursor.moveToNext()) {
				SteamUser user = new SteamUser();
				user.setDota2Id(cursor.getInt(cursor.getColumnIndex("dota2id")));
				user.setNick(cursor.getString(cursor.getColumnIndex("nick")));
				user.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
				users.add(user);
			}
		} catch (Exception e) {
			throw new SQLException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return users;
	}

	/* ---------- game types: the user's order and followed types ---------- */

	public void addGameType(GameType gameType) throws SQLException {
		try {
			// Fails when the gtype is already stored; AppContext adds only the types that
			// queryGameTypeByGtype did not find.
			db.insertOrThrow("gametype", null, gameTypeValues(gameType));
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	public void updateGameType(GameType gameType) throws SQLException {
		try {
			// Matches on gtype and rewrites the name, image, position and followed flag.
			db.update("gametype", gameTypeValues(gameType), "gtype = ?", new String[]{gameType.getGtype()});
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/**
	 * The stored game type with that code, or null.
	 */
	public GameType queryGameTypeByGtype(String gtype) throws SQLException {
		List<GameType> gameTypes = queryGameTypes("gtype = ?", new String[]{gtype});
		return gameTypes.isEmpty() ? null : gameTypes.get(0);
	}

	/**
	 * All stored game types in the user's order.
	 */
	public List<GameType> queryAllGameTypes() throws SQLException {
		return queryGameTypes(null, null);
	}

	private ContentValues gameTypeValues(GameType gameType) {
		ContentValues values = new ContentValues();
		values.put("gtype", gameType.getGtype());
		values.put("name", gameType.getName());
		values.put("img", gameType.getImg());
		values.put("idx", gameType.getIndex());
		values.put("isfav", gameType.isFav() ? 1 : 0);
		return values;
	}

	private List<GameType> queryGameTypes(String where, String[] args) throws SQLException {
		List<GameType> gameTypes = new ArrayList<GameType>();
		Cursor cursor = null;
		try {
			// Sorted by idx, the user's position, which AppContext also sorts on after merging in
			// the server's types.
			cursor = db.query("gametype", null, where, args, null, null, "idx");
			while (cursor.moveToNext()) {
				GameType gameType = new GameType();
				gameType.setGtype(cursor.getString(cursor.getColumnIndex("gtype")));
				gameType.setName(cursor.getString(cursor.getColumnIndex("name")));
				gameType.setImg(cursor.getString(cursor.getColumnIndex("img")));
				gameType.setIndex(cursor.getInt(cursor.getColumnIndex("idx")));
				gameType.setIsFav(cursor.getInt(cursor.getColumnIndex("isfav")) == 1);
				gameTypes.add(gameType);
			}
		} catch (Exception e) {
			throw new SQLException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return gameTypes;
	}

	/* ---------- my channel's sub-channels ---------- */

	/**
	 * Added at the end of the list.
	 */
	public void addSubChannel(SubChannel subChannel) throws SQLException {
		try {
			ContentValues values = new ContentValues();
			values.put("cid", subChannel.getCid());
			values.put("name", subChannel.getName());
			values.put("logo", subChannel.getLogo());
			// The next position is one past the largest idx, or 0 when the table is empty. For
			// example, with idx 0, 1 and 3 left after a delete, the new row gets 4, so gaps remain
			// but add order holds.
			values.put("idx", DatabaseUtils.longForQuery(db, "select ifnull(max(idx) + 1, 0) from subchannel", null));
			db.insertOrThrow("subchannel", null, values);
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	public void deleteSubChannel(SubChannel subChannel) throws SQLException {
		delete("subchannel", "cid = ?", String.valueOf(subChannel.getCid()));
	}

	/**
	 * In the order they were added, each marked as added.
	 */
	public List<SubChannel> queryAllSubChannel() throws SQLException {
		return querySubChannels(null, null);
	}

	public int queryAllSubChannelCount() throws SQLException {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*) from subchannel", null);
			// count(*) yields exactly one row, so moveToFirst succeeds and column 0 holds the
			// count.
			cursor.moveToFirst();
			return cursor.getInt(0);
		} catch (Exception e) {
			throw new SQLException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The added sub-channel with that id, or null.
	 */
	public SubChannel querySubChannelById(int cid) throws SQLException {
		List<SubChannel> subChannels = querySubChannels("cid = ?", new String[]{String.valueOf(cid)});
		return subChannels.isEmpty() ? null : subChannels.get(0);
	}

	private List<SubChannel> querySubChannels(String where, String[] args) throws SQLException {
		List<SubChannel> subChannels = new ArrayList<SubChannel>();
		Cursor cursor = null;
		try {
			// idx order equals add order, because addSubChannel gives each new row the next idx.
			cursor = db.query("subchannel", null, where, args, null, null, "idx");
			while (cursor.moveToNext()) {
				SubChannel subChannel = new SubChannel();
				subChannel.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
				subChannel.setName(cursor.getString(cursor.getColumnIndex("name")));
				subChannel.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
				subChannel.setIndex(cursor.getInt(cursor.getColumnIndex("idx")));
				// Every stored sub-channel is marked added, since this table holds only the added
				// ones.
				subChannel.setIsAdded(true);
				subChannels.add(subChannel);
			}
		} catch (Exception e) {
			throw new SQLException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return subChannels;
	}

	/* ---------- home page cache ---------- */

	/**
	 * Keeps the home page JSON of a game type, replacing the one saved before.
	 */
	public void saveHomeData(int gtype, String json) throws SQLException {
		try {
			ContentValues values = new ContentValues();
			values.put("gtype", gtype);
			values.put("data", json);
			// gtype is the primary key, so CONFLICT_REPLACE removes the old row for that game type
			// and inserts the new one.
			db.insertWithOnConflict("homedata", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/**
	 * The saved home page JSON of a game type, or null.
	 */
	public String queryHomeData(int gtype) throws SQLException {
		Cursor cursor = null;
		try {
			cursor = db.query("homedata", new String[]{"data"}, "gtype = ?", new String[]{String.valueOf(gtype)},
					null, null, null);
			// moveToFirst is false when no row exists, giving null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (Exception e) {
			throw new SQLException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void delete(String table, String where, String... args) throws SQLException {
		try {
			// Empty varargs become null, so SQLite gets no bound arguments; a null where deletes
			// every row in the table.
			db.delete(table, where, args.length == 0 ? null : args);
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}
}
