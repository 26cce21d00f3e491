/*
 * Drives one IjkMediaPlayer at a time. setVideoPath releases any earlier player, builds a new one,
 * hands it the stored listeners and prepares it asynchronously. mPrepared and mStartWhenPrepared
 * let start() and pause() be called before preparation ends; onPrepared then applies the last
 * wish. onTouchEvent sorts gestures: a move past TOUCH_SLOP becomes a drag that reports light or
 * volume changes while vertical, a release after a mostly sideways drag seeks, and a release
 * without a drag toggles the MediaController. Each start, pause, seek and stop is passed on to the
 * life cycle listener.
 */
package com.selnedor.tv.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one path through an ijkplayer, starting once prepared unless paused before. Drags turn into
 * setting changes: sideways seeks, up and down on the left half changes the light and on the right
 * half the volume. A tap shows or hides the controller; while locked only the tap is taken.
 */
public class VideoView extends View {

	/**
	 * Times are in ms: the duration on start, the target on seek and the current position on stop
	 * and pause.
	 */
	public interface LifeCycleListener {
		void onStart(VideoView view, IMediaPlayer mp, long duration);

		void onStop(VideoView view, IMediaPlayer mp, long currentPosition);

		void onSeekTo(VideoView view, IMediaPlayer mp, long currentPosition);

		void onPause(VideoView view, IMediaPlayer mp, long currentPosition);
	}

	public interface OnSettingChangeListener {
		/** curVolume: change in percent of the full volume. */
		void changeVolume(int curVolume);

		/** curLight: change in hundredths of the full brightness. */
		void changeLight(int curLight);

		/**
		 * Gets the seek direction, a factor, the target position and the duration, the last two in
		 * ms.
		 */
		void changeProgress(boolean isForward, float factor, long currentTime, long duration);
	}

	/** A drag shorter than this (px) is a tap. */
	private static final int TOUCH_SLOP = 20;

