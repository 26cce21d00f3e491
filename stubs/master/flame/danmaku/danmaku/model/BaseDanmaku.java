// Stand-in for the danmaku library's BaseDanmaku (no registry serves it): one danmaku item with its time, type, text and looks.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
	public static final int TYPE_SCROLL_RL = 1;
	public static final int TYPE_FIX_BOTTOM = 4;
	public static final int TYPE_FIX_TOP = 5;
	public static final int TYPE_SCROLL_LR = 6;

	private final int type;
	/** Time on the danmaku clock, in milliseconds. */
	public long time;
	public CharSequence text;
	public float textSize;
	public int textColor;
	public int textShadowColor;
	public int padding;
	public int priority;
	public boolean isLive;

	public BaseDanmaku(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
