/*
 * Binds a list of blog comment beans to reply-comment rows, one row per bean, showing the
 * nickname, the converted content and the publish time. Each row's child views are found once and
 * cached in an ItemViewComment holder stored as the view's tag, so recycled rows skip the lookups.
 * The list can be swapped through the setter, which only replaces the reference.
 */
package com.norvatix.app.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.BlogCommentBean;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.emoji.FaceConversionUtil;

import java.util.List;

public class BlogCommentAdapter extends JGBaseAdapter {
	
	private List<BlogCommentBean> mBlogCommentBeans;
	
	public List<BlogCommentBean> getmBlogCommentBeans() {
		return mBlogCommentBeans;
	}

	public void setmBlogCommentBeans(List<BlogCommentBean> mBlogCommentBeans) {
		this.mBlogCommentBeans = mBlogCommentBeans;
	}

	public BlogCommentAdapter(AppContext appContext,
			LayoutInflater mLayoutInflater, Handler mHandler,List<BlogCommentBean> blogCommentBeans) {
		super(appContext, mLayoutInflater, mHandler);
		this.mBlogCommentBeans = blogCommentBeans;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not asked for any position.
		return mBlogCommentBeans == null ? 0 : mBlogCommentBeans.size();
	}

	@Override
	public BlogCommentBean getItem(int position) {
		return mBlogCommentBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewComment mViewComment;
		// First use of a row inflates the layout and caches its three TextViews; a recycled row
		// reads the cached holder back from its tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.blog_reply_comment,
					null);
			mViewComment = new ItemViewComment();
			mViewComment.username = (TextView) convertView
					.findViewById(R.id.reply_item_comment_username);
			mViewComment.content = (TextView) convertView
					.findViewById(R.id.reply_item_comment_content);
			mViewComment.publishTime = (TextView) convertView
					.findViewById(R.id.reply_item_comment_pubtime);
			convertView.setTag(mViewComment);
		} else {
			mViewComment = (ItemViewComment) convertView.getTag();
		}
		
		BlogCommentBean blogCommentBean = getItem(position);
		
		// The nickname gets a trailing colon, e.g. nick "tom" shows as "tom:".
		mViewComment.username.setText(blogCommentBean.getNick() + ":");
		mViewComment.content.setText(FaceConversionUtil.getInstace()
                .getExpressionString(appContext, blogCommentBean.getContent()));
		mViewComment.publishTime.setText(blogCommentBean.getPubtime());
		
		return convertView;
	}

	class ItemViewComment {
		TextView username;
		TextView content;
		TextView publishTime;

	}
}
