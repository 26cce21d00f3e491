// Stand-in for the danmaku library's DrawHandler (no registry serves it): only its Callback, through which a danmaku view reports.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

	public interface Callback {
		void prepared();

		void updateTimer(DanmakuTimer timer);
	}
}
