// Stand-in for ijkplayer's IjkMediaPlayer (a native decoder, no registry serves it): decodes nothing; a clip of fixed length goes through prepared, buffering, playing, position and completion on a main-thread clock.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
	/** Length of every clip, in milliseconds. */
	private static final long DURATION = 60000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mPath;
	private boolean mPrepared;
	private boolean mPlaying;
	/** The position while not playing; while playing, the uptime at which position 0 was. */
	private long mPosition;
	private long mStartedAt;
	private OnPreparedListener mOnPrepared;
	private OnCompletionListener mOnCompletion;
	private OnBufferingUpdateListener mOnBufferingUpdate;
	private OnErrorListener mOnError;

	private final Runnable mComplete = new Runnable() {
		@Override
		public void run() {
			mPlaying = false;
			mPosition = DURATION;
			if (mOnCompletion != null) {
				mOnCompletion.onCompletion(IjkMediaPlayer.this);
			}
		}
	};

	/** There are no native libraries to load or profile. */
	public static void loadLibrariesOnce(Object libLoader) {
	}

	public static void native_profileBegin(String libName) {
	}

	public static void native_profileEnd() {
	}

	@Override
	public void setDataSource(String path) throws IOException {
		mPath = path;
	}

	/** Without a data source the player reports an error instead of getting prepared. */
	@Override
	public void prepareAsync() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPath == null || mPath.isEmpty()) {
					if (mOnError != null) {
						mOnError.onError(IjkMediaPlayer.this, 1, 0);
					}
					return;
				}
				mPrepared = true;
				if (mOnPrepared != null) {
					mOnPrepared.onPrepared(IjkMediaPlayer.this);
				}
				if (mOnBufferingUpdate != null) {
					mOnBufferingUpdate.onBufferingUpdate(IjkMediaPlayer.this, 100);
				}
			}
		});
	}

	@Override
	public void start() {
		if (mPrepared && !mPlaying) {
			mPlaying = true;
			mStartedAt = SystemClock.uptimeMillis() - mPosition;
			mHandler.postDelayed(mComplete, DURATION - mPosition);
		}
	}

	@Override
	public void pause() {
		mPosition = getCurrentPosition();
		mPlaying = false;
		mHandler.removeCallbacks(mComplete);
	}

	@Override
	public void stop() {
		pause();
		mPrepared = false;
	}

	@Override
	public void release() {
		stop();
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean isPlaying() {
		return mPlaying;
	}

	@Override
	public void seekTo(long msec) {
		boolean playing = mPlaying;
		pause();
		mPosition = Math.max(0, Math.min(msec, DURATION));
		if (playing) {
			start();
		}
	}

	@Override
	public long getCurrentPosition() {
		return mPlaying ? Math.min(SystemClock.uptimeMillis() - mStartedAt, DURATION) : mPosition;
	}

	@Override
	public long getDuration() {
		return mPrepared ? DURATION : 0;
	}

	/** A wake lock belongs to a real decoder. */
	@Override
	public void setWakeMode(Context context, int mode) {
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPrepared = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletion = listener;
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdate = listener;
	}

	/** The stand-in player reports no info events. */
	@Override
	public void setOnInfoListener(OnInfoListener listener) {
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mOnError = listener;
	}
}
