/*
 * Keeps a player's controls in step with a VideoView, which links itself in through setVideoView.
 * While the controls are shown, mProgress refreshes the seek bar, times and play/pause icon every
 * second, and mHide hides them after a timeout that each show() call restarts. User input goes
 * back to the VideoView through seek() and the pause button. Both do nothing while locked or with
 * no VideoView.
 */
package com.selnedor.tv.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvatix.app.R;

/**
 * The player's controls laid out inside it: the play/pause button (ibPause), the seek bar
 * (seekbar) and the times (tvCurrentTime, tvTotalTime). Shown, it keeps them up to date with the
 * VideoView; while locked they do nothing.
 */
public class MediaController extends FrameLayout {

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	private static final int DEFAULT_TIMEOUT = 3000;

	private VideoView mVideoView;
	private OnShownListener mOnShown;
	private OnHiddenListener mOnHidden;
	private boolean mShowing;
	private boolean mInstantSeeking;
	private boolean mIsLocked;
	private ImageButton mPause;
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
	 * Reposts itself only while shown, and hide() also removes it, so the once-a-second refresh
	 * stops either way.
	 */
	private final Runnable mProgress = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (mShowing) {
				postDelayed(this, 1000);
			}
		}
	};

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mPause = (ImageButton) findViewById(R.id.ibPause);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mCurrentTime = (TextView) findViewById(R.id.tvCurrentTime);
		mTotalTime = (TextView) findViewById(R.id.tvTotalTime);
		if (mPause != null) {
			mPause.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mVideoView != null && !mIsLocked) {
						if (mVideoView.isPlaying()) {
							mVideoView.pause();
						} else {
							mVideoView.start();
						}
						updateProgress();
					}
				}
			});
		}
		if (mSeekBar != null) {
			// The bar works in thousandths of the duration, and seek() and updateProgress() both
			// scale by this same 1000.
			mSeekBar.setMax(1000);
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && mInstantSeeking) {
						seek(progress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Stops the hide timer and the refresh loop while the finger is down, so the
					// controls stay up and the refresh doesn't pull the bar back under the finger.
					removeCallbacks(mHide);
					removeCallbacks(mProgress);
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (!mInstantSeeking) {
						seek(seekBar.getProgress());
					}
					// show() posts the refresh loop only when the controls were hidden, so it is
					// restarted here; show() then restarts the hide timer.
					if (mShowing) {
						post(mProgress);
					}
					show();
				}
			});
		}
	}

	/**
	 * Package-private; VideoView.setMediaController calls it so both views know each other.
	 */
	void setVideoView(VideoView videoView) {
		mVideoView = videoView;
	}

	public void setOnShownListener(OnShownListener listener) {
		mOnShown = listener;
	}

	public void setOnHiddenListener(OnHiddenListener listener) {
		mOnHidden = listener;
	}

	/** With instant seeking the player follows the seek bar while it is dragged, else on release. */
	public void setInstantSeeking(boolean instantSeeking) {
		mInstantSeeking = instantSeeking;
	}

	public void setIsLocked(boolean isLocked) {
		mIsLocked = isLocked;
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/** Shows the controls; they hide again after timeout ms, or stay when it is not positive. */
	public void show(int timeout) {
		if (!mShowing) {
			mShowing = true;
			setVisibility(VISIBLE);
			post(mProgress);
			if (mOnShown != null) {
				mOnShown.onShown();
			}
		}
		// Any pending hide is dropped first, so every call restarts the countdown; a timeout of 0
		// or less keeps the controls up until hide().
		removeCallbacks(mHide);
		if (timeout > 0) {
			postDelayed(mHide, timeout);
		}
	}

	public void hide() {
		if (mShowing) {
			mShowing = false;
			removeCallbacks(mHide);
			removeCallbacks(mProgress);
			setVisibility(GONE);
			if (mOnHidden != null) {
				mOnHidden.onHidden();
			}
		}
	}

	private void seek(int progress) {
		// Before preparation the VideoView reports a duration of -1, so no seek happens then.
		if (mVideoView != null && !mIsLocked && mVideoView.getDuration() > 0) {
			// For example, a duration of 200000 ms and progress 250 seek to 50000 ms.
			mVideoView.seekTo(mVideoView.getDuration() * progress / 1000);
			updateProgress();
		}
	}

	private void updateProgress() {
		if (mVideoView == null) {
			return;
		}
		// The VideoView returns -1 before it is prepared; clamping to 0 shows 00:00 and skips the
		// bar update below.
		long position = Math.max(mVideoView.getCurrentPosition(), 0);
		long duration = Math.max(mVideoView.getDuration(), 0);
		if (mSeekBar != null && duration > 0) {
			// For example, 30000 ms of 120000 ms gives progress 250.
			mSeekBar.setProgress((int) (position * 1000 / duration));
		}
		if (mCurrentTime != null) {
			mCurrentTime.setText(format(position));
		}
		if (mTotalTime != null) {
			mTotalTime.setText(format(duration));
		}
		if (mPause != null) {
			mPause.setImageResource(mVideoView.isPlaying() ? R.drawable.icon_player_pause : R.drawable.icon_player_play);
		}
	}

	private static String format(long millis) {
		long seconds = millis / 1000;
		// Minutes are not wrapped into hours, so 3700000 ms shows as 61:40.
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
