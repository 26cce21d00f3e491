/*
 * Wraps one SQLite connection, opened once in the constructor, and maps rows of five tables
 * (gameType, videoDownload, videoChunk, videoRecord, searchHistory) to and from model objects.
 * Query methods move a Cursor row by row, build a model from named columns and close the cursor in
 * finally. Inserts run a single execSQL inside a transaction of their own, while updates and
 * deletes go through ContentValues and where clauses. Failures are logged and swallowed, so
 * callers get an empty list, null, zero or an unchanged table instead of an exception, except when
 * beginTransaction itself throws. All methods share the one database field and never close it.
 */
package com.selnedor.tv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selnedor.tv.model.GameTypeModel;
import com.selnedor.tv.model.SearchHistoryModel;
import com.selnedor.tv.model.VideoChunkModel;
import com.selnedor.tv.model.VideoDownloadModel;
import com.selnedor.tv.model.VideoRecordModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state beyond the helper and the connection it opened, and no method here closes that
 * connection, so it stays open for as long as the instance is used.
 */
public class DBManager {

    private static final String TAG = DBManager.class.getSimpleName();

    /**
     * Used only inside the constructor to obtain the connection; it stays null if the DBHelper
     * constructor throws.
     */
    private DBHelper helper = null;
    /**
     * Writable, read-only after the fallback, or null when both opens fail. With null, every
     * query, update and delete hits a NullPointerException inside its own try and returns its
     * empty default. The insert methods instead throw to the caller, because they call
     * beginTransaction before their try.
     */
    private SQLiteDatabase database = null;

