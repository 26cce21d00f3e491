// Stand-in for the ijkplayer IMediaPlayer interface (a native player, no registry serves it).
package tv.danmaku.ijk.media.player;

import android.content.Context;

import java.io.IOException;

/**
 * Declares the ijkplayer player interface: playback control calls, position queries, and listener
 * callbacks for prepared, completion, buffering, info and error events.
 */
public interface IMediaPlayer {
	int MEDIA_INFO_VIDEO_RENDERING_START = 3;
	int MEDIA_INFO_BUFFERING_START = 701;
	int MEDIA_INFO_BUFFERING_END = 702;

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	void setDataSource(String path) throws IOException;

	void prepareAsync();

	void start();

	void pause();

	void stop();

	void release();

	boolean isPlaying();

	void seekTo(long msec);

	long getCurrentPosition();

	long getDuration();

	void setWakeMode(Context context, int mode);

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnCompletionListener(OnCompletionListener listener);

	void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	void setOnInfoListener(OnInfoListener listener);

	void setOnErrorListener(OnErrorListener listener);
}
