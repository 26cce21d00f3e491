// Stand-in for the danmaku library's DanmakuView (no registry serves it): keeps the parsed and added items on its own clock and draws those due now, in rows, without their motion.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

	/** How long an item stays on screen, in milliseconds (scrolling ones times the speed factor). */
	private static final long DURATION = 3800;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Danmakus mItems = new Danmakus();
	private final DanmakuTimer mTimer = new DanmakuTimer();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DrawHandler.Callback mCallback;
	private boolean mPrepared;
	private boolean mStarted;
	private boolean mPaused;
	/** Uptime at which the danmaku clock read 0, and the uptime at which it was paused. */
	private long mBase;
	private long mPausedAt;

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCallback(DrawHandler.Callback callback) {
		mCallback = callback;
	}

	@Override
	public void prepare(BaseDanmakuParser parser) {
		// Parsing runs here on the calling thread, whereas the library prepares on its own drawing
		// thread.
		final float density = getResources().getDisplayMetrics().density;
		parser.setDisplayer(new IDisplayer() {
			@Override
			public float getDensity() {
				return density;
			}
		});
		synchronized (mItems) {
			mItems.addAll(parser.getDanmakus());
		}
		mPrepared = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.prepared();
				}
			}
		});
	}

	@Override
	public boolean isPrepared() {
		return mPrepared;
	}

	@Override
	public void start() {
		mStarted = true;
		mPaused = false;
		mBase = SystemClock.uptimeMillis();
		postInvalidate();
	}

	@Override
	public void pause() {
		if (mStarted && !mPaused) {
			mPausedAt = SystemClock.uptimeMillis();
			mPaused = true;
		}
	}

	@Override
	public void resume() {
		if (mPaused) {
			mBase += SystemClock.uptimeMillis() - mPausedAt;
			mPaused = false;
			postInvalidate();
		}
	}

	@Override
	public boolean isPaused() {
		return mPaused;
	}

	@Override
	public void seekTo(long ms) {
		mBase = (mPaused ? mPausedAt : SystemClock.uptimeMillis()) - ms;
		postInvalidate();
	}

	@Override
	public long getCurrentTime() {
		if (!mStarted) {
			return 0;
		}
		return (mPaused ? mPausedAt : SystemClock.uptimeMillis()) - mBase;
	}

	@Override
	public void addDanmaku(BaseDanmaku item) {
		synchronized (mItems) {
			mItems.add(item);
		}
		postInvalidate();
	}

	@Override
	public void show() {
		setVisibility(VISIBLE);
	}

	@Override
	public void hide() {
		setVisibility(INVISIBLE);
	}

	@Override
	public void release() {
		mPrepared = false;
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
		synchronized (mItems) {
			mItems.clear();
		}
	}

	/** Frame rates are a renderer's; nothing to show. */
	@Override
	public void showFPS(boolean show) {
	}

	/** Drawing caches are a renderer's; nothing to keep. */
	@Override
	public void enableDanmakuDrawingCache(boolean enable) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mStarted) {
			return;
		}
		mTimer.currMillisecond = getCurrentTime();
		if (mCallback != null) {
			mCallback.updateTimer(mTimer);
		}
		// The style, style values and duplicate-merging settings are never read here, so items
		// draw without stroke and duplicates all show, while the library's renderer applies each
		// of them.
		DanmakuGlobalConfig config = DanmakuGlobalConfig.DEFAULT;
		float top = 0;
		float bottom = getHeight();
		int shown = 0;
		synchronized (mItems) {
			for (BaseDanmaku item : mItems) {
				boolean fixed = item.getType() == BaseDanmaku.TYPE_FIX_TOP || item.getType() == BaseDanmaku.TYPE_FIX_BOTTOM;
				long duration = fixed ? DURATION : (long) (DURATION * config.scrollSpeedFactor);
				boolean visible = item.getType() == BaseDanmaku.TYPE_FIX_TOP ? config.ftVisible
						: item.getType() == BaseDanmaku.TYPE_FIX_BOTTOM ? config.fbVisible : config.r2lVisible;
				if (!visible || item.time > mTimer.currMillisecond || item.time + duration <= mTimer.currMillisecond
						|| (!config.colorWhiteList.isEmpty() && !config.colorWhiteList.contains(item.textColor))
						|| (config.maximumVisibleSize > 0 && shown >= config.maximumVisibleSize)) {
					continue;
				}
				shown++;
				mPaint.setTextSize(item.textSize * config.scaleTextSize);
				mPaint.setColor(item.textColor);
				mPaint.setAlpha((int) (255 * config.transparency));
				String text = String.valueOf(item.text);
				float x = fixed ? (getWidth() - mPaint.measureText(text)) / 2 : item.padding;
				float height = mPaint.getTextSize() + 2 * item.padding;
				if (item.getType() == BaseDanmaku.TYPE_FIX_BOTTOM) {
					canvas.drawText(text, x, bottom - item.padding, mPaint);
					bottom -= height;
				} else {
					top += height;
					canvas.drawText(text, x, top - item.padding, mPaint);
				}
			}
		}
		if (!mPaused) {
			// Redraws every 200 ms to move the clock on, whereas the library's draw thread renders
			// frames continuously.
			postInvalidateDelayed(200);
		}
	}
}
