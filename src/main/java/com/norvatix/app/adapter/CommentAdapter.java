/*
 * Binds a list of CommentOfDetail objects to comment rows, each showing avatar, nickname, VIP
 * badge, level, floor, time, converted text, like count, up to two replies and a hidden action
 * menu. getView reuses a ViewHolder per row and wires one click listener that routes by view id.
 * Reply, report and more-replies clicks become messages to the caller's Handler (what 0, 3 and 2).
 * Likes go over HTTP, and their results come back through mReplyHandler, which updates both the
 * row and the comment. itemBefore and commentBefore remember the last row and comment acted on,
 * and refreshReply depends on comment() having set commentBefore.
 */
package com.norvatix.app.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;
import com.norvatix.app.bean.BlogUser;
import com.norvatix.app.bean.CommentOfDetail;
import com.norvatix.app.bean.CommentReply;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.emoji.FaceConversionUtil;
import com.norvatix.app.ui.LoginActivity;
import com.norvatix.widget.CircleImageView;
import com.norvatix.widget.ListViewForScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class CommentAdapter extends BaseAdapter {

	/**
	 * May stay null after the two-argument constructor until setComments is called; getCount
	 * treats null as an empty list.
	 */
	private List<CommentOfDetail> comments;
	private AppContext appContext;
	/**
	 * Caller-supplied Handler that receives reply requests (what 0, obj rid), more-replies
	 * requests (what 2, obj comment) and report requests (what 3, obj comment).
	 */
	private Handler mHandler;
	/**
	 * Receives like results. It is recreated by every initItemView call, so all rows share the
	 * latest instance; this works because each message carries its own row's ViewHolder in obj.
	 */
	private Handler mReplyHandler;
	/**
	 * Holder whose action menu was last toggled or that last started a reply; the row touch
	 * listener hides its menu and clears it.
	 */
	private ViewHolder itemBefore = null;
	/**
	 * Comment last passed to comment(); refreshReply appends the new reply to its list, so it must
	 * be set before refreshReply runs.
	 */
	private CommentOfDetail commentBefore = null;

	public CommentAdapter(AppContext appContext, Handler mHandler) {
		this.appContext = appContext;
		this.mHandler = mHandler;
	}

	public CommentAdapter(AppContext appContext, List<CommentOfDetail> comments,
			Handler mHandler) {
		this.comments = comments;
		this.appContext = appContext;
		this.mHandler = mHandler;
	}

	public List<CommentOfDetail> getComments() {
		return comments;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must trigger the redraw.
	 */
	public void setComments(List<CommentOfDetail> comments) {
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return this.comments == null ? 0 : this.comments.size();
	}

	@Override
	public CommentOfDetail getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/************************************************** 视图初始化管理 ***********************************************************************/

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any exception while binding is printed, and the row is replaced by an empty TextView, so
		// one bad comment does not stop the list from drawing.
		try {
			final ViewHolder tempHolder;
			// 判断视图是否为空、是否可用
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				// 打开自定义视图
				convertView = LayoutInflater.from(appContext).inflate(
						R.layout.page_comment_listview, null);
				tempHolder = new ViewHolder();
				// 初始化自定义视图
				initItemView(convertView, tempHolder);
				// 设置视图的外部标记
				convertView.setTag(tempHolder);

				// A touch on any row first hides the menu last opened on any row. Returning false
				// lets the touch continue to normal click handling.
				convertView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (itemBefore != null) {
							itemBefore.dialogLinearLayout.setVisibility(View.GONE);
							itemBefore = null;
						}
						return false;
					}
				});
			} else {
				// 获取到自定义的视图
				tempHolder = (ViewHolder) convertView.getTag();
			}
			// 获取数据
			final CommentOfDetail comment = this.comments.get(position);
			// 设置数据
			initItemViewValue(tempHolder, comment, position);
			// 实例化事件监听器
			View.OnClickListener ocl = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The listener is rebuilt on every bind because it captures this position's
					// holder and comment; reusing an old one on a recycled view would act on the
					// previous comment.
					switch (v.getId()) {
					//回复------------------------------------------------------------------------
					case R.id.comment_group_content:	
						// Tapping the comment text closes the menu and asks the caller to start a
						// reply to this comment.
						tempHolder.dialogLinearLayout.setVisibility(View.GONE);
						comment(tempHolder, comment);
						break;
					//评论------------------------------------------------------------------------
					case R.id.dialog_comment_comment:
						tempHolder.dialogLinearLayout.setVisibility(View.INVISIBLE);
						comment(tempHolder, comment);
						break;
					//赞------------------------------------------------------------------------
					case R.id.comment_group_praise:
						// The row's like button stays unclickable until mReplyHandler or a failure
						// callback re-enables it, so no second click fires while a request is
						// pending.
						v.setClickable(false);
						praiseReply(tempHolder, comment);
						break;
					// The menu's like entry hides the menu but does not disable the row's like
					// button.
					case R.id.dialog_comment_praise:
						tempHolder.dialogLinearLayout.setVisibility(View.INVISIBLE);
						praiseReply(tempHolder, comment);
						break;
					//举报------------------------------------------------------------------------
					case R.id.dialog_comment_report:
						tempHolder.dialogLinearLayout.setVisibility(View.INVISIBLE);
						report(comment);
						break;
					//更多回复------------------------------------------------------------------------
					case R.id.comment_group_reply_more:
						tempHolder.dialogLinearLayout.setVisibility(View.GONE);
						showMoreReply(comment);
						break;
					//更多------------------------------------------------------------------------
					case R.id.comment_group_other_more:
						// Toggles this row's menu and records the holder, so the next touch on any
						// row closes it.
						if(tempHolder.dialogLinearLayout.getVisibility() == View.VISIBLE){
							tempHolder.dialogLinearLayout.setVisibility(View.GONE);
						}else {
							tempHolder.dialogLinearLayout.setVisibility(View.VISIBLE);
						}
						itemBefore = tempHolder;
						break;
					default:
						break;
					}
				}
			};
			// 设置事件监听
			tempHolder.praiseImageButton.setOnClickListener(ocl);
			// All seven views share the one listener, which tells them apart by id in the switch
			// above.
			tempHolder.otherMoreImageButton.setOnClickListener(ocl);
			tempHolder.contentTextView.setOnClickListener(ocl);
			tempHolder.praiseLinearLayout.setOnClickListener(ocl);
			tempHolder.commentLinearLayout.setOnClickListener(ocl);
			tempHolder.reportLinearLayout.setOnClickListener(ocl);
			tempHolder.moreReplyTextView.setOnClickListener(ocl);
			/** 若为vip，标记红色文字 */
			if (comment.getVip() == 1) {
				tempHolder.usernameTextView.setTextColor(appContext.getResources().getColor(R.color.color_red));
			}
			/** 设置等级图片 */
			ImageUtils.setLevelSkin(appContext, tempHolder.levelTextView, comment.getLevel());
		} catch (Exception e) {
			e.printStackTrace();
			convertView = new TextView(appContext);
		}
		return convertView;
	}

	/**
	 * 初始化自定义视图
	 * 
	 * @param convertView
	 * @param itemView
	 */
	private void initItemView(View convertView, ViewHolder itemView) {

		// Looks up every child once per inflated row; the praise, comment and report entries are
		// searched inside dialogLinearLayout.
		itemView.userImageView = (CircleImageView) convertView.findViewById(R.id.comment_group_userimg);
		itemView.usernameTextView = (TextView) convertView.findViewById(R.id.comment_group_username);
		itemView.praiseImageButton = (ImageButton)convertView.findViewById(R.id.comment_group_praise);
		itemView.praiseNumTextView = (TextView)convertView.findViewById(R.id.comment_group_praise_num);
		itemView.levelTextView = (TextView) convertView.findViewById(R.id.comment_group_level);
		itemView.otherMoreImageButton = (ImageButton)convertView.findViewById(R.id.comment_group_other_more);
		itemView.vipImageView = (ImageView)convertView.findViewById(R.id.comment_group_vip);
		itemView.floorTextView = (TextView)convertView.findViewById(R.id.comment_group_floor);
		itemView.timeTextView = (TextView)convertView.findViewById(R.id.comment_group_time);
		itemView.contentTextView = (TextView) convertView.findViewById(R.id.comment_group_content);
		itemView.commentImageView = (ImageView) convertView.findViewById(R.id.comment_group_list_share);
		itemView.dialogLinearLayout = (LinearLayout) convertView.findViewById(R.id.comment_group_dialog);
		itemView.praiseTextView = (TextView) itemView.dialogLinearLayout.findViewById(R.id.dialog_comment_praise_text);
		itemView.praiseImageView = (ImageView) itemView.dialogLinearLayout.findViewById(R.id.dialog_comment_praise_image);
		itemView.praiseLinearLayout = (LinearLayout) itemView.dialogLinearLayout.findViewById(R.id.dialog_comment_praise);
		itemView.commentLinearLayout = (LinearLayout) itemView.dialogLinearLayout.findViewById(R.id.dialog_comment_comment);
		itemView.reportLinearLayout = (LinearLayout) itemView.dialogLinearLayout.findViewById(R.id.dialog_comment_report);
		itemView.shortLineView = convertView.findViewById(R.id.comment_group_reply_line);
		itemView.replyListView = (ListViewForScrollView) convertView.findViewById(R.id.comment_group_reply);
		itemView.moreReplyTextView = (TextView) convertView.findViewById(R.id.comment_group_reply_more);
		
		// Like-result handler: msg.what is the response's Code, msg.obj is the row's ViewHolder,
		// and the bundle's "comment" entry is the comment that was liked or unliked.
		mReplyHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				ViewHolder itemView = (ViewHolder) msg.obj;
				/**当前点赞数*/
				int praiseNum = Integer.parseInt(itemView.praiseNumTextView.getText().toString().trim());
				CommentOfDetail comment = (CommentOfDetail) msg.getData().get("comment");
				// Re-enables the like button for every result code before acting on it.
				itemView.praiseImageButton.setClickable(true);
				switch (msg.what) {
				// Code -1 changes nothing else; codes other than -1, 0 and 1 also leave the row as
				// it is.
				case -1:
					itemView.praiseImageButton.setClickable(true);
					break;
				case 0:
					/**点赞成功*/
					itemView.praiseNumTextView.setText(String.valueOf(praiseNum + 1));
					itemView.praiseTextView.setText("取消");
					comment.setIsLike(1);
					comment.setLike(praiseNum + 1);
					itemView.praiseImageView.setImageDrawable(appContext.getResources().getDrawable(R.drawable.praise_selected_2));
					itemView.praiseImageButton.setImageResource(R.drawable.praise_selected_2);
					comment.setIsLike(1);
					break;
				case 1:
					/**取消点赞*/
					itemView.praiseNumTextView.setText(String.valueOf(praiseNum - 1));
					itemView.praiseTextView.setText("赞");
					comment.setIsLike(0);
					comment.setLike(praiseNum - 1);
					itemView.praiseImageView.setImageResource(R.drawable.praise_normal_1);
					itemView.praiseImageButton.setImageResource(R.drawable.praise_normal_1);
					comment.setIsLike(0);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 设置自定义视图的值
	 * 
	 * @param itemView
	 * @param comment
	 * @param position
	 */
	private void initItemViewValue(ViewHolder itemView, CommentOfDetail comment, int position) {
		
		// Tags the avatar with portrait, nick and position joined as one string, for example "p1"
		// + "n1" + 4 gives "p1n14".
		itemView.userImageView.setTag(comment.getPortrait() + comment.getNick() + position);
		/**取得头像地址*/
		String portraitUrl = comment.getPortrait();
		/**设置头像*/
		if(portraitUrl.endsWith("jpg") || portraitUrl.endsWith("png")){
			String imageUrl = "" + portraitUrl;
			appContext.setImageView(R.drawable.user_portrait, imageUrl, itemView.userImageView);
		}else{
			String imageUrl = "userlogo/" + comment.getPortrait() + ".jpg";
			appContext.setImageView(R.drawable.user_portrait, imageUrl, itemView.userImageView);
		}
		
		itemView.usernameTextView.setText(comment.getNick());
		/**是否vip*/
		if(comment.getVip() == 1){
			itemView.vipImageView.setVisibility(View.VISIBLE);
		}else{
			itemView.vipImageView.setVisibility(View.GONE);
		}
		
		itemView.levelTextView.setText(comment.getLevel());
		// Every slash in the publish time is replaced with a dash.
		itemView.timeTextView.setText(comment.getPubtime().replace("/", "-"));
		// Floor label, e.g. loft 3 gives "第3楼".
		itemView.floorTextView.setText("第" + comment.getLoft() + "楼");
		String content = comment.getContent();
		// FaceConversionUtil turns the raw content into the displayed expression string.
		itemView.contentTextView.setText(FaceConversionUtil.getInstace().getExpressionString(appContext, content));
		itemView.praiseNumTextView.setText(String.valueOf(comment.getLike()));
		// isLike 1 means the comment is already liked, so both icons show the selected drawable
		// and the menu offers "取消".
		if(comment.getIsLike() == 1){
			itemView.praiseImageButton.setImageResource(R.drawable.praise_selected_2);
			itemView.praiseImageView.setImageResource(R.drawable.praise_selected_2);
			itemView.praiseTextView.setText("取消");
		}else{
			itemView.praiseImageButton.setImageResource(R.drawable.praise_normal_1);
			itemView.praiseImageView.setImageResource(R.drawable.praise_normal_1);
			itemView.praiseTextView.setText("赞");
		}
		
		// Closes the menu on every bind so a recycled view does not show the previous row's open
		// menu.
		itemView.dialogLinearLayout.setVisibility(View.GONE);
		/**加载回复列表*/
		itemView.commentReplies = comments.get(position).getCommentList();
		itemView.moreReplyTextView.setVisibility(View.GONE);
		if(itemView.commentReplies.size() != 0){
			itemView.shortLineView.setVisibility(View.VISIBLE);
			itemView.replyListView.setVisibility(View.VISIBLE);
			// A new CommentReplyAdapter per bind, which shows at most the first two replies.
			CommentReplyAdapter adapter = new CommentReplyAdapter(appContext, itemView.commentReplies);
			itemView.replyListView.setAdapter(adapter);
			//当回复数大于2时显示更多回复
			if(itemView.commentReplies.size() > 2){
				itemView.moreReplyTextView.setText("更多" +(itemView.commentReplies.size() - 2) + "条回复...");
				itemView.moreReplyTextView.setVisibility(View.VISIBLE);
			}
		}else{
			itemView.shortLineView.setVisibility(View.GONE);
			itemView.replyListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 评论
	 * @param comment
	 */
	private void comment(ViewHolder itemView, CommentOfDetail comment){

		// Records the holder and comment so refreshReply later knows which comment's list to
		// extend, then sends what 0 with the rid as an Integer.
		itemBefore = itemView;
		commentBefore = comment;
		Message msg = mHandler.obtainMessage(0, Integer.valueOf(comment.getRid()));
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 查看更多回复
	 * @param comment
	 */
	private void showMoreReply(CommentOfDetail comment){
		
		// Sends what 2 with the whole comment so the caller can show all of its replies.
		Message msg = mHandler.obtainMessage(2, comment);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 点赞
	 * @param comment
	 */
	private void praiseReply(final ViewHolder itemView, final CommentOfDetail comment) {

		// Three paths: if not logged in, the login screen opens; if logged in without a blog
		// session, bloglogin is called first and then the like; if a session exists, the like
		// request goes out directly.
		boolean isLogin = appContext.isLogin();
		if (!isLogin) {
			// Re-enabled here because no request follows on this path.
			itemView.praiseImageButton.setClickable(true);
			Intent intent = new Intent(appContext, LoginActivity.class);
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		} else {
			boolean isBlogLogin = appContext.isBlogLogin();
			if (!isBlogLogin) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("user_id", appContext.getLoginId());
				params.put("user_token", appContext.getLoginToken());
				AppClient.get("https://api.blogservice.example/api/action=bloglogin", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								
								// Only a parsed, non-null BlogUser leads to saving the session and
								// sending the like.
								BlogUser blogUser = BlogUser.parse(new String(responseBody));
								if (blogUser != null) {
									MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:bloglogin");							
									// Saving first lets getmBlogUser() supply the uid for the like
									// request just below.
									appContext.saveBlogInfo(blogUser);
							//同时进行点赞操作
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("uid", appContext.getmBlogUser().getUid());
							params.put("rid", comment.getRid());
							AppClient.get("http://api.blogservice.example/api/action=bloglike", params,
								new AsyncHttpResponseHandler() {
										
									@Override
									public void onSuccess(int statusCode, Header[] headers,
											byte[] responseBody) {
										MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:bloglike");
										JSONObject json = JSON.parseObject(new String(responseBody));
										// The response "Code" becomes msg.what, so mReplyHandler's
										// switch decides how the row changes. The comment travels
										// in the bundle through putSerializable.
										int state = json.getInteger("Code");
										
										Message msg = mReplyHandler.obtainMessage(state, itemView);
										Bundle bundle = new Bundle();
										bundle.putSerializable("comment", comment);
										msg.setData(bundle);
										mReplyHandler.sendMessage(msg);
									}
										
									@Override
									public void onFailure(int statusCode, Header[] headers,
											byte[] responseBody, Throwable error) {
										// On HTTP failure the button is only re-enabled; the count
										// and icons stay unchanged.
										itemView.praiseImageButton.setClickable(true);
								}});
							}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								// A failed bloglogin likewise only re-enables the button, and no
								// like is sent.
								itemView.praiseImageButton.setClickable(true);
							}
						});
			} else {
				/**点赞操作*/
				Map<String, Object> params = new HashMap<String, Object>();
				// Existing blog session: same like request and result handling as after bloglogin.
				params.put("uid", appContext.getmBlogUser().getUid());
				params.put("rid", comment.getRid());
				AppClient.get("http://api.blogservice.example/api/action=bloglike", params,
					new AsyncHttpResponseHandler() {
							
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:bloglike");
							JSONObject json = JSON.parseObject(new String(responseBody));
							int state = json.getInteger("Code");
							
							Message msg = mReplyHandler.obtainMessage(state, itemView);
							Bundle bundle = new Bundle();
							bundle.putSerializable("comment", comment);
							msg.setData(bundle);
							mReplyHandler.sendMessage(msg);
						}
							
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							itemView.praiseImageButton.setClickable(true);
					}});
			}
		}
	}

	/**
	 * 举报
	 * @param comment
	 */
	private void report(CommentOfDetail comment){
		
		// Sends what 3 with the comment so the caller can handle the report.
		Message msg = mHandler.obtainMessage(3, comment);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 更新回复列表
	 * @param commentReply
	 */
	public void refreshReply(CommentReply commentReply){
		// Appends to the reply list of the comment last passed to comment() and redraws. If
		// comment() was never called, commentBefore is null and this throws.
		commentBefore.getCommentList().add(commentReply);
		notifyDataSetChanged();
	}
	
	/**
	 * Caches one row's views plus its reply list, so getView skips findViewById after the first
	 * inflation.
	 */
	private class ViewHolder{
		CircleImageView userImageView;
		TextView usernameTextView;
		ImageButton praiseImageButton;
		TextView praiseNumTextView;
		TextView levelTextView;
		ImageButton otherMoreImageButton;
		ImageView vipImageView;
		TextView floorTextView;
		TextView timeTextView;
		TextView contentTextView;
		ImageView commentImageView;
		LinearLayout dialogLinearLayout;
		LinearLayout praiseLinearLayout;
		TextView praiseTextView;
		ImageView praiseImageView;
		LinearLayout commentLinearLayout;
		LinearLayout reportLinearLayout;
		View shortLineView;
		ListViewForScrollView replyListView;
		TextView moreReplyTextView;
		List<CommentReply> commentReplies;
	}
}
