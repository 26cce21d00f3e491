/*
 * Keeps app-wide settings in a Java Properties file in the app's private storage, and provides
 * fixed paths under external storage. One shared instance is created lazily. Every read loads the
 * whole file again through get(), and every write reads it, changes that copy and rewrites the
 * full file through setProps(), so nothing is cached between calls. The unique id and cookie
 * accessors are thin wrappers over get(key) and set(key, value).
 */
package com.norvatix.app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class AppConfig {
	private static final String TAG = "AppConfig";
	
    private static final String CONFIG_FILE = "config";
	public static final String UNIQUEID = "uniqueid";
	public static final String COOKIE = "cookie";
	public static final String SETTING = "setting.cfg";
	public static final String SKIN = "skins";
	public static final String SKIN_RAR = "skins_rar";
	
	//文件存储路径
	public static final String IMAGE_FILE_PATH = "images";
	public static final String IMAGE_SHARE_PATH = "share";
	public static final String VIDEO_FILE_PATH = "videos";
	public static final String MULTI_VIDEO_DESC_FILE = "JG.ffconcat";
	
	@SuppressLint("NewApi")
	public static final String DEFAULT_IMAGE_SAVE_PATH = Environment.getExternalStorageDirectory() + File.separator + "norvatix" + File.separator + IMAGE_FILE_PATH + File.separator;
	public static final String DEFAULT_VIDEO_SAVE_PATH = Environment.getExternalStorageDirectory() + File.separator + "norvatix" + File.separator + VIDEO_FILE_PATH + File.separator;
	public static final String DEFAULT_IMAGE_SHARE_PATH = Environment.getExternalStorageDirectory() + File.separator + "norvatix" + File.separator + "shares" + File.separator;
	public static final String DEFAULT_CACHE_SAVE_PATH = Environment.getExternalStorageDirectory() + File.separator + "norvatix" + File.separator + "cache" + File.separator;
	public static final String LAUNCH_IMAGE_SAVE_PATH = Environment.getExternalStorageDirectory() + File.separator + "norvatix" + File.separator + "launcher.png";
	
	private static AppConfig appConfig;
	private Context mContext;
	
	/**
	 * The first caller's context is kept for the life of the process; contexts passed on later
	 * calls are ignored.
	 */
	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig;
	}
	
	/**
	 * 设置保存用户uniuqueId
	 * 
	 * @param uniqueId
	 */
	public void setUniqueId(String uniqueId) {
		set(UNIQUEID, uniqueId);
	}

	/**
	 * 获取用用户uniuqueId
	 * 
	 * @return
	 */
	public String getUniqueId() {
		return get(UNIQUEID);
	}
	
	/**
	 * 设置保存用户cookie
	 * @param cookie
	 */
	public void setCookie(String cookie){
		set(COOKIE, cookie);
	}
	
	public String getCookie() {
		return get(COOKIE);
	}
	
	/**
	 * Default preferences are a separate store from the Properties file used by get and set.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public String get(String key) {
		Properties ps = get();
		// ps is never null here, since get() returns an empty Properties when loading fails; an
		// absent key yields null.
		return (ps != null) ? ps.getProperty(key) : null;
	}

	public Properties get() {
		FileInputStream fis = null;
		Properties ps = new Properties();
		try {
			File dirConf = mContext.getDir(CONFIG_FILE, Context.MODE_PRIVATE);
			if (!dirConf.exists())
				dirConf.mkdirs();
			File conf = new File(dirConf.getPath(), CONFIG_FILE);
			// An empty file is created on first use so that loading yields an empty set instead of
			// failing.
			if (!conf.exists())
				conf.createNewFile();
			fis = new FileInputStream(conf);
			ps.load(fis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ps;
	}

	public void setProps(Properties ps) {
		FileOutputStream fos = null;
		try {
			File dirConf = mContext.getDir(CONFIG_FILE, Context.MODE_PRIVATE);
			File conf = new File(dirConf, CONFIG_FILE);
			// Opening the stream truncates the file and store writes the complete set, so callers
			// must pass every property to keep, not only the changed ones.
			fos = new FileOutputStream(conf);
			ps.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void set(Properties ps) {
		// Merges over the current file contents; keys in ps replace existing keys with the same
		// name.
		Properties properties = get();
		properties.putAll(ps);
		setProps(properties);
	}

	public void set(String key, String value) {
		Properties properties = get();
		// A null value throws NullPointerException, because Properties rejects nulls; it reaches
		// the caller, since it happens before setProps.
		properties.setProperty(key, value);
		setProps(properties);
	}
	
	/**
	 * Several keys are removed with one read and one write; keys that are not present are skipped
	 * silently.
	 */
	public void remove(String... key) {
		Properties properties = get();
		for (String k : key){
			properties.remove(k);
		}
		setProps(properties);
	}
}
