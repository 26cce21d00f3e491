/*
 * Lists every reply of a comment, not just the first two, using the blog_reply_comment layout. It
 * reuses the parent's context and reply list and overrides only the count and row building.
 */
package com.norvatix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.CommentReply;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.emoji.FaceConversionUtil;

import java.util.List;

public class CommentReplyMoreAdapter extends CommentReplyAdapter {

	public CommentReplyMoreAdapter(AppContext context, List<CommentReply> commentReplies) {
		super(context, commentReplies);
	}

	@Override
	public int getCount() {
		// No cap, unlike the parent: 5 replies give 5 rows.
		return commentReplies.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// Stores its own ViewHolder as the tag, because the parent's holder class is private and
		// not visible here.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.blog_reply_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.username = (TextView) convertView.findViewById(R.id.reply_item_comment_username);
			viewHolder.content = (TextView) convertView.findViewById(R.id.reply_item_comment_content);
			viewHolder.pubtime = (TextView) convertView.findViewById(R.id.reply_item_comment_pubtime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CommentReply commentReply = commentReplies.get(position);
		// Same row text as the parent: "nick：", converted content and publish time.
		viewHolder.username.setText(commentReply.getNick() + "：");
		viewHolder.content.setText(FaceConversionUtil.getInstace().getExpressionString(context, commentReply.getContent()));
		viewHolder.pubtime.setText(commentReply.getPubtime());

		return convertView;
	}

	private class ViewHolder {
		TextView username = null;
		TextView content = null;
		TextView pubtime = null;
	}
}
