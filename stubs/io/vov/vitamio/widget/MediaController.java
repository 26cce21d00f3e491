// Stand-in for the Vitamio player's MediaController (no registry serves it): an overlay whose children show and hide; a tap toggles them, and vertical drags on its right or left half report volume or brightness changes in percent.
package io.vov.vitamio.widget;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Unlike the library's controller, which builds its own seek bar, play button and time display,
 * this stub adds no controls of its own and only shows or hides the children it is given.
 */
public class MediaController extends FrameLayout {

	private static final int DEFAULT_TIMEOUT = 3000;

	public interface MediaPlayerControl {
		long getCurrentPosition();

		long getDuration();
	}

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	public interface OnVolumeChangeListener {
		void volumeChanged(int curVolume, int maxVolume);
	}

	public interface OnLightChangeListener {
		void ligthChanged(int curVolume, int maxVolume);
	}

	public interface OnTouchUpListener {
		void onTouchUp();
	}

	private MediaPlayerControl mPlayer;
	private boolean mShowing = true;
	private boolean mLocked;
	private boolean mMoved;
	private int mScreenHeight;
	private float mDownX;
	private float mLastY;
	private OnShownListener mOnShown;
	private OnHiddenListener mOnHidden;
	private OnVolumeChangeListener mOnVolume;
	private OnLightChangeListener mOnLight;
	private OnTouchUpListener mOnTouchUp;
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The player is stored but never read here, while the library's controller polls its position
	 * and duration to drive the seek bar.
	 */
	void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
	}

	public MediaPlayerControl getMediaPlayer() {
		return mPlayer;
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/** Shows the controls; a timeout of 0 or less keeps them until hide(). */
	public void show(int timeout) {
		removeCallbacks(mHide);
		if (!mShowing) {
			mShowing = true;
			setChildrenVisibility(VISIBLE);
			if (mOnShown != null) {
				mOnShown.onShown();
			}
		}
		if (timeout > 0) {
			postDelayed(mHide, timeout);
		}
	}

	public void hide() {
		removeCallbacks(mHide);
		if (mShowing) {
			mShowing = false;
			setChildrenVisibility(INVISIBLE);
			if (mOnHidden != null) {
				mOnHidden.onHidden();
			}
		}
	}

	private void setChildrenVisibility(int visibility) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(visibility);
		}
	}

	public void setLocked(boolean locked) {
		mLocked = locked;
	}

	public void setScreenWidth(int width) {
	}

	public void setScreenHeight(int height) {
		mScreenHeight = height;
	}

	public void setOnShownListener(OnShownListener listener) {
		mOnShown = listener;
	}

	public void setOnHiddenListener(OnHiddenListener listener) {
		mOnHidden = listener;
	}

	public void setOnVolumeChangedListener(OnVolumeChangeListener listener) {
		mOnVolume = listener;
	}

	public void setOnLightChangedListener(OnLightChangeListener listener) {
		mOnLight = listener;
	}

	public void setOnTouchUpListener(OnTouchUpListener listener) {
		mOnTouchUp = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastY = ev.getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int percent = (int) ((mLastY - ev.getY()) * 100 / Math.max(1, mScreenHeight > 0 ? mScreenHeight : getHeight()));
			if (percent != 0 && !mLocked) {
				mMoved = true;
				mLastY = ev.getY();
				if (mDownX > getWidth() / 2) {
					AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
					if (mOnVolume != null) {
						mOnVolume.volumeChanged(percent, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
					}
				} else if (mOnLight != null) {
					mOnLight.ligthChanged(percent, 100);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				if (mShowing) {
					hide();
				} else {
					show();
				}
			}
			if (mOnTouchUp != null) {
				mOnTouchUp.onTouchUp();
			}
			break;
		}
		return true;
	}
}
