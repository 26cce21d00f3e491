// Stand-in for the danmaku library's DanmakuTimer (no registry serves it): the danmaku clock in milliseconds.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
	public long currMillisecond;
}
