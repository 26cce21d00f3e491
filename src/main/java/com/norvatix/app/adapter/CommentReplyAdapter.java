/*
 * Shows a comment's replies as rows of nickname, converted content and publish time, but caps the
 * count at two so each comment row previews only its first replies. Rows are inflated once and
 * their TextViews are cached in a ViewHolder tag. The context and list fields are protected so
 * CommentReplyMoreAdapter can reuse them with its own layout and an uncapped count.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.CommentReply;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.emoji.FaceConversionUtil;

import java.util.List;

public class CommentReplyAdapter extends BaseAdapter {

	protected AppContext context = null;
	protected List<CommentReply> commentReplies = null;

	public CommentReplyAdapter(AppContext context, List<CommentReply> commentReplies) {
		this.context = context;
		this.commentReplies = commentReplies;
	}

	public List<CommentReply> getCommentReplies() {
		return commentReplies;
	}

	public void setCommentReplies(List<CommentReply> commentReplies) {
		this.commentReplies = commentReplies;
	}

	@Override
	public int getCount() {
		// Caps rows at two: 0 or 1 replies show all of them, 5 replies show 2. The list must be
		// non-null.
		return commentReplies.size() < 2 ? commentReplies.size() : 2;
	}

	@Override
	public Object getItem(int position) {
		return commentReplies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a null convertView is inflated; a reused view is expected to carry this class's
		// ViewHolder as its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.page_comment_reply_listitem1, null);
			holder = new ViewHolder();
			holder.username = (TextView) convertView.findViewById(R.id.comment_reply_listitem_username);
			holder.content = (TextView) convertView.findViewById(R.id.comment_reply_listitem_content);
			holder.pubtime = (TextView) convertView.findViewById(R.id.comment_reply_listitem_pubtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CommentReply commentReply = commentReplies.get(position);
		// A full-width colon follows the nickname, so nick "n1" shows "n1：".
		holder.username.setText(commentReply.getNick() + "：");
		// Content goes through the same FaceConversionUtil conversion as the main comment text.
		holder.content.setText(FaceConversionUtil.getInstace().getExpressionString(context, commentReply.getContent()));
		holder.pubtime.setText(commentReply.getPubtime());

		return convertView;
	}

	/** 控件缓存类 */
	private class ViewHolder {
		TextView username = null;
		TextView content = null;
		TextView pubtime = null;
	}
}
