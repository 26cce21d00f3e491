/*
 * Wraps one IjkMediaPlayer at a time; setVideoPath makes a new one whose callbacks forward to the
 * listener fields set on this view. mPrepared gates every call into the player, and
 * mStartWhenPrepared and mSeekWhenPrepared hold requests made before then. suspend and resume
 * reopen the same path at the saved position. Touches run a small state machine in mGesture that
 * fixes the gesture kind once per drag.
 */
package com.norvatix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The video player view: plays a path through an IjkMediaPlayer and tells a LifeCycleListener
 * when playback starts, pauses, seeks and stops. Start and seek asked before the player is
 * prepared take effect once it is. Unless locked, gestures set the player: a vertical drag on
 * the right half changes the volume and on the left half the brightness (in percent of the
 * view's height), a horizontal drag seeks (faster near the top of the view, slower near the
 * bottom) and a tap shows or hides the media controller.
 */
public class JgVideoView extends View {

	public interface OnSettingChangeListener {
		void changeVolume(int curVolume);

		void changeLight(int curLight);

		void changeProgress(boolean isForward, float speedFactor, long position, long duration);
	}

	public interface LifeCycleListener {
		void onStart(JgVideoView view, IMediaPlayer mp, long duration);

		void onPause(JgVideoView view, IMediaPlayer mp, long duration);

		void onSeekTo(JgVideoView view, IMediaPlayer mp, long duration);

		void onStop(JgVideoView view, IMediaPlayer mp, long duration);
	}

	private static final int GESTURE_NONE = 0;
	private static final int GESTURE_VERTICAL = 1;
	private static final int GESTURE_HORIZONTAL = 2;

	private IMediaPlayer mPlayer;
	private String mPath;
	/**
	 * False from setVideoPath or release until the player's onPrepared.
	 */
	private boolean mPrepared;
	private boolean mStartWhenPrepared;
	/**
	 * -1 means no pending seek.
	 */
	private long mSeekWhenPrepared = -1;
	private JgMediaController mController;
	private IMediaPlayer.OnPreparedListener mOnPrepared;
	private IMediaPlayer.OnCompletionListener mOnCompletion;
	private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdate;
	private IMediaPlayer.OnInfoListener mOnInfo;
	private IMediaPlayer.OnErrorListener mOnError;
	private LifeCycleListener mLifeCycle;
	private OnSettingChangeListener mOnSettingChange;
	private int mActualWidth;
	private int mActualHeight;
	private int mVideoLayout;
	private boolean mFullScreen;
	private boolean mHardwareDecoder;
	private boolean mLocked;

	private final int mTouchSlop;
	private int mGesture;
	private float mDownX, mDownY, mLastY;
	private long mSeekTarget;

