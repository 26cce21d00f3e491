/*
 * Binds one blog topic and its replies to a list: position 0 is the topic itself and every later
 * position is one reply. Both row kinds reuse views through holder objects kept in the view tag. A
 * type 0 topic shows emoji-converted text and an image list; any other type renders its content as
 * HTML in a WebView. Reply rows pass taps to the caller through the shared Handler (like and reply
 * messages) or start the comment screen through the Activity.
 */
package com.norvatix.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.BlogReplyBean;
import com.norvatix.app.bean.BlogTopicBean;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.JGConstant;
import com.norvatix.app.emoji.FaceConversionUtil;
import com.norvatix.app.ui.BlogCommentActivity;
import com.norvatix.widget.ListViewForScrollView;

public class BlogTopicAdapter extends BaseAdapter {

	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
	 * 1, which is 0 and 1 here.
	 */
	private static final int topic = 0;
	private static final int reply = 1;

	/**
	 * Holds the topic and its reply list; it is null until the setter is called, and getCount then
	 * reports no rows.
	 */
	private BlogTopicBean mBlogTopicBean;
	private AppContext appContext;
	private Handler mHandler;
	private LayoutInflater mLayoutInflater;
    private Activity mActivity;
	public BlogTopicBean getmBlogTopicBean() {
		return mBlogTopicBean;
	}

	/**
	 * Only swaps the reference, so the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setmBlogTopicBean(BlogTopicBean mBlogTopicBean) {
		this.mBlogTopicBean = mBlogTopicBean;
	}

	/**
	 * The Activity is used only to start the comment screen; the Handler receives the like and
	 * reply messages built in getView.
	 */
	public BlogTopicAdapter(Activity mActivity,AppContext appContext, LayoutInflater layoutInflater,
			Handler handler) {
		this.appContext = appContext;
		this.mHandler = handler;
		this.mLayoutInflater = layoutInflater;
        this.mActivity=mActivity;
	}

	@Override
	public int getCount() {

		// A null topic gives 0 rows, a topic with a null reply list gives 1, otherwise replies +
		// 1; for example 3 replies give 4 rows, positions 1 to 3.
		return mBlogTopicBean == null ? 0 : mBlogTopicBean
				.getBlogReplyBeans() == null ? 1 : mBlogTopicBean
				.getBlogReplyBeans().size() + 1;
	}

