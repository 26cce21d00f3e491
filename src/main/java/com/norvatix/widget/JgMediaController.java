/*
 * Gets its player from JgVideoView.setMediaController and drives it through start, pause, seekTo
 * and the position getters. Two runnables on the view's queue do the timed work: mHide hides after
 * the timeout and mUpdate refreshes the progress every second while shown. show and hide remove
 * both first, so repeated calls never stack them.
 */
package com.norvatix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvatix.app.R;

import java.util.Locale;

/**
 * The controls over a JgVideoView. Its children show and hide together; shown, it keeps the
 * play/pause button (mediacontroller_play_pause), the seek bar (mediacontroller_seekbar) and
 * the times (mediacontroller_time_current, mediacontroller_time_total) in step with the player,
 * where the layout has them. Locked, the button and seek bar do nothing. With instant seeking
 * the player follows the seek bar while it is dragged, otherwise on release.
 */
public class JgMediaController extends FrameLayout {

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	private static final int DEFAULT_TIMEOUT = 3000;
	private static final int PROGRESS_MAX = 1000;
	private static final int UPDATE_INTERVAL = 1000;

	private JgVideoView mPlayer;
	/**
	 * Children start visible as inflated, so the first show() fires no onShown and the first
	 * hide() does hide them.
	 */
	private boolean mShowing = true;
	private boolean mLocked;
	private boolean mInstantSeeking;
	private OnShownListener mOnShown;
	private OnHiddenListener mOnHidden;
	private SeekBar mSeekBar;
	private TextView mCurrentTime;
	private TextView mTotalTime;

	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	/**
	 * Reposts itself only while shown; hide() removes it, which ends the loop.
	 */
	private final Runnable mUpdate = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (mShowing) {
				postDelayed(this, UPDATE_INTERVAL);
			}
		}
	};

	public JgMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View playPause = findViewById(R.id.mediacontroller_play_pause);
		if (playPause != null) {
			playPause.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPlayer != null && !mLocked) {
						if (mPlayer.isPlaying()) {
							mPlayer.pause();
						} else {
							mPlayer.start();
						}
						// Restarts the hide timeout after each tap.
						show();
					}
				}
			});
		}
		mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
		mTotalTime = (TextView) findViewById(R.id.mediacontroller_time_total);
		mSeekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		if (mSeekBar != null) {
			// Progress runs from 0 to PROGRESS_MAX, a fraction of the duration in thousandths.
			mSeekBar.setMax(PROGRESS_MAX);
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && mInstantSeeking) {
						seekToProgress(progress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// A timeout of 0 keeps the controls up for the whole drag; onStopTrackingTouch
					// restarts the normal timeout.
					show(0);
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (!mInstantSeeking) {
						seekToProgress(seekBar.getProgress());
					}
					show();
				}
			});
		}
	}

	void setMediaPlayer(JgVideoView player) {
		mPlayer = player;
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/**
	 * Shows the controls; a timeout of 0 or less keeps them until hide().
	 */
	public void show(int timeout) {
		removeCallbacks(mHide);
		if (!mShowing) {
			mShowing = true;
			setChildrenVisibility(VISIBLE);
			if (mOnShown != null) {
				mOnShown.onShown();
			}
		}
		// Removing before posting keeps a single update loop, however often show is called.
		removeCallbacks(mUpdate);
		post(mUpdate);
		// The pending hide was removed at the start, so a new show always replaces the old
		// timeout.
		if (timeout > 0) {
			postDelayed(mHide, timeout);
		}
	}

	public void hide() {
		removeCallbacks(mHide);
		removeCallbacks(mUpdate);
		if (mShowing) {
			mShowing = false;
			setChildrenVisibility(INVISIBLE);
			if (mOnHidden != null) {
				mOnHidden.onHidden();
			}
		}
	}

	public void setIsLocked(boolean locked) {
		mLocked = locked;
		if (mSeekBar != null) {
			mSeekBar.setEnabled(!locked);
		}
	}

	public void setInstantSeeking(boolean instantSeeking) {
		mInstantSeeking = instantSeeking;
	}

	public void setOnShownListener(OnShownListener listener) {
		mOnShown = listener;
	}

	public void setOnHiddenListener(OnHiddenListener listener) {
		mOnHidden = listener;
	}

	private void setChildrenVisibility(int visibility) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(visibility);
		}
	}

	private void seekToProgress(int progress) {
		// Duration is -1 before the player is prepared, so a seek then is dropped.
		if (mPlayer != null && mPlayer.getDuration() > 0) {
			// For example, duration 120000 ms and progress 250 seek to 30000 ms.
			mPlayer.seekTo(mPlayer.getDuration() * progress / PROGRESS_MAX);
		}
	}

	private void updateProgress() {
		if (mPlayer == null) {
			return;
		}
		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		if (mSeekBar != null && duration > 0) {
			// Position 30000 of 120000 ms sets progress 250; the bar is left alone while the
			// duration is unknown.
			mSeekBar.setProgress((int) (position * PROGRESS_MAX / duration));
		}
		if (mCurrentTime != null) {
			mCurrentTime.setText(formatTime(position));
		}
		if (mTotalTime != null) {
			// The -1 duration of an unprepared player shows as 00:00:00.
			mTotalTime.setText(formatTime(Math.max(0, duration)));
		}
	}

	private static String formatTime(long millis) {
		long seconds = millis / 1000;
		// Hours are not wrapped: 3725000 ms shows 01:02:05.
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