	public JgVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Opens the path in a new player; playback starts on start().
	 */
	public void setVideoPath(String path) {
		// Drops the previous player and clears the prepared and pending-start flags; a pending
		// seek is kept.
		release();
		mPath = path;
		mPrepared = false;
		mPlayer = new IjkMediaPlayer();
		mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				mPrepared = true;
				if (mOnPrepared != null) {
					mOnPrepared.onPrepared(mp);
				}
				// The pending seek runs before the pending start, so playback begins at that
				// position; seekTo clears it.
				if (mSeekWhenPrepared >= 0) {
					seekTo(mSeekWhenPrepared);
				}
				if (mStartWhenPrepared) {
					start();
				}
			}
		});
		mPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				if (mOnCompletion != null) {
					mOnCompletion.onCompletion(mp);
				}
			}
		});
		mPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(IMediaPlayer mp, int percent) {
				if (mOnBufferingUpdate != null) {
					mOnBufferingUpdate.onBufferingUpdate(mp, percent);
				}
			}
		});
		mPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				return mOnInfo != null && mOnInfo.onInfo(mp, what, extra);
			}
		});
		mPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				return mOnError != null && mOnError.onError(mp, what, extra);
			}
		});
		try {
			mPlayer.setDataSource(path);
			// Preparation finishes later in onPrepared; a failing data source goes straight to the
			// error listener.
			mPlayer.prepareAsync();
		} catch (IOException e) {
			if (mOnError != null) {
				mOnError.onError(mPlayer, 1, 0);
			}
		}
	}

	public void start() {
		if (mPrepared) {
			mStartWhenPrepared = false;
			// onStart fires only when playback actually changes from stopped to playing.
			if (!mPlayer.isPlaying()) {
				mPlayer.start();
				if (mLifeCycle != null) {
					mLifeCycle.onStart(this, mPlayer, getDuration());
				}
			}
		} else {
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		// Pausing also cancels a start that was waiting for preparation.
		mStartWhenPrepared = false;
		if (mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
			if (mLifeCycle != null) {
				mLifeCycle.onPause(this, mPlayer, getDuration());
			}
		}
	}

	public void seekTo(long msec) {
		if (mPrepared) {
			mSeekWhenPrepared = -1;
			mPlayer.seekTo(msec);
			if (mLifeCycle != null) {
				mLifeCycle.onSeekTo(this, mPlayer, getDuration());
			}
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	/**
	 * Releases the player, keeping the path, e.g. while the screen is hidden.
	 */
	public void suspend() {
		if (mPrepared) {
			// The position becomes the pending seek for resume; if the player was unprepared, any
			// earlier pending seek stays.
			mSeekWhenPrepared = mPlayer.getCurrentPosition();
		}
		release();
	}

	/**
	 * Opens the path again after suspend and plays it.
	 */
	public void resume() {
		if (mPlayer == null && mPath != null) {
			// The pending seek is saved and restored around setVideoPath, and start() is only
			// remembered because the new player is not prepared yet.
			long seek = mSeekWhenPrepared;
			setVideoPath(mPath);
			mSeekWhenPrepared = seek;
			start();
		}
	}

	/**
	 * Stops playback and releases the player.
	 */
	public void stopPlayback() {
		// onStop fires only while a player exists, before it is released.
		if (mPlayer != null && mLifeCycle != null) {
			mLifeCycle.onStop(this, mPlayer, getDuration());
		}
		release();
	}

	/**
	 * Stops playback for good: the path is forgotten, so resume does nothing.
	 */
	public void stopPlayer() {
		stopPlayback();
		mPath = null;
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mStartWhenPrepared = false;
	}

	public boolean isPlaying() {
		// mPrepared is true only while a player exists, so it guards the call.
		return mPrepared && mPlayer.isPlaying();
	}

	public long getCurrentPosition() {
		return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
	}

	/**
	 * The length in milliseconds, -1 until the player is prepared.
	 */
	public long getDuration() {
		return mPrepared ? mPlayer.getDuration() : -1;
	}

	public void setMediaController(JgMediaController controller) {
		mController = controller;
		// Hands this view to the controller, which then reads positions and starts, pauses and
		// seeks through it.
		controller.setMediaPlayer(this);
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
		mOnPrepared = listener;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
		mOnCompletion = listener;
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
		mOnBufferingUpdate = listener;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
		mOnInfo = listener;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
		mOnError = listener;
	}

	public void setLifeCycleListener(LifeCycleListener listener) {
		mLifeCycle = listener;
	}

	public void setOnSettingChangeListener(OnSettingChangeListener listener) {
		mOnSettingChange = listener;
	}

	/** The screen size the video is laid out for in full screen. */
	public void setActualWidth(int width) {
		mActualWidth = width;
	}

	public void setActualHeight(int height) {
		mActualHeight = height;
	}

	public void setVideoLayout(int layout) {
		mVideoLayout = layout;
		requestLayout();
	}

	public void setIsFullScreen(boolean fullScreen) {
		mFullScreen = fullScreen;
	}

	public void setIsHardwareDecoder(boolean hardwareDecoder) {
		mHardwareDecoder = hardwareDecoder;
	}

	public void setIsLocked(boolean locked) {
		mLocked = locked;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mLastY = y;
			mGesture = GESTURE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// While locked or without a listener a drag stays GESTURE_NONE, so lifting the finger
			// still toggles the controller.
			if (mLocked || mOnSettingChange == null) {
				break;
			}
			if (mGesture == GESTURE_NONE) {
				// The kind is chosen once per drag: vertical when past the slop and steeper than
				// horizontal, and horizontal only once the player is prepared.
				if (Math.abs(y - mDownY) > mTouchSlop && Math.abs(y - mDownY) > Math.abs(x - mDownX)) {
					mGesture = GESTURE_VERTICAL;
				} else if (Math.abs(x - mDownX) > mTouchSlop && mPrepared) {
					mGesture = GESTURE_HORIZONTAL;
				}
			}
			if (mGesture == GESTURE_VERTICAL) {
				// Upward moves are positive: on a view 800 px high, moving up 80 px gives 10.
				// mLastY moves only when a whole percent is reported, so small moves add up.
				int percent = (int) ((mLastY - y) * 100 / Math.max(1, getHeight()));
				if (percent != 0) {
					mLastY = y;
					// The side is taken from where the finger went down, not where it is now.
					if (mDownX > getWidth() / 2) {
						mOnSettingChange.changeVolume(percent);
					} else {
						mOnSettingChange.changeLight(percent);
					}
				}
			} else if (mGesture == GESTURE_HORIZONTAL) {
				// The top third doubles the seek speed and the bottom third halves it; the
				// thresholds use integer division of the height.
				float speedFactor = y < getHeight() / 3 ? 2.0f : y > getHeight() * 2 / 3 ? 0.5f : 1f;
				long duration = getDuration();
				// A drag across the full width moves 60 s times the factor: 250 px right on a 1000
				// px view in the middle third gives +15000 ms. The offset is measured from the
				// current position on each move and clamped to 0..duration.
				long offset = (long) ((x - mDownX) / Math.max(1, getWidth()) * 60000 * speedFactor);
				mSeekTarget = Math.max(0, Math.min(duration, getCurrentPosition() + offset));
				mOnSettingChange.changeProgress(x > mDownX, speedFactor, mSeekTarget, duration);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mGesture == GESTURE_HORIZONTAL) {
				// The seek happens only on release; during the drag the listener is only told the
				// target.
				seekTo(mSeekTarget);
			} else if (mGesture == GESTURE_NONE && mController != null) {
				if (mController.isShowing()) {
					mController.hide();
				} else {
					mController.show();
				}
			}
			break;
		default:
			break;
		}
		// Every event is consumed, so the view receives the moves and the release after
		// ACTION_DOWN.
		return true;
	}
}
