package com.selnedor.tv.adapter;

import android.content.Context;

/**
 * Video cells of the videos recommended beside the player.
 */
public class VideoPlayRecommendAdapter extends VideoGridViewAdapter {

    public VideoPlayRecommendAdapter(Context context) {
        super(context);
    }
}
