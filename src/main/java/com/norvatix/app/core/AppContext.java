package com.norvatix.app.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvatix.app.R;
import com.norvatix.app.bean.BlogUser;
import com.norvatix.app.bean.GameType;
import com.norvatix.app.bean.User;
import com.norvatix.app.bean.VideoLoad;
import com.norvatix.app.db.VideoDBManager;
import com.norvatix.event.SkinLoadEvent;
import com.norvatix.event.StopLoadAndPlayEvent;
import com.welvivio.app.utils.FileUtils;
import com.welvivio.app.utils.HttpHelper;
import com.welvivio.app.utils.ImageUtils;
import com.welvivio.app.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The main app's Application: login state and the user, the blog account, the properties store,
 * the current skin, the user's game types, save paths, network state and a memory cache of
 * images.
 */
public class AppContext extends Application {

	/** Network types of getNetType. */
	public static final int NETTYPE_NONE = 0;
	public static final int NETTYPE_WIFI = 1;
	public static final int NETTYPE_MOBILE = 2;

	/** The "setting.cfg" preference that allows downloads and play over mobile data. */
	private static final String SETTING_MOBILE_LOAD = "GLoad";
	private static final String SETTING_DOTA_TYPE = "gameType";
	private static final int DEFAULT_DOTA_TYPE = 2;
	private static final String SKIN_COLORS_FILE = "colors.properties";

	/** Set when a skin was loaded, for screens that redraw skinned items. */
	public static boolean isSkinReLoad = false;
	private static Map<String, Bitmap> skinResource;
	private static Map<String, Integer> colorResource;
	private static long time;

	private VideoDBManager dbManager;
	private boolean login;
	private int loginUid;
	private String loginToken;
	private User user;
	private BlogUser mBlogUser;
	private boolean ispush;
	private int netType = NETTYPE_NONE;
	private boolean canLoad;
	private int dotaType;
	private boolean gameTypeChanged;
	private boolean skinTypeChanged;
	private int lotteryNextGold;
	private volatile List<GameType> localGameTypes = new ArrayList<GameType>();
	private LruCache<String, Bitmap> mMemoryCache;
	private Toast toast;

	@Override
	public void onCreate() {
		super.onCreate();
		dbManager = new VideoDBManager(this);
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		dotaType = getSharedPreferences(AppConfig.SETTING, MODE_PRIVATE).getInt(SETTING_DOTA_TYPE, DEFAULT_DOTA_TYPE);
		initLoginInfo();
		initNetwork();
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int oldType = netType;
				initNetwork();
				// Losing the network, or moving to mobile data without leave to use it, stops
				// downloads and play.
				if (netType != oldType && !canLoad) {
					EventBus.getDefault().post(new StopLoadAndPlayEvent());
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		loadSkin();
		loadGameTypes();
		loadLaunchImage();
	}

	public VideoDBManager getDbManager() {
		return dbManager;
	}

	/* ---------- properties ---------- */

	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}

	/* ---------- login ---------- */

	public boolean isLogin() {
		return login;
	}

	/**
	 * The logged-in user's id, -1 when nobody is logged in.
	 */
	public int getLoginId() {
		return login ? loginUid : -1;
	}

	/**
	 * The logged-in user's token, "" when nobody is logged in.
	 */
	public String getLoginToken() {
		return login ? loginToken : "";
	}

	/**
	 * The logged-in user, or null.
	 */
	public User getLoggedInUser() {
		return user;
	}

	/**
	 * Logs the user in and keeps the user's details as "user.*" properties, so the login
	 * survives a restart. A null user changes nothing; a null password keeps the stored one.
	 */
	public void saveLoginInfo(User user) {
		if (user == null) {
			return;
		}
		this.user = user;
		login = true;
		loginUid = user.getUserId();
		loginToken = user.getToken();
		ispush = user.getIspush() == 1;
		Properties props = new Properties();
		props.setProperty("user.uid", String.valueOf(user.getUserId()));
		props.setProperty("user.token", nonNull(user.getToken()));
		props.setProperty("user.username", nonNull(user.getUserName()));
		props.setProperty("user.email", nonNull(user.getEmail()));
		props.setProperty("user.mobile", nonNull(user.getMobile()));
		props.setProperty("user.portrait", nonNull(user.getPortrait()));
		props.setProperty("user.gold", String.valueOf(user.getGold()));
		props.setProperty("user.jggold", user.getJggold() == null ? "0" : user.getJggold().toPlainString());
		props.setProperty("user.vip", String.valueOf(user.getVip()));
		props.setProperty("user.type", String.valueOf(user.getType()));
		props.setProperty("user.isBindMobile", String.valueOf(user.isBindMobile()));
		props.setProperty("ispush", String.valueOf(user.getIspush()));
		if (user.getPassword() != null) {
			props.setProperty("user.password", user.getPassword());
		}
		AppConfig.getAppConfig(this).set(props);
	}