	@Override
	public BlogReplyBean getItem(int position) {
		// Position 0 is the topic, so it has no reply bean; reply n sits at position n + 1, hence
		// the index position - 1.
		if (position == 0)
			return null;
		else
			return mBlogTopicBean.getBlogReplyBeans().get(position - 1);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Any exception while binding is printed, and an empty TextView from the last line is
		// returned in place of the row.
		try {
			switch (getItemViewType(position)) {
			case topic:// 这是主贴

				ItemViewTopic itemViewTopic;
				// A recycled view is reused only when its tag is the matching holder; otherwise a
				// fresh layout is inflated and its child views are looked up once.
				if (convertView == null || !(convertView.getTag() instanceof ItemViewTopic)) {
					convertView = mLayoutInflater.inflate(
							R.layout.blog_topic_item_topic, null);
					itemViewTopic = new ItemViewTopic();
					itemViewTopic.portrait = (ImageView) convertView
							.findViewById(R.id.topic_item_topic_portrait);
					itemViewTopic.username = (TextView) convertView
							.findViewById(R.id.topic_item_topic_username);
					itemViewTopic.publishTime = (TextView) convertView
							.findViewById(R.id.topic_item_topic_pubtime);
					itemViewTopic.title = (TextView) convertView
							.findViewById(R.id.topic_item_topic_title);
					itemViewTopic.content = (TextView) convertView
							.findViewById(R.id.topic_item_topic_content);
					itemViewTopic.listView = (ListViewForScrollView) convertView
							.findViewById(R.id.topic_item_topic_imgs);
                    itemViewTopic.webView=(WebView)convertView.findViewById(R.id.topic_item_topic_webview);
					itemViewTopic.webViewLayout=(RelativeLayout)convertView.findViewById(R.id.topic_item_topic_wvrl);
					itemViewTopic.vip = (ImageView) convertView
							.findViewById(R.id.topic_item_topic_vip);
					convertView.setTag(itemViewTopic);
				} else {
					itemViewTopic = (ItemViewTopic) convertView.getTag();
				}
				
				// Both branches set the colour and the badge, so a recycled row never keeps the
				// VIP look of an earlier topic.
				if (mBlogTopicBean.getVip() == 1) {
					itemViewTopic.username.setTextColor(appContext.getResources()
							.getColor(R.color.red));
					itemViewTopic.vip.setVisibility(View.VISIBLE);
				} else {
					itemViewTopic.username.setTextColor(appContext.getResources()
							.getColor(R.color.drak_gray));
					itemViewTopic.vip.setVisibility(View.GONE);
				}

				appContext.setImageView(R.drawable.user_portrait,
						mBlogTopicBean.getPortrait(), itemViewTopic.portrait);
				itemViewTopic.username.setText(mBlogTopicBean.getNick());
				itemViewTopic.publishTime.setText(mBlogTopicBean.getPubtime());
				itemViewTopic.title.setText(mBlogTopicBean.getTitle());
				//根据type显示不同的内容

				if(mBlogTopicBean.getType()==0){//文本+多图

					itemViewTopic.content.setText(FaceConversionUtil.getInstace()
							.getExpressionString(appContext,
									mBlogTopicBean.getContent()));
					itemViewTopic.webViewLayout.setVisibility(View.GONE);
					// A new image adapter is built on each bind from the topic's image list.
					BlogTopicImgAdapter tmpAdapter = new BlogTopicImgAdapter(
							appContext, mLayoutInflater,
							mBlogTopicBean.getImgs());
					itemViewTopic.listView.setAdapter(tmpAdapter);
					itemViewTopic.content.setVisibility(View.VISIBLE);
					itemViewTopic.listView.setVisibility(View.VISIBLE);
				}else{
					//不再显示文本，以及图片列表
					itemViewTopic.content.setVisibility(View.GONE);
					itemViewTopic.listView.setVisibility(View.GONE);
					itemViewTopic.webViewLayout.setVisibility(View.VISIBLE);
					// Single-column layout with a wide viewport and overview mode makes the page
					// fit the WebView width.
					WebSettings webSettings=itemViewTopic.webView.getSettings();
					webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					webSettings.setUseWideViewPort(true);
					webSettings.setLoadWithOverviewMode(true);
					String data=mBlogTopicBean.getContent();
					// The raw content is wrapped in a full page whose viewport meta tag fixes the
					// scale to the device width and stops zooming.
					data="<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"></head><body><div style=\"width:100%;\">"+data+"</div></body></html>";
					// Every img tag gets a 100% width; for example <img src=a> becomes <img
					// style="width:100%;" src=a>; the wrapper itself holds no img tag, so only
					// tags from the content change.
					data=data.replace("<img","<img style=\"width:100%;\"");
					// No base URL is given, so the content is loaded as a self-contained string
					// with no page to resolve relative links against.
					itemViewTopic.webView.loadDataWithBaseURL(null,data,"text/html","UTF-8",null);
				}

				return convertView;
			case reply:// 这是回复评论
				ItemViewReply itemViewReply;
				if (convertView == null || !(convertView.getTag() instanceof ItemViewReply)) {
					convertView = mLayoutInflater.inflate(
							R.layout.blog_topic_item_reply, null);
					itemViewReply = new ItemViewReply();

					itemViewReply.portrait = (ImageView) convertView
							.findViewById(R.id.topic_item_reply_userimg);
					itemViewReply.username = (TextView) convertView
							.findViewById(R.id.topic_item_reply_username);
					itemViewReply.publishTime = (TextView) convertView
							.findViewById(R.id.topic_item_reply_date);
					itemViewReply.loft = (TextView) convertView
							.findViewById(R.id.topic_item_reply_loft);
					itemViewReply.content = (TextView) convertView
							.findViewById(R.id.topic_item_reply_content);
					itemViewReply.comment = (TextView) convertView
							.findViewById(R.id.topic_item_reply_comment);
					itemViewReply.like = (TextView) convertView
							.findViewById(R.id.topic_item_reply_agree);
					itemViewReply.listView = (ListViewForScrollView) convertView
							.findViewById(R.id.topic_item_reply_lv);
					itemViewReply.vip = (ImageView) convertView
							.findViewById(R.id.topic_item_reply_vip);

					convertView.setTag(itemViewReply);
				} else {
					itemViewReply = (ItemViewReply) convertView.getTag();
				}

				// For positions 1 and up this is the reply at index position - 1.
				final BlogReplyBean blogReplyBean = getItem(position);
				
				if (blogReplyBean.getVip() == 1) {
					itemViewReply.username.setTextColor(appContext.getResources()
							.getColor(R.color.red));
					itemViewReply.vip.setVisibility(View.VISIBLE);
				} else {
					itemViewReply.username.setTextColor(appContext.getResources()
							.getColor(R.color.drak_gray));
					itemViewReply.vip.setVisibility(View.GONE);
				}

				appContext.setImageView(R.drawable.user_portrait,
						blogReplyBean.getPortrait(), itemViewReply.portrait);
				itemViewReply.username.setText(blogReplyBean.getNick());
				itemViewReply.publishTime.setText(blogReplyBean.getPubtime());
				// The floor number gets the 楼 suffix, so 3 is shown as 3楼.
				itemViewReply.loft.setText(blogReplyBean.getLoft() + "楼");
				itemViewReply.content.setText(FaceConversionUtil.getInstace()
						.getExpressionString(appContext,
								blogReplyBean.getContent()));
				// The count is turned into a string before it is shown.
				itemViewReply.comment
						.setText(blogReplyBean.getComment() + "");
				itemViewReply.like.setText(blogReplyBean.getLike() + "");
				BlogCommentAdapter bCAdapter = new BlogCommentAdapter(
						appContext, mLayoutInflater, mHandler,
						blogReplyBean.getBlogCommentBeans());
				itemViewReply.listView.setAdapter(bCAdapter);
				// A final copy of the view for the anonymous listener, which cannot read the
				// holder field.
				final TextView like = itemViewReply.like;
				itemViewReply.like.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Shows the stored count plus one; the bean is not changed, so repeated
						// taps keep showing the same number.
						like.setText("" + (blogReplyBean.getLike()+1));
						// The message carries the reply id in arg1 and -1 in arg2, under the
						// JGReplyLike code.
						Message msg = mHandler.obtainMessage(
								JGConstant.JGReplyLike,
								blogReplyBean.getRid(), -1);

						mHandler.sendMessage(msg);
					}
				});
				itemViewReply.comment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        //打开当前回复的评论界面
						    Intent intent=new Intent(mActivity,BlogCommentActivity.class);
						    // The comment screen receives the comment type and the id of this
						    // reply.
						    intent.putExtra("type", BlogCommentActivity.TypeComment);
						    intent.putExtra("rid", blogReplyBean.getRid());
						    mActivity.startActivity(intent);
					}
				});

				// 评论回复

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// A tap anywhere else on the reply row sends JGREPLY with the reply bean
						// serialized in the bundle under replybean.
						Message msg = Message.obtain();
						msg.what = JGConstant.JGREPLY;
						Bundle bundle = new Bundle();
						bundle.putSerializable("replybean", blogReplyBean);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				});

				return convertView;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when binding threw or the view type matched no case.
		return new TextView(appContext);
	}

	@Override
	public int getItemViewType(int position) {

		// Only position 0 is the topic; every other position is a reply.
		switch (position) {
		case 0:
			return topic;
		default:
			return reply;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts, so the list keeps separate recycle pools for topic and reply rows.
		return 2;
	}

	/**
	 * Caches the topic row's child views so findViewById runs only when the layout is inflated.
	 */
	class ItemViewTopic {
		ImageView portrait;
		TextView username;
		TextView publishTime;
		TextView title;
		TextView content;
		ListViewForScrollView listView;//装多图
		WebView webView;
		RelativeLayout webViewLayout;
		ImageView vip;
	}

	/**
	 * Caches the reply row's child views, including the nested list of comments.
	 */
	class ItemViewReply {
		ImageView portrait;
		TextView username;
		TextView publishTime;
		TextView loft;
		TextView content;
		TextView comment;
		TextView like;
		ListViewForScrollView listView;
		ImageView vip;
	}

}
