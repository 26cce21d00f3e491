// Stand-in for the Vitamio player's VideoView (a native renderer, no registry serves it): a black view driving the stand-in MediaPlayer; playback starts once prepared unless paused before, and the lifecycle listener hears start, pause, seek and stop.
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

/**
 * Unlike the library's VideoView, a SurfaceView that renders the decoded video, this stub is a
 * plain View that shows only its black background.
 */
public class VideoView extends View implements MediaController.MediaPlayerControl {

	public interface LifeCycleListener {
		void onStart(VideoView view, MediaPlayer mp, long currentPosition);

		void onSeekTo(VideoView view, MediaPlayer mp, long currentPosition);

		void onStop(VideoView view, MediaPlayer mp, long currentPosition);

		void onPause(VideoView view, MediaPlayer mp, long currentPosition);
	}

	private MediaPlayer mPlayer;
	private boolean mStartWhenPrepared;
	private int mVideoLayout;
	private MediaController mController;
	private LifeCycleListener mLifeCycle;
	private MediaPlayer.OnPreparedListener mOnPrepared;
	private MediaPlayer.OnCompletionListener mOnCompletion;
	private MediaPlayer.OnSeekCompleteListener mOnSeekComplete;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdate;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	/**
	 * The URI is ignored here, while the library opens it as the player's data source before
	 * preparing.
	 */
	public void setVideoURI(Uri uri) {
		open();
	}

	public void setVideoURI(String[] uris, String cacheDirectory) {
		open();
	}

	private void open() {
		stopPlayback();
		mStartWhenPrepared = true;
		mPlayer = new MediaPlayer(getContext());
		mPlayer.setOnCompletionListener(mOnCompletion);
		mPlayer.setOnSeekCompleteListener(mOnSeekComplete);
		mPlayer.setOnBufferingUpdateListener(mOnBufferingUpdate);
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mOnPrepared != null) {
					mOnPrepared.onPrepared(mp);
				}
				if (mStartWhenPrepared) {
					start();
				}
			}
		});
		mPlayer.prepareAsync();
	}

	public void start() {
		mStartWhenPrepared = true;
		if (mPlayer != null && mPlayer.isPrepared() && !mPlayer.isPlaying()) {
			mPlayer.start();
			if (mLifeCycle != null) {
				mLifeCycle.onStart(this, mPlayer, mPlayer.getCurrentPosition());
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
				mLifeCycle.onSeekTo(this, mPlayer, mPlayer.getCurrentPosition());
			}
		}
	}

	public void stopPlayback() {
		if (mPlayer != null) {
			if (mLifeCycle != null) {
				mLifeCycle.onStop(this, mPlayer, mPlayer.getCurrentPosition());
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	@Override
	public long getCurrentPosition() {
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}

	@Override
	public long getDuration() {
		return mPlayer != null ? mPlayer.getDuration() : -1;
	}

	public void setMediaController(MediaController controller) {
		mController = controller;
		mController.setMediaPlayer(this);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPrepared = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletion = listener;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		mOnSeekComplete = listener;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		mOnBufferingUpdate = listener;
	}

	public void setLifecycleListener(LifeCycleListener listener) {
		mLifeCycle = listener;
	}

	/** The stand-in player reports no info events and no errors. */
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
	}

	public int getmVideoLayout() {
		return mVideoLayout;
	}

	/**
	 * Only the layout is stored: aspectRatio is ignored and the view is never resized, while the
	 * library scales its surface to fit.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		mVideoLayout = layout;
	}

	/** Play mode, size, buffer, decoder, cache and lock settings belong to a real decoder and surface. */
	public void setMode(int mode) {
	}

	public void setActuralWidth(int width) {
	}

	public void setBufferSize(int bufferSize) {
	}

	public void setHardwareDecoder(boolean hardware) {
	}

	public void setCacheDirectory(String directory) {
	}

	public void setLocked(boolean locked) {
	}
}