	/**
	 * Logs out: forgets the user and the blog account and removes the stored "user.*"
	 * properties.
	 */
	public void Logout() {
		login = false;
		loginUid = 0;
		loginToken = null;
		user = null;
		mBlogUser = null;
		AppConfig.getAppConfig(this).remove("user.uid", "user.token", "user.username", "user.email", "user.mobile",
				"user.portrait", "user.gold", "user.jggold", "user.vip", "user.type", "user.isBindMobile",
				"user.password");
	}

	/**
	 * Restores a stored login, rebuilding the user from the stored properties.
	 */
	private void initLoginInfo() {
		int uid = StringUtils.toInt(getProperty("user.uid"), -1);
		String token = getProperty("user.token");
		if (uid > 0 && !StringUtils.isEmpty(token)) {
			User stored = new User();
			stored.setUserId(uid);
			stored.setToken(token);
			stored.setUserName(getProperty("user.username"));
			stored.setEmail(getProperty("user.email"));
			stored.setMobile(getProperty("user.mobile"));
			stored.setPortrait(getProperty("user.portrait"));
			stored.setGold(StringUtils.toInt(getProperty("user.gold"), 0));
			String jggold = getProperty("user.jggold");
			stored.setJggold(StringUtils.isEmpty(jggold) ? BigDecimal.ZERO : new BigDecimal(jggold));
			stored.setVip(StringUtils.toInt(getProperty("user.vip"), 0));
			stored.setType(StringUtils.toInt(getProperty("user.type"), 0));
			stored.setBindMobile(StringUtils.toBoolean(getProperty("user.isBindMobile"), false));
			stored.setPassword(getProperty("user.password"));
			user = stored;
			login = true;
			loginUid = uid;
			loginToken = token;
		}
		ispush = StringUtils.toInt(getProperty("ispush"), 0) == 1;
	}

	public BlogUser getmBlogUser() {
		return mBlogUser;
	}

	public boolean isBlogLogin() {
		return mBlogUser != null;
	}

	public void saveBlogInfo(BlogUser blogUser) {
		mBlogUser = blogUser;
	}

	public boolean isIspush() {
		return ispush;
	}

	public void setIspush(boolean ispush) {
		this.ispush = ispush;
	}

	/* ---------- the user's daily counters ---------- */

	public boolean isVip() {
		return user != null && user.getVip() > 0;
	}

	/**
	 * Whether the user has checked in today.
	 */
	public boolean isCheckin() {
		return user != null && user.getCheckin() == 1;
	}

	public void checkIn() {
		if (user != null) {
			user.setCheckin(1);
		}
	}

	/**
	 * Lottery draws made today.
	 */
	public int getLotteryNum() {
		return user == null ? 0 : user.getLottery();
	}

	public void addLotteryNum() {
		if (user != null) {
			user.setLottery(user.getLottery() + 1);
		}
	}

	/**
	 * Each draw makes the next one cost 30 gold more.
	 */
	public void addLotteryNextGold() {
		lotteryNextGold += 30;
	}

	/* ---------- network ---------- */

