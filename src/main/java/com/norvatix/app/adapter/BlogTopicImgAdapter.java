/*
 * Turns a list of picture urls into list rows. getView wraps each url in a one-tag HTML string and
 * lets Html.fromHtml fetch the picture through JGHtmlImageGetter. Each row's click handler starts
 * the image viewer with the whole list and the tapped position. The inflater's context is used
 * both for the getter and for starting the activity.
 */
package com.norvatix.app.adapter;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.ui.ImageViewerActivity;
import com.welvivio.app.utils.JGHtmlImageGetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a topic, one a row, each drawn as an HTML image through JGHtmlImageGetter; a tap
 * opens them in ImageViewerActivity at that picture.
 */
public class BlogTopicImgAdapter extends BaseAdapter {
	private AppContext appContext;
	private LayoutInflater mLayoutInflater;
	private List<String> imgs;

	public BlogTopicImgAdapter(AppContext appContext, LayoutInflater mLayoutInflater, List<String> imgs) {
		this.appContext = appContext;
		this.mLayoutInflater = mLayoutInflater;
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view asks getItem and getView for no position.
		return imgs == null ? 0 : imgs.size();
	}

	@Override
	public String getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and the inflated layout is cast whole, so its root
		// view has to be a TextView.
		TextView img = (TextView) (convertView != null ? convertView
				: mLayoutInflater.inflate(R.layout.blog_topic_img, null));
		// the getter sizes pictures to the screen, so it is given the activity
		img.setText(Html.fromHtml("<img src=\"" + getItem(position) + "\"/>",
				new JGHtmlImageGetter(mLayoutInflater.getContext(), appContext, img), null));
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mLayoutInflater.getContext(), ImageViewerActivity.class);
				// The list is copied into an ArrayList because the Serializable overload of
				// putExtra needs a concrete serializable list. Every url is sent, not only the
				// tapped one, so the viewer can page between them.
				intent.putExtra(ImageViewerActivity.EXTRA_IMAGE_URLS, new ArrayList<String>(imgs));
				// The index travels as text, so position 2 is sent as "2".
				intent.putExtra(ImageViewerActivity.EXTRA_INDEX, String.valueOf(position));
				mLayoutInflater.getContext().startActivity(intent);
			}
		});
		return img;
	}
}
