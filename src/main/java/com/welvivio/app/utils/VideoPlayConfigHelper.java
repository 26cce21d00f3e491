/*
 * Keeps video player and danmaku settings in the private "setting.cfg" preferences, with one
 * getter and setter per setting. Each value is cached in a static field that starts at -1. A
 * getter reads the preference once, using its DEFAULT_ constant when nothing is saved, and then
 * returns the cached value. Setters update the cache first and then commit synchronously, so later
 * getters return the new value without rereading the file.
 */
package com.welvivio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvatix.app.core.AppContext;
import com.selnedor.tv.utils.ResolutionUtils;

/**
 * 视频播放配置辅助类
 */
public class VideoPlayConfigHelper {

	/** 默认清晰度 */
	public static final int DEFAULT_RESOLUTION = ResolutionUtils.Resolution.SUPER.getKey();

	/** 默认全显 */
	public static final int DEFAULT_DANMAKU_POSITION = DanmakuUtils.getAllPositionValue();


	public static final float DEFAULT_DANMAKU_ALPHA = 1.0F;

	public static final float DEFAULT_DANMAKU_TEXT_SIZE = 0;

	/**
	 * Used by getDanmakuMaxNum when nothing has been saved.
	 */
	public static final int DEFAULT_DANMAKU_MAX_NUM = 5;

	public static final float DEFAULT_DANMAKU_SPEED = 0;

	public static final float DEFAULT_DANMAKU_SHADOW_STOKE_WIDTH = 0;

	/**
	 * Stored as an int; getDanmakuSwitch returns 1 until a value is saved.
	 */
	public static final int DEFAULT_DANMAKU_SWITCH = 1;
	
	/**
	 * Each key is always written and read with one type, int or float; reading a key with the
	 * other type makes SharedPreferences throw ClassCastException.
	 */
	private static final String CFG_SCREEN_MODE = "video_play_screen_mode";
	private static final String CFG_RESOLUTION = "video_play_resolution";
	private static final String CFG_DANMAKU_SWITCH = "video_play_danmaku_switch";
	private static final String CFG_DANMAKU_POSITION = "video_play_danmaku_position";
	private static final String CFG_DANMAKU_ALPHA = "video_play_danmaku_alpha";
	private static final String CFG_DANMAKU_TEXT_SIZE = "video_play_danmaku_text_size";
	private static final String CFG_DANMAKU_MAX_NUM = "video_play_danmaku_max_num";
	private static final String CFG_DANMAKU_SPEED = "video_play_danmaku_speed";
	private static final String CFG_DANMAKU_SHADOW_STOKE_WIDTH = "video_play_danmaku_shadow_stoke_width";

	// 缓存字段
	private static int resolution = -1;
	/**
	 * -1 means the value has not been loaded yet; a setting actually saved as -1 is therefore
	 * reread from preferences on every call and still returns -1.
	 */
	private static int screenMode = -1;
	private static int danmakuSwitch = -1;
	private static int danmakuPosition = -1;
	private static float danmakuAlpha = -1;
	private static float danmakuTextSize = -1;
	private static int danmakuMaxNum = -1;
	private static float danmakuSpeed = -1;
	private static float danmakuShadowStokeWidth = -1;

	/**
	 * With nothing saved, the first call caches and returns DEFAULT_RESOLUTION; later calls skip
	 * the file.
	 */
	public static int getResolution(AppContext appContext) {
		if (resolution == -1) {
			SharedPreferences sp = getSharedPreferences(appContext);
			resolution = sp.getInt(CFG_RESOLUTION, DEFAULT_RESOLUTION);
		}
		return resolution;
	}

