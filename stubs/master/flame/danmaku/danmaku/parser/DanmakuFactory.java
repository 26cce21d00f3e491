// Stand-in for the danmaku library's DanmakuFactory (no registry serves it): makes an item of a danmaku type.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

	/** Returns null for a type that is not scrolling or fixed at top or bottom. */
	public static BaseDanmaku createDanmaku(int type) {
		switch (type) {
		case BaseDanmaku.TYPE_SCROLL_RL:
		case BaseDanmaku.TYPE_SCROLL_LR:
		case BaseDanmaku.TYPE_FIX_TOP:
		case BaseDanmaku.TYPE_FIX_BOTTOM:
			return new BaseDanmaku(type);
		default:
			return null;
		}
	}
}
