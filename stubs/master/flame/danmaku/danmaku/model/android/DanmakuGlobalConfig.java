// Stand-in for the danmaku library's DanmakuGlobalConfig (no registry serves it): the settings that danmaku views show their items by.
package master.flame.danmaku.danmaku.model.android;

import java.util.Arrays;
import java.util.List;

import master.flame.danmaku.danmaku.model.IDisplayer;

public class DanmakuGlobalConfig {
	public static final int DANMAKU_STYLE_STROKEN = IDisplayer.DANMAKU_STYLE_STROKEN;
	/**
	 * Setters here only store values, which DanmakuView reads on every frame, while the library's
	 * config also tells registered listeners of each change.
	 */
	public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

	public boolean ftVisible = true;
	public boolean fbVisible = true;
	public boolean r2lVisible = true;
	/** Only items of these colours show; empty shows all. */
	public List<Integer> colorWhiteList = Arrays.asList();
	public float transparency = 1f;
	public float scaleTextSize = 1f;
	/** At most this many items show at once; 0 or less shows all. */
	public int maximumVisibleSize = -1;
	public float scrollSpeedFactor = 1f;
	public int danmakuStyle;
	public float[] danmakuStyleValues;
	public boolean duplicateMerging;

	public DanmakuGlobalConfig setFTDanmakuVisibility(boolean visible) {
		ftVisible = visible;
		return this;
	}

	public DanmakuGlobalConfig setFBDanmakuVisibility(boolean visible) {
		fbVisible = visible;
		return this;
	}

	public DanmakuGlobalConfig setR2LDanmakuVisibility(boolean visible) {
		r2lVisible = visible;
		return this;
	}

	public DanmakuGlobalConfig setColorValueWhiteList(Integer... colors) {
		colorWhiteList = colors == null ? Arrays.<Integer>asList() : Arrays.asList(colors);
		return this;
	}

	public DanmakuGlobalConfig setDanmakuTransparency(float alpha) {
		transparency = alpha;
		return this;
	}

	public DanmakuGlobalConfig setScaleTextSize(float scale) {
		scaleTextSize = scale;
		return this;
	}

	/**
	 * A size of -1 shows all items here, as 0 does, whereas the library treats -1 as an automatic
	 * limit.
	 */
	public DanmakuGlobalConfig setMaximumVisibleSizeInScreen(int size) {
		maximumVisibleSize = size;
		return this;
	}

	public DanmakuGlobalConfig setScrollSpeedFactor(float factor) {
		scrollSpeedFactor = factor;
		return this;
	}

	public DanmakuGlobalConfig setDanmakuStyle(int style, float... values) {
		danmakuStyle = style;
		danmakuStyleValues = values;
		return this;
	}

	public DanmakuGlobalConfig setDuplicateMergingEnabled(boolean enabled) {
		duplicateMerging = enabled;
		return this;
	}
}