	/**
	 * The cache is set before commit(), so the new value is visible at once; commit() blocks until
	 * the preference is written.
	 */
	public static void setResolution(AppContext appContext, int resolution) {
		VideoPlayConfigHelper.resolution = resolution;
		SharedPreferences sp = getSharedPreferences(appContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(CFG_RESOLUTION, resolution);
		editor.commit();
	}

	public static int getDanmakuSwitch(AppContext appContext) {
		if (danmakuSwitch == -1) {
			SharedPreferences sp = getSharedPreferences(appContext);
			danmakuSwitch = sp.getInt(CFG_DANMAKU_SWITCH, DEFAULT_DANMAKU_SWITCH);
		}
		return danmakuSwitch;
	}

	public static void setDanmakuSwitch(AppContext appContext, int danmakuSwitch) {
		VideoPlayConfigHelper.danmakuSwitch = danmakuSwitch;
		SharedPreferences sp = getSharedPreferences(appContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(CFG_DANMAKU_SWITCH, danmakuSwitch);
		editor.commit();
	}

	/**
	 * The default comes from DanmakuUtils.getAllPositionValue(), evaluated once when the class is
	 * initialized.
	 */
	public static int getDanmakuPosition(AppContext appContext) {
		if (danmakuPosition == -1) {
			SharedPreferences sp = getSharedPreferences(appContext);
			danmakuPosition = sp.getInt(CFG_DANMAKU_POSITION,
					DEFAULT_DANMAKU_POSITION);
		}
		return danmakuPosition;
	}

	public static void setDanmakuPosition(AppContext appContext,
			int danmakuPosition) {
		VideoPlayConfigHelper.danmakuPosition = danmakuPosition;
		SharedPreferences sp = getSharedPreferences(appContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(CFG_DANMAKU_POSITION, danmakuPosition);
		editor.commit();
	}

	/**
	 * -1 is exactly representable as a float, so the exact comparison reliably detects the initial
	 * value.
	 */
	public static float getDanmakuAlpha(AppContext appContext) {
		if (danmakuAlpha == -1) {
			SharedPreferences sp = getSharedPreferences(appContext);
			danmakuAlpha = sp.getFloat(CFG_DANMAKU_ALPHA,
					DEFAULT_DANMAKU_ALPHA);
		}
		return danmakuAlpha;
	}

	/**
	 * Writes the cached field, which equals alpha after the assignment above.
	 */
	public static void setDanmakuAlpha(AppContext appContext, float alpha) {
		VideoPlayConfigHelper.danmakuAlpha = alpha;
		SharedPreferences sp = getSharedPreferences(appContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat(CFG_DANMAKU_ALPHA, danmakuAlpha);
		editor.commit();
	}

	/**
	 * Falls back to DEFAULT_DANMAKU_TEXT_SIZE, which is 0, when unset.
	 */
	public static float getDanmakuTextSize(AppContext appContext) {
		if (danmakuTextSize == -1) {
			SharedPreferences sp = getSharedPreferences(appContext);
			danmakuTextSize = sp.getFloat(CFG_DANMAKU_TEXT_SIZE,
					DEFAULT_DANMAKU_TEXT_SIZE);
		}
		return danmakuTextSize;
	}

	public static void setDanmakuTextSize(AppContext appContext, float textSize) {
		VideoPlayConfigHelper.danmakuTextSize = textSize;
		SharedPreferences sp = getSharedPreferences(appContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat(CFG_DANMAKU_TEXT_SIZE, danmakuTextSize);
		editor.commit();
	}

	public static int getDanmakuMaxNum(AppContext appContext) {
		if (danmakuMaxNum == -1) {
			SharedPreferences sp = getSharedPreferences(appContext);
			danmakuMaxNum = sp.getInt(CFG_DANMAKU_MAX_NUM,
					DEFAULT_DANMAKU_MAX_NUM);
		}
		return danmakuMaxNum;
	}

	public static void setDanmakuMaxNum(AppContext appContext, int maxNum) {
		VideoPlayConfigHelper.danmakuMaxNum = maxNum;
		SharedPreferences sp = getSharedPreferences(appContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(CFG_DANMAKU_MAX_NUM, danmakuMaxNum);
		editor.commit();
	}

	/**
	 * Falls back to DEFAULT_DANMAKU_SPEED, which is 0, when unset.
	 */
	public static float getDanmakuSpeed(AppContext appContext) {
		if (danmakuSpeed == -1) {
			SharedPreferences sp = getSharedPreferences(appContext);
			danmakuSpeed = sp.getFloat(CFG_DANMAKU_SPEED,
					DEFAULT_DANMAKU_SPEED);
		}
		return danmakuSpeed;
	}

	public static void setDanmakuSpeed(AppContext appContext, float speed) {
		VideoPlayConfigHelper.danmakuSpeed = speed;
		SharedPreferences sp = getSharedPreferences(appContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat(CFG_DANMAKU_SPEED, danmakuSpeed);
		editor.commit();
	}

	/**
	 * Falls back to 0 when unset, through the same load-once cache.
	 */
	public static float getDanmakuShadowStokeWidth(AppContext appContext) {
		if (danmakuShadowStokeWidth == -1) {
			SharedPreferences sp = getSharedPreferences(appContext);
			danmakuShadowStokeWidth = sp.getFloat(CFG_DANMAKU_SHADOW_STOKE_WIDTH,
					DEFAULT_DANMAKU_SHADOW_STOKE_WIDTH);
		}
		return danmakuShadowStokeWidth;
	}

	public static void setDanmakuShadowStokeWidth(AppContext appContext, float stokeWidth) {
		VideoPlayConfigHelper.danmakuShadowStokeWidth = stokeWidth;
		SharedPreferences sp = getSharedPreferences(appContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat(CFG_DANMAKU_SHADOW_STOKE_WIDTH, danmakuShadowStokeWidth);
		editor.commit();
	}

	/**
	 * Every setting shares this file; YoumiUtils.isShown reads its flag from the same
	 * "setting.cfg".
	 */
	private static SharedPreferences getSharedPreferences(AppContext appContext) {
		return appContext.getSharedPreferences("setting.cfg", Context.MODE_PRIVATE);
	}
}
