package com.selnedor.tv.adapter;

import android.content.Context;

/**
 * Video cells of the latest videos.
 */
public class VideoNewAdapter extends VideoGridViewAdapter {

    public VideoNewAdapter(Context context) {
        super(context);
    }
}
