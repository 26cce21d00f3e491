/*
 * Stores app settings and the login session as typed keys in one private SharedPreferences file,
 * with a static getter and setter for each key. Every getter reopens the file through
 * getSharedPreferences and falls back to a class constant when the key has never been written, so
 * callers need no setup call before reading. Every setter writes a single key and commits it
 * synchronously, so a read made right after a set call already sees the new value. The session is
 * a user id plus a token, where an id of -1 means logged out; AppContext reads these at startup
 * and resets them on logout.
 */
package com.selnedor.tv.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.selnedor.tv.utils.DanmakuHelper;
import com.selnedor.tv.utils.ResolutionUtils;

import java.io.File;

/**
 * 程序配置
 */
public class AppConfig {
    /**
     * Name of the preferences file that holds every key below; it is always opened with
     * MODE_PRIVATE.
     */
    private static final String SETTING = "ghost.cfg";
    /**
     * Key for the stored user id; -1 stands for no logged-in user and is what getUserId returns
     * when the key is absent.
     */
    private static final String USER_ID = "userId";
    private static final String USER_TOKEN = "userToken";
    private static final String RESOLUTION = "resolution";
    private static final String PUSH_ID = "pushId";
    private static final String GAME_TYPE_ID = "gameTypeId";
    private static final String IS_FIRST = "isFirst";
    private static final String PUSH_ENABLED = "pushEnabled";
    private static final String MOBILE_DATA_ENABLED = "mobileDataEnabled";
    private static final String AUTO_PLAY_ENABLED = "autoPlayEnabled";
    private static final String DOWNLOAD_FOLDER = "downloadFolder";
    private static final String CACHE_FOLDER = "cacheFolder";
    private static final String DANMAKU_SWITCH = "danmakuSwitch";
    private static final String DANMAKU_POSITION = "danmakuPosition";
    private static final String DANMAKU_ALPHA = "danmakuAlpha";
    private static final String DANMAKU_TEXT_SIZE = "danmakuTextSize";
    private static final String DANMAKU_MAX_NUM = "danmakuMaxNum";
    private static final String DANMAKU_SPEED = "danmakuSpeed";
    private static final String DANMAKU_STOKE_WIDTH = "danmakuStokeWidth";
    /**
     * A stored game type id of -1 matches no real game type, so on first launch
     * AppContext.initGameType leaves the current game type null.
     */
    private static final int GAME_TYPE_ID_DEFAULT = -1;
    /**
     * Stays true until setIsFirst(false) is written, so a fresh install or cleared data reads as a
     * first run.
     */
    private static final boolean IS_FIRST_DEFAULT = true;
    private static final boolean PUSH_ENABLED_DEFAULT = true;
    /**
     * Mobile data starts disabled, so AppContext treats a mobile-only connection as limited until
     * the user enables it.
     */
    private static final boolean MOBILE_DATA_ENABLED_DEFAULT = false;
    private static final boolean AUTO_PLAY_ENABLED_DEFAULT = true;
    /**
     * Built once at class load from the external storage root, so a storage path change after load
     * is not reflected here; a folder saved with setDownloadFolder takes precedence.
     */
    private static final String DOWNLOAD_FOLDER_DEFAULT = Environment.getExternalStorageDirectory() + File.separator + "ghostv" + File.separator + "videos";
    private static final String CACHE_FOLDER_DEFAULT = Environment.getExternalStorageDirectory() + File.separator + "ghostv" + File.separator + "cache";
    /**
     * Public so other classes can compare against the same default resolution string that
     * getResolution falls back to.
     */
    public static final String DEFAULT_RESOLUTION = ResolutionUtils.Resolution.SUPER.getValue();
    public static final int DEFAULT_DANMAKU_SWITCH = 1;
    /**
     * Computed once at class initialization by DanmakuHelper, so that helper must be loadable
     * whenever this class is first touched.
     */
    public static final int DEFAULT_DANMAKU_POSITION = DanmakuHelper.getAllPositionValue();
    /**
     * Alpha defaults to 1.0f while text size, speed and stroke width default to 0.0f.
     */
    public static final float DEFAULT_DANMAKU_ALPHA = 1.0f;
    public static final float DEFAULT_DANMAKU_TEXT_SIZE = 0.0f;
    public static final int DEFAULT_DANMAKU_MAX_NUM = 5;
    public static final float DEFAULT_DANMAKU_SPEED = 0.0f;
    public static final float DEFAULT_DANMAKU_STOKE_WIDTH = 0.0f;
    public static final String VIDEO_DESC_FILENAME = "ghost.ffconcat";
    public static final String VIDEO_EXTENSION = "flv";

