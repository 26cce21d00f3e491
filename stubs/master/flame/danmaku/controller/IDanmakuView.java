// Stand-in for the danmaku library's IDanmakuView (no registry serves it): what a danmaku view offers its screen.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
	void setCallback(DrawHandler.Callback callback);

	void prepare(BaseDanmakuParser parser);

	boolean isPrepared();

	void start();

	void pause();

	void resume();

	boolean isPaused();

	void seekTo(long ms);

	long getCurrentTime();

	void addDanmaku(BaseDanmaku item);

	void show();

	void hide();

	void release();

	void showFPS(boolean show);

	void enableDanmakuDrawingCache(boolean enable);
}
