/*
 * Shows the comment images held in a CommentImg list, each row with the image bitmap and a delete
 * button. The adapter never edits imgs; a delete tap posts a DeleteImg message carrying that
 * CommentImg to the given handler.
 */
package com.norvatix.app.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvatix.app.R;
import com.norvatix.app.bean.CommentImg;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.JGConstant;

import java.util.List;

public class BlogCommentImgAdapter extends BaseAdapter {
	private AppContext appContext;
	private List<CommentImg> imgs;
	private LayoutInflater mLayoutInflater;
	private Handler mHandler;

	public BlogCommentImgAdapter(AppContext appContext,
			LayoutInflater mLayoutInflater, List<CommentImg> imgs,Handler mHandler) {
		this.appContext = appContext;
		this.imgs = imgs;
		this.mLayoutInflater = mLayoutInflater;
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since there is no null guard here.
		return imgs.size();
	}

	@Override
	public CommentImg getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is built on every call, but on a recycled row it is discarded and replaced
		// by the holder from the tag.
		ItemView itemView = new ItemView();
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.blog_comment_img, null);
			itemView.img = (ImageView) convertView.findViewById(R.id.img);
			itemView.delete =  (ImageView) convertView
					.findViewById(R.id.img_delete);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		itemView.img.setImageBitmap(getItem(position).getBitmap());
		
		// Rebound on each bind so a recycled button uses this row's position; getItem runs at
		// click time, so it returns whatever is at that index then.
		itemView.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DeleteImg: delete this comment image
				Message msg = mHandler.obtainMessage(JGConstant.DeleteImg,getItem(position));
				mHandler.sendMessage(msg);
			}
		});

		return convertView;
	}

	class ItemView {
		ImageView img;
		ImageView delete;
	}
}