    /**
     * Lazily created singleton; the first caller's context is kept and later calls ignore the
     * context they pass in.
     */
    private static AppConfig appConfig;

    private Context mContext;

    /**
     * Returns the same instance on every call once created; none of the static accessors below
     * depend on this instance.
     */
    public static AppConfig getAppConfig(Context context) {
        if (appConfig == null) {
            appConfig = new AppConfig();
            appConfig.mContext = context;
        }
        return appConfig;
    }

    /**
     * Login state is derived only from the stored id, so a stored token without an id still counts
     * as logged out.
     */
    public static boolean isLogin(Context context) {
        return getUserId(context) != -1;
    }

    public static int getUserId(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getInt(USER_ID, -1);
    }

    /**
     * Each setter follows the same pattern: open the file, write one key, commit; commit blocks
     * until the write finishes, so frequent calls on the main thread cost disk I/O each time.
     */
    public static void setUserId(Context context, int userId) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(USER_ID, userId);
        editor.commit();
    }

    public static String getUserToken(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Returns "" both when no token was ever stored and after clearUser passes null, since
        // putString with null removes the key.
        return sp.getString(USER_TOKEN, "");
    }

    public static void setUserToken(Context context, String userToken) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(USER_TOKEN, userToken);
        editor.commit();
    }

    public static String getPushId(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Empty until AppContext saves a non-empty push registration id during startup.
        return sp.getString(PUSH_ID, "");
    }

    public static void setPushId(Context context, String pushId) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PUSH_ID, pushId);
        editor.commit();
    }

    public static boolean getIsFirst(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getBoolean(IS_FIRST, IS_FIRST_DEFAULT);
    }

    public static void setIsFirst(Context context, boolean isFirst) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_FIRST, isFirst);
        editor.commit();
    }

    public static int getGameTypeId(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Returns -1 until a game type is chosen through AppContext.setCurGameType.
        return sp.getInt(GAME_TYPE_ID, GAME_TYPE_ID_DEFAULT);
    }

    public static void setGameTypeId(Context context, int gameTypeId) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(GAME_TYPE_ID, gameTypeId);
        editor.commit();
    }

    /**
     * Read by AppContext.initThirdPart before starting the push SDK, so a change only takes effect
     * on the next startup of the process.
     */
    public static boolean getPushEnabled(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getBoolean(PUSH_ENABLED, PUSH_ENABLED_DEFAULT);
    }

    public static void setPushEnabled(Context context, boolean isPushEnabled) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PUSH_ENABLED, isPushEnabled);
        editor.commit();
    }

    /**
     * Read by AppContext on each network change to mobile, so toggling this does not by itself
     * change the limited state until the network type changes again.
     */
    public static boolean getMobileDataEnabled(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getBoolean(MOBILE_DATA_ENABLED, MOBILE_DATA_ENABLED_DEFAULT);
    }

    public static void setMobileDataEnabled(Context context, boolean isMobileDataEnabled) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(MOBILE_DATA_ENABLED, isMobileDataEnabled);
        editor.commit();
    }

    public static boolean getAutoPlayEnabled(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getBoolean(AUTO_PLAY_ENABLED, AUTO_PLAY_ENABLED_DEFAULT);
    }

    public static void setAutoPlayEnabled(Context context, boolean isAutoPlayEnabled) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(AUTO_PLAY_ENABLED, isAutoPlayEnabled);
        editor.commit();
    }

    /**
     * AppContext.initFolder creates whichever folder this returns, so a custom folder saved here
     * is created at the next launch.
     */
    public static String getDownloadFolder(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(DOWNLOAD_FOLDER, DOWNLOAD_FOLDER_DEFAULT);
    }

    public static void setDownloadFolder(Context context, String folder) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DOWNLOAD_FOLDER, folder);
        editor.commit();
    }

    public static String getCacheFolder(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(CACHE_FOLDER, CACHE_FOLDER_DEFAULT);
    }

    public static void setCacheFolder(Context context, String folder) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CACHE_FOLDER, folder);
        editor.commit();
    }

    /**
     * Single place that names the file and mode; every accessor goes through it, so changing
     * SETTING moves all keys at once and leaves the old values unread.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
    }

    public static String getResolution(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(RESOLUTION, DEFAULT_RESOLUTION);
    }

    public static void setResolution(Context context, String resolution) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(RESOLUTION, resolution);
        editor.commit();
    }

    /**
     * Stored as an int rather than a boolean; the default 1 is what callers see before any write.
     */
    public static int getDanmakuSwitch(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getInt(DANMAKU_SWITCH, DEFAULT_DANMAKU_SWITCH);
    }

    public static void setDanmakuSwitch(Context context, int danmakuSwitch) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(DANMAKU_SWITCH, danmakuSwitch);
        editor.commit();
    }

    /**
     * Falls back to the value DanmakuHelper produced when this class was loaded.
     */
    public static int getDanmakuPosition(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getInt(DANMAKU_POSITION, DEFAULT_DANMAKU_POSITION);
    }

    public static void setDanmakuPosition(Context context, int danmakuPosition) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(DANMAKU_POSITION, danmakuPosition);
        editor.commit();
    }

    public static float getDanmakuAlpha(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Floats use getFloat/putFloat; reading a key written as another type would throw
        // ClassCastException, so each key must keep the type shown here.
        return sp.getFloat(DANMAKU_ALPHA, DEFAULT_DANMAKU_ALPHA);
    }

    public static void setDanmakuAlpha(Context context, float alpha) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(DANMAKU_ALPHA, alpha);
        editor.commit();
    }

    public static float getDanmakuTextSize(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getFloat(DANMAKU_TEXT_SIZE, DEFAULT_DANMAKU_TEXT_SIZE);
    }

    public static void setDanmakuTextSize(Context context, float textSize) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(DANMAKU_TEXT_SIZE, textSize);
        editor.commit();
    }

    /**
     * Defaults to 5 until a different count is stored.
     */
    public static int getDanmakuMaxNum(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getInt(DANMAKU_MAX_NUM, DEFAULT_DANMAKU_MAX_NUM);
    }

    public static void setDanmakuMaxNum(Context context, int maxNum) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(DANMAKU_MAX_NUM, maxNum);
        editor.commit();
    }

    public static float getDanmakuSpeed(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getFloat(DANMAKU_SPEED, DEFAULT_DANMAKU_SPEED);
    }

    public static void setDanmakuSpeed(Context context, float speed) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(DANMAKU_SPEED, speed);
        editor.commit();
    }

    public static float getDanmakuStokeWidth(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getFloat(DANMAKU_STOKE_WIDTH, DEFAULT_DANMAKU_STOKE_WIDTH);
    }

    /**
     * Stored under the key spelled danmakuStokeWidth; renaming that string would make previously
     * saved values unreachable.
     */
    public static void setDanmakuStokeWidth(Context context, float stokeWidth) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(DANMAKU_STOKE_WIDTH, stokeWidth);
        editor.commit();
    }
}
