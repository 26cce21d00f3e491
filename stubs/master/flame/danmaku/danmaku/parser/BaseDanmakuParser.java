// Stand-in for the danmaku library's BaseDanmakuParser (no registry serves it): turns a data source into danmaku items for the displayer a view gives it.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {
	protected IDataSource<?> mDataSource;
	protected IDisplayer mDisp;
	private Danmakus mDanmakus;

	public BaseDanmakuParser load(IDataSource<?> source) {
		mDataSource = source;
		return this;
	}

	public BaseDanmakuParser setDisplayer(IDisplayer displayer) {
		mDisp = displayer;
		return this;
	}

	public IDisplayer getDisplayer() {
		return mDisp;
	}

	/** Parses once, on first call. */
	public Danmakus getDanmakus() {
		if (mDanmakus == null) {
			mDanmakus = parse();
		}
		return mDanmakus;
	}

	protected abstract Danmakus parse();
}