	/**
	 * Null until setVideoPath and again after release(), so every use checks it first.
	 */
	private IMediaPlayer mPlayer;
	private boolean mPrepared;
	/**
	 * Set by setVideoPath and start() and cleared by pause(); onPrepared starts playback only when
	 * it is still set.
	 */
	private boolean mStartWhenPrepared;
	private MediaController mController;
	private LifeCycleListener mLifeCycle;
	private OnSettingChangeListener mOnSettingChange;
	/**
	 * These listeners are stored so that setVideoPath can hand them to each new player. The
	 * prepared one is called from the wrapper set up there, so it may be set before or after
	 * setVideoPath.
	 */
	private IMediaPlayer.OnPreparedListener mOnPrepared;
	private IMediaPlayer.OnCompletionListener mOnCompletion;
	private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdate;
	private IMediaPlayer.OnInfoListener mOnInfo;
	private IMediaPlayer.OnErrorListener mOnError;
	private int mActualWidth;
	private int mActualHeight;
	private int mVideoLayout;
	private boolean mIsFullScreen;
	private boolean mIsLocked;
	/**
	 * mDownX and mDownY hold where the gesture began; mLastY holds where the last light or volume
	 * change was reported.
	 */
	private float mDownX, mDownY, mLastY;
	private boolean mDragging;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	public void setVideoPath(String path) {
		// Releasing first keeps a single player alive and clears the prepared flag of the old one.
		release();
		mStartWhenPrepared = true;
		mPlayer = new IjkMediaPlayer();
		mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				mPrepared = true;
				if (mOnPrepared != null) {
					mOnPrepared.onPrepared(mp);
				}
				if (mStartWhenPrepared) {
					start();
				}
			}
		});
		mPlayer.setOnCompletionListener(mOnCompletion);
		mPlayer.setOnBufferingUpdateListener(mOnBufferingUpdate);
		mPlayer.setOnInfoListener(mOnInfo);
		mPlayer.setOnErrorListener(mOnError);
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepareAsync();
		} catch (IOException e) {
			// A data source that fails is reported to the error listener, if any, along with the
			// new player, which stays set until the next release.
			if (mOnError != null) {
				mOnError.onError(mPlayer, 1, 0);
			}
		}
	}

	public void start() {
		// Recorded before the check, so a start() that comes before preparation takes effect in
		// onPrepared.
		mStartWhenPrepared = true;
		// The isPlaying check keeps onStart from firing twice for one playback.
		if (mPlayer != null && mPrepared && !mPlayer.isPlaying()) {
			mPlayer.start();
			if (mLifeCycle != null) {
				mLifeCycle.onStart(this, mPlayer, mPlayer.getDuration());
			}
		}
	}

	public void pause() {
		mStartWhenPrepared = false;
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			if (mLifeCycle != null) {
				mLifeCycle.onPause(this, mPlayer, mPlayer.getCurrentPosition());
			}
		}
	}

	public void seekTo(long msec) {
		if (mPlayer != null) {
			mPlayer.seekTo(msec);
			if (mLifeCycle != null) {
				mLifeCycle.onSeekTo(this, mPlayer, msec);
			}
		}
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	/** -1 while nothing is prepared. */
	public long getCurrentPosition() {
		return mPlayer != null && mPrepared ? mPlayer.getCurrentPosition() : -1;
	}

	/** -1 while nothing is prepared. */
	public long getDuration() {
		return mPlayer != null && mPrepared ? mPlayer.getDuration() : -1;
	}

	/** Stops the playback, telling the life cycle listener where it stopped. */
	public void stopPlayback() {
		// The position is read before release(), which nulls the player and makes
		// getCurrentPosition return -1.
		if (mPlayer != null && mLifeCycle != null) {
			mLifeCycle.onStop(this, mPlayer, getCurrentPosition());
		}
		release();
	}

	public void stopPlayer() {
		stopPlayback();
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
	}

	public void setMediaController(MediaController controller) {
		mController = controller;
		// The controller must not be null; linking it here lets its button and seek bar drive this
		// view.
		controller.setVideoView(this);
	}

	public void setLifeCycleListener(LifeCycleListener listener) {
		mLifeCycle = listener;
	}

	public void setOnSettingChangeListener(OnSettingChangeListener listener) {
		mOnSettingChange = listener;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
		mOnPrepared = listener;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
		mOnCompletion = listener;
		// A player that already exists gets the new listener at once; a later setVideoPath passes
		// on the stored one.
		if (mPlayer != null) {
			mPlayer.setOnCompletionListener(listener);
		}
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
		mOnBufferingUpdate = listener;
		if (mPlayer != null) {
			mPlayer.setOnBufferingUpdateListener(listener);
		}
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
		mOnInfo = listener;
		if (mPlayer != null) {
			mPlayer.setOnInfoListener(listener);
		}
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
		mOnError = listener;
		if (mPlayer != null) {
			mPlayer.setOnErrorListener(listener);
		}
	}

	/** The screen size the drags are measured against. */
	public void setActualWidth(int width) {
		mActualWidth = width;
	}

	public void setActualHeight(int height) {
		mActualHeight = height;
	}

	/** How the picture fits the view; kept for when there is a picture to lay out. */
	public void setVideoLayout(int layout) {
		mVideoLayout = layout;
		requestLayout();
	}

	public void setIsFullScreen(boolean isFullScreen) {
		mIsFullScreen = isFullScreen;
	}

	public void setIsLocked(boolean isLocked) {
		mIsLocked = isLocked;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = x;
				mDownY = y;
				mLastY = y;
				mDragging = false;
				// Returning true on down is what lets this view receive the move and up events of
				// the same gesture.
				return true;
			case MotionEvent.ACTION_MOVE:
				// Once past the slop, the gesture stays a drag even if the finger returns near the
				// start; while locked no drag begins, so the release counts as a tap.
				if (!mIsLocked && (mDragging || Math.hypot(x - mDownX, y - mDownY) > TOUCH_SLOP)) {
					mDragging = true;
					dragVertically(x, y);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!mDragging) {
					toggleController();
				} else if (!mIsLocked && Math.abs(x - mDownX) > Math.abs(y - mDownY)) {
					dragSideways(x - mDownX);
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	private void dragVertically(float x, float y) {
		// mActualHeight replaces the view height when it is set; the floor of 1 avoids dividing by
		// zero before layout.
		int height = mActualHeight > 0 ? mActualHeight : Math.max(getHeight(), 1);
		int width = mActualWidth > 0 ? mActualWidth : getWidth();
		// For example, a height of 1000 px and a 50 px move up gives +5. A move too small to
		// change the value returns before mLastY is updated, so small moves add up until they
		// count.
		int change = (int) ((mLastY - y) * 100 / height);
		// A drag that is more sideways than vertical from its start is left for the seek on
		// release.
		if (mOnSettingChange == null || change == 0 || Math.abs(x - mDownX) > Math.abs(y - mDownY)) {
			return;
		}
		mLastY = y;
		// The half is chosen by where the finger went down, not where it is now.
		if (mDownX < width / 2) {
			mOnSettingChange.changeLight(change);
		} else {
			mOnSettingChange.changeVolume(change);
		}
	}

	/** A drag across the whole width moves the position by a tenth of the duration. */
	private void dragSideways(float dx) {
		long duration = getDuration();
		if (duration <= 0) {
			return;
		}
		int width = mActualWidth > 0 ? mActualWidth : Math.max(getWidth(), 1);
		// For example, a width of 1000 px, a dx of 500 px and a duration of 600000 ms move the
		// position forward by 30000 ms; the target is kept between 0 and the duration.
		long target = Math.max(0, Math.min(duration, getCurrentPosition() + (long) (dx / width * duration / 10)));
		seekTo(target);
		if (mOnSettingChange != null) {
			// isForward is true for a rightward drag, and the factor passed is fixed at 1.
			mOnSettingChange.changeProgress(dx > 0, 1, target, duration);
		}
	}

	private void toggleController() {
		// Without a controller, a tap does nothing.
		if (mController != null) {
			if (mController.isShowing()) {
				mController.hide();
			} else {
				mController.show();
			}
		}
	}
}
