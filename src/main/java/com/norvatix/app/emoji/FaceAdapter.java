/*
 * Shows a list of emojis as a grid of pictures, one ImageView for each emoji's drawable, and
 * reuses recycled views.
 */
package com.norvatix.app.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One page of the emoji grid: a picture for each emoji.
 */
public class FaceAdapter extends BaseAdapter {

	private final Context context;
	private final List<ChatEmoji> emojis;

	public FaceAdapter(Context context, List<ChatEmoji> emojis) {
		this.context = context;
		this.emojis = emojis;
	}

	@Override
	public int getCount() {
		return emojis.size();
	}

	@Override
	public Object getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Rows are 40 density-independent pixels tall, so at density 2.0 a row is 80 pixels.
			int size = (int) (context.getResources().getDisplayMetrics().density * 40);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		// This is set on every call, not only for new views, because a recycled view still shows
		// the emoji it had before.
		imageView.setImageResource(emojis.get(position).getId());
		return imageView;
	}
}