    /**
     * Opens the database right away, so any cost of creating or upgrading it through DBHelper
     * falls on whoever constructs this object.
     */
    public DBManager(Context context) {
        try {
            helper = new DBHelper(context);
            // The writable open is tried first because most methods write. If it throws, the
            // read-only fallback below is tried instead.
            database = helper.getWritableDatabase();
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                // Reached only after the writable open failed. If the helper itself could not be
                // built, helper is still null here, the call throws, and the second handler leaves
                // database null. With a read-only connection, later writes fail inside each
                // method's try and are only logged.
                database = helper.getReadableDatabase();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /***************
     * gameType operation
     ***************/
    public List<GameTypeModel> queryAllGameTypes() {
        // Created before the query so that a failure still returns a list, possibly empty, and
        // never null.
        List<GameTypeModel> gameTypes = new ArrayList<GameTypeModel>();
        Cursor cursor = null;
        try {
            // Highest sortFlag comes first. The order among rows with equal sortFlag is not fixed
            // by this query.
            cursor = database.rawQuery("select * from gameType order by sortFlag desc", null);
            // An exception part way through, for example from a getter on a missing column, ends
            // the loop, and the list keeps the rows already added.
            while (cursor.moveToNext()) {
                GameTypeModel gameType = new GameTypeModel();
                gameType.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                gameType.setName(cursor.getString(cursor.getColumnIndex("name")));
                gameType.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                gameType.setImg(cursor.getString(cursor.getColumnIndex("img")));
                gameType.setBind(cursor.getInt(cursor.getColumnIndex("bind")));
                gameType.setSortFlag(cursor.getInt(cursor.getColumnIndex("sortFlag")));
                gameTypes.add(gameType);
            }
        } catch (Exception e) {
            Log.e(TAG, "error occurs when queryAllGameType");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gameTypes;
    }

    public void insertGameTypes(List<GameTypeModel> gameTypes) {
        // A null or empty list is a no-op. Each element goes through insertGameType, so every row
        // gets its own transaction, and one failing row does not undo the rows before it.
        if (gameTypes != null && gameTypes.size() > 0) {
            for (GameTypeModel gameType : gameTypes) {
                insertGameType(gameType);
            }
        }
    }

    public void insertGameType(GameTypeModel gameType) {
        // Sits outside the try, so an exception from starting the transaction, such as the
        // NullPointerException when database is null, reaches the caller instead of being logged.
        database.beginTransaction();
        try {
            // Stores the model's own id as _id rather than letting the table assign one. Whether a
            // repeated id is rejected depends on the table's constraints, and a rejection lands in
            // the catch below.
            database.execSQL("insert into gameType (_id,name,logo,img,bind,sortFlag) values (?,?,?,?,?,?)", new Object[]{gameType.getId(), gameType.getName(), gameType.getLogo(), gameType.getImg(), gameType.getBind(), gameType.getSortFlag()});
            // Reached only when execSQL did not throw. Without this mark, endTransaction rolls the
            // insert back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "error occurs when insertGameType");
            e.printStackTrace();
        } finally {
            // Commits if the transaction was marked successful and rolls back otherwise. It must
            // run on every path, or the transaction would stay open on this shared connection.
            database.endTransaction();
        }
    }

    public void deleteAllGameTypes(){
        try{
            // A null where clause deletes every row in gameType. The returned row count is
            // ignored.
            database.delete("gameType", null, null);
        }catch (Exception e){
            Log.e(TAG,"error occurs when deleteAllGameTypes");
            e.printStackTrace();
        }
    }


    /*****
     * video download operation
     *******/
    public long queryVideoDownloadRemainSize() {
        long remain = 0;
        Cursor cursor = null;
        try {
            // Adds up only rows whose state is not 4, the same filter queryDownloadingVideo uses.
            // For example, rows with fileSize 100 and 50 and downloadedSize 40 and 50 give 150 -
            // 90 = 60. With no matching rows, both SQL sums are NULL, so the difference is NULL.
            cursor = database.rawQuery("select (sum(fileSize) - sum(downloadedSize)) as size from videoDownload where state !=4", null);
            // An aggregate query without GROUP BY returns exactly one row, so this branch is taken
            // even when no row matches the filter.
            if (cursor.moveToNext()) {
                remain = cursor.getLong(cursor.getColumnIndex("size"));
            }
        } catch (Exception e) {
            Log.e(TAG, "error occurs when queryVideoDownloadRemainSize");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Stays 0 when the query or the read throws.
        return remain;
    }

    /**
     * Returns every videoDownload row whose state is not 4, as full models, ordered by recordTime.
     * Rows with a NULL state match neither this query nor queryDownloadedVideo, because SQL
     * comparisons with NULL are never true.
     */
    public List<VideoDownloadModel> queryDownloadingVideo(String order) {
        List<VideoDownloadModel> videoDownloadModels = new ArrayList<VideoDownloadModel>();
        Cursor cursor = null;
        try {
            // only "asc" or "desc" may reach the SQL text
            String sortOrder = "desc".equalsIgnoreCase(order) ? "desc" : "asc";
            // The state is bound as the string "4", while the sort direction is spliced into the
            // text. Examples: "DESC" gives desc, while null, "" or "up" all give asc.
            cursor = database.rawQuery("select * from videoDownload where state!=? order by recordTime " + sortOrder, new String[]{"4"});
            while (cursor.moveToNext()) {
                VideoDownloadModel videoDownloadModel = new VideoDownloadModel();
                videoDownloadModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                videoDownloadModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                videoDownloadModel.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
                videoDownloadModel.setImg(cursor.getString(cursor.getColumnIndex("img")));
                videoDownloadModel.setPublished(cursor.getString(cursor.getColumnIndex("published")));
                videoDownloadModel.setPubShortTime(cursor.getString(cursor.getColumnIndex("pubShortTime")));
                videoDownloadModel.setPlayCount(cursor.getString(cursor.getColumnIndex("playCount")));
                videoDownloadModel.setCommentCount(cursor.getString(cursor.getColumnIndex("commentCount")));
                videoDownloadModel.setFavouriteCount(cursor.getString(cursor.getColumnIndex("favouriteCount")));
                videoDownloadModel.setPosterSubCount(cursor.getString(cursor.getColumnIndex("posterSubCount")));
                videoDownloadModel.setPosterId(cursor.getInt(cursor.getColumnIndex("posterId")));
                videoDownloadModel.setPosterName(cursor.getString(cursor.getColumnIndex("posterName")));
                videoDownloadModel.setPosterLogo(cursor.getString(cursor.getColumnIndex("posterLogo")));
                videoDownloadModel.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                // The flag becomes true only when the stored integer is exactly 1. Any other
                // value, or 0 from a NULL column, reads as false.
                videoDownloadModel.setIsSub(cursor.getInt(cursor.getColumnIndex("isSub")) == 1);
                videoDownloadModel.setIsFav(cursor.getInt(cursor.getColumnIndex("isFav")) == 1);
                videoDownloadModel.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                videoDownloadModel.setState(cursor.getInt(cursor.getColumnIndex("state")));
                videoDownloadModel.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                videoDownloadModel.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
                videoDownloadModel.setDownloadedSize(cursor.getLong(cursor.getColumnIndex("downloadedSize")));
                videoDownloadModel.setRecordTime(cursor.getLong(cursor.getColumnIndex("recordTime")));
                videoDownloadModels.add(videoDownloadModel);
            }
        } catch (Exception e) {
            Log.e(TAG, "error occurs when queryVideoDownloadByState");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoDownloadModels;
    }

    /**
     * The complement of queryDownloadingVideo: only rows whose state equals 4, with the same
     * column mapping and the same asc/desc rule for order.
     */
    public List<VideoDownloadModel> queryDownloadedVideo(String order) {
        List<VideoDownloadModel> videoDownloadModels = new ArrayList<VideoDownloadModel>();
        Cursor cursor = null;
        try {
            // only "asc" or "desc" may reach the SQL text
            String sortOrder = "desc".equalsIgnoreCase(order) ? "desc" : "asc";
            // As above, only the fixed words asc or desc are appended, and the state value stays a
            // bound argument.
            cursor = database.rawQuery("select * from videoDownload where state=? order by recordTime " + sortOrder, new String[]{"4"});
            while (cursor.moveToNext()) {
                VideoDownloadModel videoDownloadModel = new VideoDownloadModel();
                videoDownloadModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                videoDownloadModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                videoDownloadModel.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
                videoDownloadModel.setImg(cursor.getString(cursor.getColumnIndex("img")));
                videoDownloadModel.setPublished(cursor.getString(cursor.getColumnIndex("published")));
                videoDownloadModel.setPubShortTime(cursor.getString(cursor.getColumnIndex("pubShortTime")));
                videoDownloadModel.setPlayCount(cursor.getString(cursor.getColumnIndex("playCount")));
                videoDownloadModel.setCommentCount(cursor.getString(cursor.getColumnIndex("commentCount")));
                videoDownloadModel.setFavouriteCount(cursor.getString(cursor.getColumnIndex("favouriteCount")));
                videoDownloadModel.setPosterSubCount(cursor.getString(cursor.getColumnIndex("posterSubCount")));
                videoDownloadModel.setPosterId(cursor.getInt(cursor.getColumnIndex("posterId")));
                videoDownloadModel.setPosterName(cursor.getString(cursor.getColumnIndex("posterName")));
                videoDownloadModel.setPosterLogo(cursor.getString(cursor.getColumnIndex("posterLogo")));
                videoDownloadModel.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                videoDownloadModel.setIsSub(cursor.getInt(cursor.getColumnIndex("isSub")) == 1);
                videoDownloadModel.setIsFav(cursor.getInt(cursor.getColumnIndex("isFav")) == 1);
                videoDownloadModel.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                videoDownloadModel.setState(cursor.getInt(cursor.getColumnIndex("state")));
                videoDownloadModel.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                videoDownloadModel.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
                videoDownloadModel.setDownloadedSize(cursor.getLong(cursor.getColumnIndex("downloadedSize")));
                videoDownloadModel.setRecordTime(cursor.getLong(cursor.getColumnIndex("recordTime")));
                videoDownloadModels.add(videoDownloadModel);
            }
        } catch (Exception e) {
            Log.e(TAG, "error occurs when queryVideoDownloadByState");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoDownloadModels;
    }

    public VideoDownloadModel queryVideoDownloadByVideoId(int videoId) {
        // Remains null when no row matches or the query fails, so callers must check for null
        // before use.
        VideoDownloadModel videoDownloadModel = null;
        Cursor cursor = null;
        try {
            // The int is turned into a string argument by concatenation. Only the first matching
            // row is mapped, because the lookup is by _id.
            cursor = database.rawQuery("select * from videoDownload where _id=?", new String[]{videoId + ""});
            if (cursor.moveToNext()) {
                videoDownloadModel = new VideoDownloadModel();
                videoDownloadModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                videoDownloadModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                videoDownloadModel.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
                videoDownloadModel.setImg(cursor.getString(cursor.getColumnIndex("img")));
                videoDownloadModel.setPublished(cursor.getString(cursor.getColumnIndex("published")));
                videoDownloadModel.setPubShortTime(cursor.getString(cursor.getColumnIndex("pubShortTime")));
                videoDownloadModel.setPlayCount(cursor.getString(cursor.getColumnIndex("playCount")));
                videoDownloadModel.setCommentCount(cursor.getString(cursor.getColumnIndex("commentCount")));
                videoDownloadModel.setFavouriteCount(cursor.getString(cursor.getColumnIndex("favouriteCount")));
                videoDownloadModel.setPosterSubCount(cursor.getString(cursor.getColumnIndex("posterSubCount")));
                videoDownloadModel.setPosterId(cursor.getInt(cursor.getColumnIndex("posterId")));
                videoDownloadModel.setPosterName(cursor.getString(cursor.getColumnIndex("posterName")));
                videoDownloadModel.setPosterLogo(cursor.getString(cursor.getColumnIndex("posterLogo")));
                videoDownloadModel.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                videoDownloadModel.setIsSub(cursor.getInt(cursor.getColumnIndex("isSub")) == 1);
                videoDownloadModel.setIsFav(cursor.getInt(cursor.getColumnIndex("isFav")) == 1);
                videoDownloadModel.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                videoDownloadModel.setState(cursor.getInt(cursor.getColumnIndex("state")));
                videoDownloadModel.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                videoDownloadModel.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
                videoDownloadModel.setDownloadedSize(cursor.getLong(cursor.getColumnIndex("downloadedSize")));
                videoDownloadModel.setRecordTime(cursor.getLong(cursor.getColumnIndex("recordTime")));
            }
        } catch (Exception e) {
            Log.e(TAG, "error occurs when queryVideoRecordByVideoId");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoDownloadModel;
    }

    /**
     * Inserts a full row under the model's own id. The column list, the placeholders and the
     * argument array must stay aligned position by position, so adding a column means editing all
     * three together.
     */
    public void insertVideoDownload(VideoDownloadModel videoDownloadModel) {
        database.beginTransaction();
        try {
            // The boolean getters and the long sizes are bound as they are. A null model throws
            // while this array is built, inside the try, so the exception is logged and the empty
            // transaction is rolled back.
            database.execSQL("insert into videoDownload (_id,title,intro,img,published,pubShortTime,playCount,commentCount,favouriteCount,posterSubCount,posterId,posterName,posterLogo,duration,isSub,isFav,url,state,filePath,fileSize,downloadedSize,recordTime) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{videoDownloadModel.getId(), videoDownloadModel.getTitle(), videoDownloadModel.getIntro(), videoDownloadModel.getImg(), videoDownloadModel.getPublished(), videoDownloadModel.getPubShortTime(), videoDownloadModel.getPlayCount(), videoDownloadModel.getCommentCount(), videoDownloadModel.getFavouriteCount(), videoDownloadModel.getPosterSubCount(), videoDownloadModel.getPosterId(), videoDownloadModel.getPosterName(), videoDownloadModel.getPosterLogo(), videoDownloadModel.getDuration(), videoDownloadModel.getIsSub(), videoDownloadModel.getIsFav(), videoDownloadModel.getUrl(), videoDownloadModel.getState(), videoDownloadModel.getFilePath(), videoDownloadModel.getFileSize(), videoDownloadModel.getDownloadedSize(), videoDownloadModel.getRecordTime()});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "error occurs when insertVideoDownload");
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Overwrites every column except _id on the row whose _id equals the model's id. If no such
     * row exists, nothing is written and no row is created, and the affected count is ignored.
     */
    public void updateVideoDownload(VideoDownloadModel videoDownloadModel) {
        try{
            ContentValues values = new ContentValues();
            values.put("title", videoDownloadModel.getTitle());
            values.put("intro", videoDownloadModel.getIntro());
            values.put("img", videoDownloadModel.getImg());
            values.put("published", videoDownloadModel.getPublished());
            values.put("pubShortTime", videoDownloadModel.getPubShortTime());
            values.put("playCount", videoDownloadModel.getPlayCount());
            values.put("commentCount", videoDownloadModel.getCommentCount());
            values.put("favouriteCount", videoDownloadModel.getFavouriteCount());
            values.put("posterSubCount", videoDownloadModel.getPosterSubCount());
            values.put("posterId", videoDownloadModel.getPosterId());
            values.put("posterName", videoDownloadModel.getPosterName());
            values.put("posterLogo", videoDownloadModel.getPosterLogo());
            values.put("duration", videoDownloadModel.getDuration());
            // ContentValues stores a Boolean as 1 or 0, which matches the read side, where only 1
            // maps to true.
            values.put("isSub", videoDownloadModel.getIsSub());
            values.put("isFav", videoDownloadModel.getIsFav());
            values.put("url", videoDownloadModel.getUrl());
            values.put("state", videoDownloadModel.getState());
            values.put("filePath", videoDownloadModel.getFilePath());
            values.put("fileSize", videoDownloadModel.getFileSize());
            values.put("downloadedSize", videoDownloadModel.getDownloadedSize());
            values.put("recordTime", videoDownloadModel.getRecordTime());
            // Runs without a transaction of its own, as a single statement.
            database.update("videoDownload", values, "_id=?", new String[]{videoDownloadModel.getId() + ""});
        }catch (Exception e){
            Log.e(TAG,"error occurs when updateVideoDownload");
            e.printStackTrace();
        }
    }

    public void deleteVideoDownload(int videoId){
        try{
            // Touches only videoDownload. Chunk rows for the same video are left in place unless
            // deleteVideoChunkByVideoId is called as well.
            database.delete("videoDownload","_id=?",new String[]{videoId+""});
        }catch (Exception e){
            Log.e(TAG,"error occurs when deleteVideoDownload");
            e.printStackTrace();
        }
    }

    /****************
     * video chunks operations
     *******************/
    public VideoChunkModel queryVideoChunkByTaskId(long taskId){
        // Null is returned when no chunk carries this taskId or the query fails.
        VideoChunkModel videoChunkModel = null;
        Cursor cursor = null;
        try{
            // Although several rows may share a taskId, only the first, the one with the lowest
            // chunkIndex, is mapped and returned.
            cursor = database.rawQuery("select * from videoChunk where taskId=? order by chunkIndex asc" , new String[]{taskId + ""});
            if(cursor.moveToNext()){
                videoChunkModel = new VideoChunkModel();
                videoChunkModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                videoChunkModel.setVideoId(cursor.getInt(cursor.getColumnIndex("videoId")));
                videoChunkModel.setChunkIndex(cursor.getInt(cursor.getColumnIndex("chunkIndex")));
                videoChunkModel.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                videoChunkModel.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                videoChunkModel.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                videoChunkModel.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
                videoChunkModel.setDownloadedSize(cursor.getLong(cursor.getColumnIndex("downloadedSize")));
                videoChunkModel.setState(cursor.getInt(cursor.getColumnIndex("state")));
                videoChunkModel.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
            }
        }catch (Exception e){
            Log.e(TAG,"error occurs when queryVideoChunkByTaskId");
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return videoChunkModel;
    }

    /**
     * Returns all chunks of one video in ascending chunkIndex order. The list is empty, never
     * null, when there are none or when the query fails.
     */
    public List<VideoChunkModel> queryVideoChunksByVideoId(int videoId){
        List<VideoChunkModel> videoChunks = new ArrayList<VideoChunkModel>();
        Cursor cursor = null;
        try{
            cursor = database.rawQuery("select * from videoChunk where videoId=? order by chunkIndex asc", new String[]{videoId+""});
            while(cursor.moveToNext()){
                VideoChunkModel videoChunkModel = new VideoChunkModel();
                videoChunkModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                videoChunkModel.setVideoId(cursor.getInt(cursor.getColumnIndex("videoId")));
                videoChunkModel.setChunkIndex(cursor.getInt(cursor.getColumnIndex("chunkIndex")));
                videoChunkModel.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                videoChunkModel.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                videoChunkModel.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                videoChunkModel.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
                videoChunkModel.setDownloadedSize(cursor.getLong(cursor.getColumnIndex("downloadedSize")));
                videoChunkModel.setState(cursor.getInt(cursor.getColumnIndex("state")));
                videoChunkModel.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
                videoChunks.add(videoChunkModel);
            }
        }catch (Exception e){
            Log.e(TAG,"error occurs when queryVideoChunksByVideoId");
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return videoChunks;
    }

    /**
     * Unlike the other tables, this insert never takes _id from the model.
     */
    public void insertVideoChunk(VideoChunkModel videoChunkModel){
        database.beginTransaction();
        try{
            // _id is written as null, so the stored id comes from the table's own key rule, and
            // the passed model's id is neither used nor updated. Because updateVideoChunk matches
            // on getId(), a chunk must be re-read through a query method before it can be updated.
            database.execSQL("insert into videoChunk (_id,videoId,chunkIndex,url,duration,filePath,fileSize,downloadedSize,state,taskId) values (null,?,?,?,?,?,?,?,?,?)", new Object[]{videoChunkModel.getVideoId(),videoChunkModel.getChunkIndex(),videoChunkModel.getUrl(),videoChunkModel.getDuration(),videoChunkModel.getFilePath(),videoChunkModel.getFileSize(),videoChunkModel.getDownloadedSize(),videoChunkModel.getState(),videoChunkModel.getTaskId()});
            database.setTransactionSuccessful();
        }catch (Exception e){
            Log.e(TAG,"error occurs when insertVideoChunk");
            e.printStackTrace();
        }finally {
            database.endTransaction();
        }
    }

    /**
     * Rewrites every column except _id, including videoId and taskId, on the row matching the
     * model's id. A model whose id was never loaded matches no row, and nothing changes.
     */
    public void updateVideoChunk(VideoChunkModel videoChunkModel){
        try{
            ContentValues values = new ContentValues();
            values.put("videoId", videoChunkModel.getVideoId());
            values.put("chunkIndex", videoChunkModel.getChunkIndex());
            values.put("url", videoChunkModel.getUrl());
            values.put("duration", videoChunkModel.getDuration());
            values.put("filePath", videoChunkModel.getFilePath());
            values.put("fileSize", videoChunkModel.getFileSize());
            values.put("downloadedSize", videoChunkModel.getDownloadedSize());
            values.put("state", videoChunkModel.getState());
            values.put("taskId", videoChunkModel.getTaskId());
            database.update("videoChunk", values, "_id=?", new String[]{videoChunkModel.getId() + ""});
        }catch (Exception e){
            Log.e(TAG,"error occurs when updateVideoDownload");
            e.printStackTrace();
        }
    }

    /**
     * Removes every chunk row of the given video in one statement. Deleting zero rows is not an
     * error.
     */
    public void deleteVideoChunkByVideoId(int videoId){
        try{
            database.delete("videoChunk","videoId=?",new String[]{videoId+""});
        }catch (Exception e){
            Log.e(TAG,"error occurs when deleteVideoDownload");
            e.printStackTrace();
        }
    }

    /********
     * video record operations
     *********/
    public VideoRecordModel queryVideoRecordByVideoId(int videoId) {
        // Stays null when the video has no stored record or the query fails.
        VideoRecordModel videoRecordModel = null;
        Cursor cursor = null;
        try {
            // Matches the record by _id, using the video id. The recordTime ordering only decides
            // which row is mapped if more than one row shares that _id.
            cursor = database.rawQuery("select * from videoRecord where _id=? order by recordTime desc", new String[]{videoId + ""});
            if (cursor.moveToNext()) {
                videoRecordModel = new VideoRecordModel();
                videoRecordModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                videoRecordModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                videoRecordModel.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
                videoRecordModel.setImg(cursor.getString(cursor.getColumnIndex("img")));
                videoRecordModel.setPublished(cursor.getString(cursor.getColumnIndex("published")));
                videoRecordModel.setPubShortTime(cursor.getString(cursor.getColumnIndex("pubShortTime")));
                videoRecordModel.setPlayCount(cursor.getString(cursor.getColumnIndex("playCount")));
                videoRecordModel.setCommentCount(cursor.getString(cursor.getColumnIndex("commentCount")));
                videoRecordModel.setFavouriteCount(cursor.getString(cursor.getColumnIndex("favouriteCount")));
                videoRecordModel.setPosterSubCount(cursor.getString(cursor.getColumnIndex("posterSubCount")));
                videoRecordModel.setPosterId(cursor.getInt(cursor.getColumnIndex("posterId")));
                videoRecordModel.setPosterName(cursor.getString(cursor.getColumnIndex("posterName")));
                videoRecordModel.setPosterLogo(cursor.getString(cursor.getColumnIndex("posterLogo")));
                videoRecordModel.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                videoRecordModel.setLastTime(cursor.getString(cursor.getColumnIndex("lastTime")));
                videoRecordModel.setRecordTime(cursor.getLong(cursor.getColumnIndex("recordTime")));
            }
        } catch (Exception e) {
            Log.e(TAG, "error occurs when queryVideoRecordByVideoId");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoRecordModel;
    }

    /**
     * Serves both as create and as refresh for a video's record.
     */
    public void insertVideoRecord(VideoRecordModel videoRecordModel){
        database.beginTransaction();
        try{
            // With "insert or replace", a row that conflicts on a unique key is deleted and this
            // one is written in its place, instead of the insert being rejected.
            database.execSQL("insert or replace into videoRecord (_id,title,intro,img,published,pubShortTime,playCount,commentCount,favouriteCount,posterSubCount,posterId,posterName,posterLogo,duration,lastTime,recordTime) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{videoRecordModel.getId(), videoRecordModel.getTitle(), videoRecordModel.getIntro(), videoRecordModel.getImg(), videoRecordModel.getPublished(), videoRecordModel.getPubShortTime(), videoRecordModel.getPlayCount(), videoRecordModel.getCommentCount(), videoRecordModel.getFavouriteCount(), videoRecordModel.getPosterSubCount(), videoRecordModel.getPosterId(), videoRecordModel.getPosterName(), videoRecordModel.getPosterLogo(), videoRecordModel.getDuration(), videoRecordModel.getLastTime(), videoRecordModel.getRecordTime()});
            database.setTransactionSuccessful();
        }catch (Exception e){
            Log.e(TAG,"error occurs when insertVideoRecord");
            e.printStackTrace();
        }finally {
            database.endTransaction();
        }
    }

    /*****
     * search history operation
     *******/
    public List<SearchHistoryModel> queryAllSearchHistory() {
        // Empty, not null, when there are no entries or the query fails.
        List<SearchHistoryModel> searchHistories = new ArrayList<SearchHistoryModel>();
        Cursor cursor = null;
        try {
            // The entry with the highest searchTime comes first.
            cursor = database.rawQuery("select * from searchHistory order by searchTime desc", null);
            while (cursor.moveToNext()) {
                SearchHistoryModel searchHistory = new SearchHistoryModel();
                searchHistory.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                searchHistory.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
                searchHistory.setSearchTime(cursor.getInt(cursor.getColumnIndex("searchTime")));
                searchHistories.add(searchHistory);
            }
        } catch (Exception e) {
            Log.e(TAG, "error occurs when querySearchHistory");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return searchHistories;
    }

    public SearchHistoryModel querySearchHistoryByKeyword(String keyword) {
        // Null means no entry holds this exact keyword, or the query failed.
        SearchHistoryModel searchHistory = null;
        Cursor cursor = null;
        try {
            // Only the first matching row is returned. insertSearchHistory does not look for an
            // existing keyword, so this lookup is the way to find a row to update rather than
            // adding a second one.
            cursor = database.rawQuery("select * from searchHistory where keyword=?", new String[]{keyword});
            if (cursor.moveToNext()) {
                searchHistory = new SearchHistoryModel();
                searchHistory.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                searchHistory.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
                searchHistory.setSearchTime(cursor.getInt(cursor.getColumnIndex("searchTime")));
            }
        } catch (Exception e) {
            Log.e(TAG, "error occurs when querySearchHistoryByKeyword");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return searchHistory;
    }

    public void insertSearchHistory(SearchHistoryModel searchHistory) {
        database.beginTransaction();
        try {
            // _id is passed as null, so the table assigns it, and the model's getId() is ignored.
            // Only keyword and searchTime are taken from the model.
            database.execSQL("insert into searchHistory (_id,keyword,searchTime) values (null,?,?)", new Object[]{searchHistory.getKeyword(),searchHistory.getSearchTime()});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "error occurs when insertSearchHistory");
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Updates keyword and searchTime on the row matching the model's id, so the model must carry
     * the stored id, for example one returned by querySearchHistoryByKeyword.
     */
    public void updateSearchHistory(SearchHistoryModel searchHistory) {
        try{
            ContentValues values = new ContentValues();
            // Writes _id back with the same value it is matched on, so the row keeps its id.
            values.put("_id", searchHistory.getId());
            values.put("keyword", searchHistory.getKeyword());
            values.put("searchTime", searchHistory.getSearchTime());
            database.update("searchHistory", values, "_id=?", new String[]{searchHistory.getId() + ""});
        }catch (Exception e){
            Log.e(TAG,"error occurs when updateSearchHistory");
            e.printStackTrace();
        }
    }

    public void deleteSearchHistory(SearchHistoryModel searchHistory){
        try{
            // Only the model's id is used. The keyword plays no part in choosing the row.
            database.delete("searchHistory","_id=?",new String[]{searchHistory.getId()+""});
        }catch (Exception e){
            Log.e(TAG,"error occurs when deleteSearchHistory");
            e.printStackTrace();
        }
    }

    public void deleteAllSearchHistories(){
        try{
            // A null where clause clears the whole searchHistory table in one statement.
            database.delete("searchHistory",null,null);
        }catch (Exception e){
            Log.e(TAG,"error occurs when deleteAllSearchHistories");
            e.printStackTrace();
        }
    }
}
