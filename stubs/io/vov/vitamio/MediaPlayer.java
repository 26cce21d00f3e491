// Stand-in for the Vitamio player's MediaPlayer (a native decoder, no registry serves it): decodes nothing; a clip of fixed length goes through prepared, buffering, playing, position and completion on a main-thread clock.
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;
	/** Length of every clip, in milliseconds. */
	private static final long DURATION = 60000;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mPrepared;
	private boolean mPlaying;
	/** The position while not playing; while playing, the uptime at which position 0 was. */
	private long mPosition;
	private long mStartedAt;
	private OnPreparedListener mOnPrepared;
	private OnCompletionListener mOnCompletion;
	private OnSeekCompleteListener mOnSeekComplete;
	private OnBufferingUpdateListener mOnBufferingUpdate;

	private final Runnable mComplete = new Runnable() {
		@Override
		public void run() {
			mPlaying = false;
			mPosition = DURATION;
			if (mOnCompletion != null) {
				mOnCompletion.onCompletion(MediaPlayer.this);
			}
		}
	};

	public MediaPlayer(Context context) {
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPrepared = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletion = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekComplete = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdate = listener;
	}

	public void prepareAsync() {
		// Preparing opens nothing. It completes on the next main-loop pass and reports buffering
		// at 100 right away, whereas Vitamio prepares the data source off the main thread and
		// reports buffering as it goes.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPrepared = true;
				if (mOnPrepared != null) {
					mOnPrepared.onPrepared(MediaPlayer.this);
				}
				if (mOnBufferingUpdate != null) {
					mOnBufferingUpdate.onBufferingUpdate(MediaPlayer.this, 100);
				}
			}
		});
	}

	public boolean isPrepared() {
		return mPrepared;
	}

	public void start() {
		if (mPrepared && !mPlaying) {
			mPlaying = true;
			mStartedAt = SystemClock.uptimeMillis() - mPosition;
			mHandler.postDelayed(mComplete, DURATION - mPosition);
		}
	}

	public void pause() {
		mPosition = getCurrentPosition();
		mPlaying = false;
		mHandler.removeCallbacks(mComplete);
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void release() {
		mPlaying = false;
		mPrepared = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	public void seekTo(long msec) {
		boolean playing = mPlaying;
		pause();
		mPosition = Math.max(0, Math.min(msec, DURATION));
		if (playing) {
			start();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnSeekComplete != null) {
					mOnSeekComplete.onSeekComplete(MediaPlayer.this);
				}
			}
		});
	}

	public long getCurrentPosition() {
		return mPlaying ? Math.min(SystemClock.uptimeMillis() - mStartedAt, DURATION) : mPosition;
	}

	public long getDuration() {
		return mPrepared ? DURATION : 0;
	}

	/** Speed and wake lock belong to a real decoder; the clock runs at speed 1. */
	public void setPlaybackSpeed(float speed) {
	}

	public void setWakeMode(Context context, int mode) {
	}
}
