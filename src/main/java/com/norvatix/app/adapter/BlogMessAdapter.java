/*
 * Lists the user's reply messages: each row shows the sender's portrait, a VIP badge, nickname,
 * time, floor number, converted content, and a label quoting the title that was replied to. Type 2
 * or 4 marks a reply to the user's comment and any other type a reply to a topic; this one test
 * picks the label and the messages sent by both tap listeners. The adapter only renders rows and
 * reports taps through the handler. The list starts empty and can be replaced through the setter;
 * a binding exception yields an empty TextView.
 */
package com.norvatix.app.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.BlogMessBean;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.JGConstant;
import com.norvatix.app.emoji.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;

public class BlogMessAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list, so the adapter shows zero rows until data is set.
	 */
	private List<BlogMessBean> mBlogMessBeans = new ArrayList<BlogMessBean>();
	private AppContext appContext;
	private Handler mHandler;

	private LayoutInflater mLayoutInflater;

	public BlogMessAdapter(AppContext appContext,
			LayoutInflater mLayoutInflater, Handler mHandler) {
		this.appContext = appContext;
		this.mHandler = mHandler;
		this.mLayoutInflater = mLayoutInflater;
	}

	@Override
	public int getCount() {
		// The null check covers a null passed to the setter.
		return mBlogMessBeans == null ? 0 : mBlogMessBeans.size();
	}

	@Override
	public BlogMessBean getItem(int position) {
		return mBlogMessBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {

			ItemViewReply mViewReply;

			// The tag check also catches a recycled fallback TextView, whose tag is null, and
			// inflates a proper row instead of casting.
			if (convertView == null || !(convertView.getTag() instanceof ItemViewReply)) {
				convertView = mLayoutInflater.inflate(
						R.layout.blog_message_item, null);
				mViewReply = new ItemViewReply();
				mViewReply.portrait = (ImageView) convertView
						.findViewById(R.id.mess_item_userimg);
				mViewReply.username = (TextView) convertView
						.findViewById(R.id.mess_item_username);
				mViewReply.publishTime = (TextView) convertView
						.findViewById(R.id.mess_item_date);
				mViewReply.loft = (TextView) convertView
						.findViewById(R.id.mess_item_loft);
				mViewReply.content = (TextView) convertView
						.findViewById(R.id.mess_item_content);
				mViewReply.commentTag = (TextView) convertView
						.findViewById(R.id.mess_item_comment);
				mViewReply.reply = (TextView) convertView
						.findViewById(R.id.mess_item_reply);
				mViewReply.vip = (ImageView) convertView
						.findViewById(R.id.mess_item_vip);
				convertView.setTag(mViewReply);
			} else {
				mViewReply = (ItemViewReply) convertView.getTag();
			}

			// Final so both listeners capture this row's bean at bind time, rather than looking it
			// up by position when tapped.
			final BlogMessBean mBlogMessBean = mBlogMessBeans.get(position);

			// Only fmvip exactly 1 shows the badge; visibility is set in both branches because a
			// recycled row keeps the previous row's state.
			if (mBlogMessBean.getFmvip() == 1) {
				mViewReply.vip.setVisibility(View.VISIBLE);
			} else {
				mViewReply.vip.setVisibility(View.GONE);
			}

			appContext.setImageView(R.drawable.user_portrait,
					mBlogMessBean.getFmlogo(), mViewReply.portrait);

			mViewReply.username.setText(mBlogMessBean.getFmnick());
			mViewReply.publishTime.setText(mBlogMessBean.getPubtime());
			
			// Floor number plus a floor suffix, e.g. 5 shows as "5楼".
			mViewReply.loft.setText(mBlogMessBean.getFmloft() + "楼");
			mViewReply.content.setText(FaceConversionUtil.getInstace()
					.getExpressionString(appContext,
							mBlogMessBean.getFmtitle()));

			// Types 2 and 4 get the comment label, matching the tap handlers below.
			if (mBlogMessBean.getType() == 2 || mBlogMessBean.getType() == 4) {
				// The label reads as a reply to my comment, else to my topic, followed by the
				// title, e.g. type 4 with title "Hi" shows "回复我的评论：Hi".
				mViewReply.commentTag.setText("回复我的评论："
						+ mBlogMessBean.getTotitle());
			} else {

				mViewReply.commentTag.setText("回复我的话题："
						+ mBlogMessBean.getTotitle());
			}

			// Reply taps send CommentC with rid, cid and touid, or CommentR with rid, tid and touid. The
			// handler must read these Bundle keys.
			mViewReply.reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// types 2 and 4 are replies to comments, the rest to topics
					if (mBlogMessBean.getType() == 2 || mBlogMessBean.getType() == 4) {
						// Message.obtain reuses a pooled message instead of allocating one per
						// tap.
						Message msg = Message.obtain();
						msg.what = JGConstant.CommentC;
						Bundle data = new Bundle();
						data.putInt("rid", mBlogMessBean.getRid());
						data.putInt("cid", mBlogMessBean.getCid());
						data.putInt("touid", mBlogMessBean.getFmuid());
						msg.setData(data);
						mHandler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = JGConstant.CommentR;
						Bundle data = new Bundle();
						data.putInt("rid", mBlogMessBean.getRid());
						data.putInt("tid", mBlogMessBean.getTid());
						data.putInt("touid", mBlogMessBean.getFmuid());
						msg.setData(data);
						mHandler.sendMessage(msg);
					}
				}
			});

			// Row taps send JGREPLY with rid in arg1, or JGTopic with tid in arg1 and the title in obj.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses arg1 and obj rather than a Bundle, so the handler must read these
					// message types differently from the reply-button ones.
					if (mBlogMessBean.getType() == 2 ||mBlogMessBean.getType() == 4) {
						Message msg = Message.obtain();
						msg.what = JGConstant.JGREPLY;
						msg.arg1 = mBlogMessBean.getRid();
						mHandler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = JGConstant.JGTopic;
						msg.arg1 = mBlogMessBean.getTid();
						msg.obj = mBlogMessBean.getTotitle();
						mHandler.sendMessage(msg);
					}
				}
			});

			return convertView;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only reached after a caught exception; the empty TextView has no tag, which the check
		// above handles when it is recycled.
		return new TextView(appContext);
	}

	class ItemViewReply {
		ImageView portrait;

		TextView username;

		TextView publishTime;
		
		TextView loft;

		TextView content;

		TextView commentTag;

		TextView reply;

		ImageView vip;
	}

	public List<BlogMessBean> getmBlogMessBeans() {
		return mBlogMessBeans;
	}

	/**
	 * Replaces the list reference; passing null empties the list through the getCount guard.
	 */
	public void setmBlogMessBeans(List<BlogMessBean> mBlogMessBeans) {
		this.mBlogMessBeans = mBlogMessBeans;
	}
}
