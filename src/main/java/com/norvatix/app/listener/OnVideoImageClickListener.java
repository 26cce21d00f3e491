/*
 * Callback that passes on the video whose image was clicked.
 */
package com.norvatix.app.listener;

import com.norvatix.app.bean.Video;

public interface OnVideoImageClickListener {

    void onVideoImageClick(Video video);
}