	private void initNetwork() {
		netType = NETTYPE_NONE;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			netType = info.getType() == ConnectivityManager.TYPE_WIFI ? NETTYPE_WIFI : NETTYPE_MOBILE;
		}
		canLoad = netType == NETTYPE_WIFI || (netType == NETTYPE_MOBILE
				&& getSharedPreferences(AppConfig.SETTING, MODE_PRIVATE).getBoolean(SETTING_MOBILE_LOAD, false));
	}

	/**
	 * NETTYPE_NONE, NETTYPE_WIFI or NETTYPE_MOBILE.
	 */
	public int getNetType() {
		return netType;
	}

	public boolean isNetworkConnected() {
		return netType != NETTYPE_NONE;
	}

	/**
	 * Whether videos may be downloaded and played now: on Wi-Fi, or on mobile data when the user
	 * allowed it.
	 */
	public boolean isCanLoad() {
		return canLoad;
	}

	public void setCanLoad(boolean canLoad) {
		this.canLoad = canLoad;
	}

	/* ---------- paths and cache ---------- */

	/**
	 * The folder downloads are saved to, ending with a separator.
	 */
	public String getSaveVideoPath() {
		String path = getProperty("saveVideoPath");
		return StringUtils.isEmpty(path) ? AppConfig.DEFAULT_VIDEO_SAVE_PATH : path;
	}

	public void setSaveVideoPath(String path) {
		setProperty("saveVideoPath", path);
	}

	public String getSaveImagePath() {
		return AppConfig.DEFAULT_IMAGE_SAVE_PATH;
	}

	public String getSaveCachePath() {
		return AppConfig.DEFAULT_CACHE_SAVE_PATH;
	}

	/**
	 * The picture shared with share texts: the app icon, written once to the share folder.
	 */
	public String getSharePath() {
		File file = new File(AppConfig.DEFAULT_IMAGE_SHARE_PATH, "share.png");
		if (!file.exists()) {
			FileOutputStream out = null;
			try {
				file.getParentFile().mkdirs();
				out = new FileOutputStream(file);
				BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)
						.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * Where the app's web pages are, ending with a separator.
	 */
	public static String getAssetsPath() {
		return "file:///android_asset/";
	}

	/**
	 * The file name of a multi-part video's part list.
	 */
	public String getMultiPartDescFileName() {
		return AppConfig.MULTI_VIDEO_DESC_FILE;
	}

	/**
	 * Bytes of cached images and data (downloaded videos not included).
	 */
	public long getCacheSize() {
		return FileUtils.getDirSize(getCacheDir()) + FileUtils.getDirSize(new File(getSaveImagePath()))
				+ FileUtils.getDirSize(new File(getSaveCachePath()));
	}

	/**
	 * Deletes the cached images and data; true when none is left.
	 */
	public boolean cleanCache() {
		mMemoryCache.evictAll();
		for (File dir : getCacheDir().listFiles()) {
			FileUtils.delFolder(dir.getAbsolutePath());
		}
		FileUtils.delFolder(getSaveImagePath());
		FileUtils.delFolder(getSaveCachePath());
		return getCacheSize() == 0;
	}

	public LruCache<String, Bitmap> getmMemoryCache() {
		return mMemoryCache;
	}

	/**
	 * Deletes a download's files.
	 */
	public void deleteVideoLoad(VideoLoad videoLoad) {
		if (videoLoad.getFileUrl() != null) {
			FileUtils.delFolder(videoLoad.getFileUrl());
		}
	}

	/* ---------- game types ---------- */

	/**
	 * The game (DOTA 1, DOTA2 2, LOL 3, Hearthstone 4, Heroes of the Storm 6) whose videos the
	 * user follows.
	 */
	public int getDotaType() {
		return dotaType;
	}

	public void setDotaType(int dotaType) {
		this.dotaType = dotaType;
	}

	public void setGameTypeChanged(boolean gameTypeChanged) {
		this.gameTypeChanged = gameTypeChanged;
	}

	/**
	 * Loads the game types from the server on a worker thread, in the order and with the
	 * followed flags the user stored (new ones are stored as they come); the stored ones when the
	 * server can't be reached.
	 */
	private void loadGameTypes() {
		new Thread() {
			@Override
			public void run() {
				try {
					List<GameType> gameTypes = AppClientV2.getGameType(AppContext.this);
					if (gameTypes == null) {
						gameTypes = dbManager.queryAllGameTypes();
					} else {
						for (GameType gameType : gameTypes) {
							GameType stored = dbManager.queryGameTypeByGtype(gameType.getGtype());
							if (stored != null) {
								gameType.setIndex(stored.getIndex());
								gameType.setIsFav(stored.isFav());
							} else {
								dbManager.addGameType(gameType);
							}
						}
						Collections.sort(gameTypes, new Comparator<GameType>() {
							@Override
							public int compare(GameType a, GameType b) {
								return a.getIndex() - b.getIndex();
							}
						});
					}
					localGameTypes = gameTypes;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Saves the server's launch image on a worker thread, for App_Start to show on the next start.
	 */
	private void loadLaunchImage() {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = AppClientV2.getLaunchImgUrl(AppContext.this);
					if (!StringUtils.isEmpty(url)) {
						Bitmap image = HttpHelper.getImage(url, "utf-8");
						File file = new File(AppConfig.LAUNCH_IMAGE_SAVE_PATH);
						file.getParentFile().mkdirs();
						// Written aside and then renamed, so App_Start never reads a half-written image.
						File part = File.createTempFile("launcher", ".part", file.getParentFile());
						FileOutputStream out = new FileOutputStream(part);
						image.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
						part.renameTo(file);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The game types in the user's order.
	 */
	public List<GameType> getLocalGameTypes() {
		return localGameTypes;
	}

	/**
	 * "Recommend" followed by the game types, for the home page.
	 */
	public List<GameType> getHomeGameTypes() {
		List<GameType> gameTypes = new ArrayList<GameType>();
		gameTypes.add(GameType.createRecommend());
		gameTypes.addAll(localGameTypes);
		return gameTypes;
	}

	/**
	 * "My channel" followed by the game types, for the channel page.
	 */
	public List<GameType> getChannelGameTypes() {
		List<GameType> gameTypes = new ArrayList<GameType>();
		gameTypes.add(GameType.createChannel());
		gameTypes.addAll(localGameTypes);
		return gameTypes;
	}

	/* ---------- skins ---------- */

	public static Map<String, Bitmap> getSkinResource() {
		return skinResource;
	}

	public static Map<String, Integer> getColorResource() {
		return colorResource;
	}

	public void setSkinTypeChanged(boolean skinTypeChanged) {
		this.skinTypeChanged = skinTypeChanged;
	}

	/**
	 * Loads the skin the "skinType" property names: its downloaded zip (files/skins_rar/ID.zip)
	 * is unpacked into files/skins/ID once, or again after the skin type changed. Each PNG in it
	 * replaces the drawable of the same name, and colors.properties gives colours by name
	 * ("#RRGGBB"). Skin 0, the default, uses the app's own resources.
	 */
	public void loadSkin() {
		String type = getProperty("skinType");
		skinResource = null;
		colorResource = null;
		if (type != null && !"0".equals(type)) {
			File dir = new File(getFilesDir(), AppConfig.SKIN + File.separator + type);
			File zip = new File(getFilesDir(), AppConfig.SKIN_RAR + File.separator + type + ".zip");
			try {
				if ((skinTypeChanged || !dir.exists()) && zip.exists()) {
					FileUtils.delFolder(dir.getAbsolutePath());
					unzip(zip, dir);
				}
				Map<String, Bitmap> images = new HashMap<String, Bitmap>();
				Map<String, Integer> colors = new HashMap<String, Integer>();
				File[] files = dir.listFiles();
				if (files != null) {
					for (File file : files) {
						String name = file.getName();
						if (name.endsWith(".png")) {
							images.put(name.substring(0, name.length() - 4), ImageUtils.getBitmapByFile(file));
						} else if (name.equals(SKIN_COLORS_FILE)) {
							Properties props = new Properties();
							InputStream in = new FileInputStream(file);
							props.load(in);
							in.close();
							for (String key : props.stringPropertyNames()) {
								colors.put(key, Color.parseColor(props.getProperty(key).trim()));
							}
						}
					}
				}
				skinResource = images;
				colorResource = colors;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		skinTypeChanged = false;
		isSkinReLoad = true;
		EventBus.getDefault().post(new SkinLoadEvent(true));
	}

	private static void unzip(File zip, File dir) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			byte[] buffer = new byte[4096];
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				File file = new File(dir, entry.getName());
				if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}

	/* ---------- misc ---------- */

	public static void setTime(long time) {
		AppContext.time = time;
	}

	public void toast(String msg, int duration) {
		if (toast == null) {
			toast = Toast.makeText(this, msg, duration);
		} else {
			toast.setText(msg);
			toast.setDuration(duration);
		}
		toast.show();
	}

	public void toast(int resId, int duration) {
		toast(getString(resId), duration);
	}

	/**
	 * Loads an image url into the view; resId is the placeholder, or -1 for none.
	 */
	public void setImageView(int resId, String url, ImageView imageView) {
		if (resId > 0) {
			ImageUtils.setImage(this, imageView, url, resId);
		} else {
			ImageUtils.setImage(this, imageView, url);
		}
	}

	/**
	 * Loads an image url into the view, with no placeholder; true once the load is handed on.
	 */
	public boolean setImageView(String url, ImageView imageView) {
		setImageView(-1, url, imageView);
		return true;
	}

	public PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return new PackageInfo();
		}
	}

	/**
	 * Whether this version must be updated before use: the "forceUpdate" property set to true.
	 */
	public boolean forceUpdate() {
		return "true".equals(getProperty("forceUpdate"));
	}

	/**
	 * Whether the app runs on an emulator rather than a phone.
	 */
	public boolean isFakeDevice() {
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
				|| "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
