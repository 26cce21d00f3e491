package com.norvatix.app.listener;

import com.norvatix.app.bean.VideoLoad;

/**
 * Receives the VideoLoad whose image was clicked.
 */
public interface OnVideoImageClickListener {

    void onVideoImageClick(VideoLoad video);
}
