/*
 * Shows one blog topic with its replies in a pull-to-refresh list and lets the user like, comment
 * on, share or report it. Each network call runs as a task on the inherited executor service and
 * posts a message code to mHandler, which updates the views on the handler's thread. loadTopic
 * fills the adapter's topic bean when the view is first built. loadMoreReply appends pages of
 * replies, keyed by the last reply id, when the last row becomes visible or refresh is called.
 * mTopicBean comes from the arguments and supplies the tid for every request, while mBlogTopicBean
 * holds the fetched copy used for counts and sharing.
 */
package com.norvatix.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivio.app.utils.DialogUtil;
import com.welvivio.app.utils.ImageUtils;
import com.welvivio.app.utils.ShareUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.BlogTopicAdapter;
import com.norvatix.app.bean.BlogReplyBean;
import com.norvatix.app.bean.BlogTopicBean;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppException;
import com.norvatix.app.core.JGConstant;
import com.norvatix.app.listener.OnBlogSelectedListener;
import com.norvatix.app.ui.BlogCommentActivity;
import com.norvatix.app.ui.Login;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BlogTopicFragment extends BaseFragment {

	/**
	 * Message codes for mHandler. They share one switch with the JGConstant codes, so a duplicate
	 * value would not compile.
	 */
	protected static final int GetTopicSuccess = 0;

	protected static final int GetTopicFailed = 1;

	protected static final int likeSuccess = 2;

	protected static final int dislikeSuccess = 3;

	protected static final int likeError = 4;

	/**
	 * postLike puts TYPE_TopicLIKE or TYPE_REPLYLIKE in arg1 of its result, so the handler changes
	 * the visible like count only for topic likes.
	 */
	protected static final int TYPE_TopicLIKE = 17;

	protected static final int TYPE_REPLYLIKE = 18;

	protected static final int GetReplySuccess = 5;

	protected static final int GetReplyFailed = 6;

	private static final int REPORT_SUCCESS = 10;

	private static final int REPORT_FAILED = 11;

	/**
	 * Topic as returned by the server. It is null until GetTopicSuccess arrives, so the share
	 * click and the like handlers check it first.
	 */
	private BlogTopicBean mBlogTopicBean;

	PullToRefreshListView mPTRLV;

	private BlogTopicAdapter mBTAdapter;

	private OnBlogSelectedListener mOnBlogSelectedListener;

	/**
	 * Set to the current time when an empty reply page arrives, but only if at least 1000 ms have
	 * passed since it was last set.
	 */
	private long time = 0;

	/**
	 * Topic passed in the arguments under "tbean". It supplies the tid, the header title and the
	 * fallback type.
	 */
	private BlogTopicBean mTopicBean;

	private TextView shareBt;

	private TextView likeBt;

	private TextView commentBt;

	/**
	 * Worker tasks never touch views; they post codes here and this handler applies the results on
	 * the thread that created it. Codes LoadingShow and LoadingHide show and hide the loading view.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GetTopicSuccess:
				// Hides the loading view that loadTopic showed with code LoadingShow.
				mHandler.sendEmptyMessage(JGConstant.LoadingHide);
				mBlogTopicBean = (BlogTopicBean) msg.obj;
				mBTAdapter.setmBlogTopicBean(mBlogTopicBean);
				mBTAdapter.notifyDataSetChanged();
				mPTRLV.onRefreshComplete();
				// Concatenating with "" passes a String, so setText never takes the number as a
				// resource id.
				likeBt.setText(mBlogTopicBean.getLike() + "");
				commentBt.setText(mBlogTopicBean.getReply() + "");
				break;
			case GetTopicFailed:
				mHandler.sendEmptyMessage(JGConstant.LoadingHide);
				appContext.toast(R.string.server_connect_failed, Toast.LENGTH_SHORT);
				mPTRLV.onRefreshComplete();
				break;
			case GetReplySuccess:
				mLoadingView.setVisibility(View.GONE);
				mPTRLV.onRefreshComplete();
				List<BlogReplyBean> blogReplyBeans = (List<BlogReplyBean>) msg.obj;
				// A null or empty page leaves the list unchanged.
				if (blogReplyBeans == null || blogReplyBeans.size() == 0) {
					if (System.currentTimeMillis() - time >= 1000) {
						time = System.currentTimeMillis();
					}
				} else {
					// Appends to the list inside the adapter's topic bean, so pages build up in
					// the order they are fetched.
					mBTAdapter.getmBlogTopicBean().getBlogReplyBeans()
							.addAll(blogReplyBeans);
					mBTAdapter.notifyDataSetChanged();
				}
				break;
			case GetReplyFailed:
				mLoadingView.setVisibility(View.GONE);
				appContext.toast("获得回复失败", Toast.LENGTH_SHORT);
				mPTRLV.onRefreshComplete();
				break;
			case REPORT_SUCCESS:
				appContext.toast("举报成功", Toast.LENGTH_SHORT);
				break;
			case REPORT_FAILED:
				// arg1 is 1 only from the AppException branch of report. sendEmptyMessage leaves
				// arg1 at 0, which shows the already-reported toast.
				if (msg.arg1 == 1) {
					appContext.toast(R.string.server_connect_failed, Toast.LENGTH_SHORT);
				} else {
					appContext.toast("您已经举报过了", Toast.LENGTH_SHORT);
				}
				break;
			// 引用评论
			case JGConstant.JGREPLY:
				Bundle bundle = msg.getData();
				BlogReplyBean blogReplyBean = (BlogReplyBean) bundle
						.getSerializable("replybean");
				mOnBlogSelectedListener.onReplySelected(blogReplyBean);
				break;
			// 对回帖点赞或取消赞
			case JGConstant.JGReplyLike:
				// A reply row sent its reply id in arg1. The tid of -1 makes postLike tag the
				// result TYPE_REPLYLIKE.
				postLike(-1, msg.arg1);
				break;
			case likeSuccess:
				appContext.toast("成功点赞", Toast.LENGTH_SHORT);
				// Reply likes only toast; only a topic like changes and redraws the topic count.
				if (msg.arg1 == TYPE_TopicLIKE && mBlogTopicBean != null) {
					mBlogTopicBean.setLike(mBlogTopicBean.getLike() + 1);
					likeBt.setText(mBlogTopicBean.getLike() + "");
				}
				break;
			case dislikeSuccess:
				if (msg.arg1 == TYPE_TopicLIKE && mBlogTopicBean != null) {
					mBlogTopicBean.setLike(mBlogTopicBean.getLike() - 1);
					likeBt.setText(mBlogTopicBean.getLike() + "");
				}
				appContext.toast("成功取消赞", Toast.LENGTH_SHORT);
				break;
			case likeError:
				appContext.toast("你的赞没能完成哦", Toast.LENGTH_SHORT);
				break;
			// 显示加载中
			case JGConstant.LoadingShow:
				mLoadingView.setVisibility(View.VISIBLE);
				break;
			// 隐藏加载中
			case JGConstant.LoadingHide:
				mLoadingView.setVisibility(View.GONE);
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// rootView is kept across view recreation, so the topic is fetched once per fragment
		// instance and later calls return the same view.
		if (rootView == null) {
			rootView = mLayoutInflater.inflate(R.layout.blog_topic_fg, null);
			// initHeadView and loadTopic both read this bean, so it must be set before initView
			// runs.
			mTopicBean = (BlogTopicBean) getArguments().getSerializable(
					"tbean");
			initView();
			loadTopic();
			changeSkin();
			changeColor();
		}
		return rootView;
	}

	// 网络加载话题正文
	private void loadTopic() {
		service.execute(new Thread() {
			@Override
			public void run() {
				try {
					// The loading view is shown through the handler because this runs off the UI
					// thread.
					mHandler.sendEmptyMessage(JGConstant.LoadingShow);
					BlogTopicBean blogTopicBean = AppClientV2
							.getBlogTopic(appContext, mTopicBean.getTid());
					// A type of 0 from the server is replaced by the type passed in the arguments.
					if (blogTopicBean.getType() == 0) {
						blogTopicBean.setType(mTopicBean.getType());
					}
					Message msg = mHandler.obtainMessage(GetTopicSuccess,
							blogTopicBean);
					// The result is queued 100 ms after LoadingShow, so the loading view is always
					// shown before it is hidden again.
					mHandler.sendMessageDelayed(msg, 100);
					MobclickAgent.onEvent(appContext,
							"NetWorkRequest_Action:blogtopic");
				} catch (Exception e) {
					// Any exception, from the request or from reading its result, is reported as
					// GetTopicFailed.
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(GetTopicFailed);
					mHandler.sendMessageDelayed(msg, 100);
				}
			}
		});
	}

	@Override
	protected void changeSkin() {
		View view = rootView.findViewById(R.id.blog_header_skin_bg);
		ImageUtils.setCustomBackground(view, "bg_header", appContext);
		ImageView imageView = (ImageView) rootView.findViewById(R.id.blog_back);
		ImageUtils.setCustomImageView(imageView, "icon_menu_back", appContext);
	}

	@Override
	protected void changeColor() {
		ImageUtils.setSkinColor(rightTv, "color_head_title");
		ImageUtils.setSkinColor(title, "color_head_title");
	}

	@Override
	protected void initView() {
		initHeadView();
		mPTRLV = (PullToRefreshListView) rootView
				.findViewById(R.id.blog_pull_refresh_list);
		// The adapter gets mHandler so its rows can post JGREPLY and JGReplyLike.
		mBTAdapter = new BlogTopicAdapter(mActivity, appContext,
				mLayoutInflater, mHandler);
		mPTRLV.setAdapter(mBTAdapter);

		// 赞 回复 分享
		likeBt = (TextView) rootView.findViewById(R.id.blog_topic_like_bt);
		commentBt = (TextView) rootView.findViewById(R.id.blog_topic_comment_bt);
		shareBt = (TextView) rootView.findViewById(R.id.blog_topic_share_bt);

		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.blog_topic_like_bt:
					// Topic like, with reply id -1. The server result decides whether this counted
					// as a like or as removing one.
					postLike(mTopicBean.getTid(), -1);
					break;
				case R.id.blog_topic_comment_bt:
					// Without a login, only the login screen opens.
					if (appContext.isLogin()) {
						Intent intent = new Intent(mActivity,
								BlogCommentActivity.class);
						intent.putExtra("type", TYPE_REPLYLIKE);
						intent.putExtra("tid", mTopicBean.getTid());
						mActivity.startActivity(intent);
					} else {
						Intent intent = new Intent(mActivity, Login.class);
						mActivity.startActivity(intent);
					}
					break;
				case R.id.blog_topic_share_bt:
					// Sharing waits for the fetched topic, because the title and content come from
					// it.
					if (mBlogTopicBean == null) {
						break;
					}
					ShareUtils.showShare(appContext, true,
							appContext.getSharePath(),
							mBlogTopicBean.getTitle(),
							"http://blog.example/topic/index?tid="
									+ mTopicBean.getTid(),
							mBlogTopicBean.getContent());
					break;
				}
			}
		};

		likeBt.setOnClickListener(mOnClickListener);
		shareBt.setOnClickListener(mOnClickListener);
		commentBt.setOnClickListener(mOnClickListener);
		// 关闭下拉刷新，滑到底部时加载更多
		mPTRLV.setMode(PullToRefreshBase.Mode.DISABLED);
		mPTRLV.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The next page is keyed by the rid of the last loaded reply; for example, with 3
				// replies loaded it uses the third one's rid. With none loaded it uses -1.
				List<BlogReplyBean> blogReplyBeans = mBTAdapter
						.getmBlogTopicBean().getBlogReplyBeans();
				if (blogReplyBeans != null && blogReplyBeans.size() > 0) {
					loadMoreReply(blogReplyBeans.get(blogReplyBeans.size() - 1)
							.getRid());
				} else {
					loadMoreReply(-1);
				}
			}
		});
	}

	@Override
	public void refresh() {
		try {
			// No replies fetches the first page. Fewer than 20 fetches after the last item; for
			// example, 5 items passes the rid of item 4. At 20 or more, nothing is fetched.
			// Exceptions such as a missing bean are only printed.
			if (mBTAdapter.getmBlogTopicBean().getBlogReplyBeans().size() == 0) {
				loadMoreReply(-1);
			} else if (mBTAdapter.getmBlogTopicBean().getBlogReplyBeans()
					.size() < 20) {
				loadMoreReply(mBTAdapter.getItem(mBTAdapter.getCount() - 1)
						.getRid());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 赞和回复点赞
	private void postLike(final int tmpTid, final int tmpRid) {
		service.execute(new Thread() {
			@Override
			public void run() {
				try {
					// 0 means the like was recorded and 1 means it was removed. Any other value is
					// treated as an error.
					int success = AppClientV2.pubLike(appContext, tmpTid, tmpRid);
					Message msg;
					switch (success) {
					case 0:
						msg = mHandler.obtainMessage(likeSuccess);
						break;
					case 1:
						msg = mHandler.obtainMessage(dislikeSuccess);
						break;
					default:
						msg = mHandler.obtainMessage(likeError);
						break;
					}
					// A tid of -1 marks a reply like, as sent by JGReplyLike.
					if (tmpTid == -1) {
						msg.arg1 = TYPE_REPLYLIKE;
					} else {
						msg.arg1 = TYPE_TopicLIKE;
					}
					mHandler.sendMessageDelayed(msg, 100);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed call sends likeError with arg1 left at 0, so no count changes.
					Message msg = mHandler.obtainMessage(likeError);
					mHandler.sendMessageDelayed(msg, 100);
				}
			}
		});
	}

	// 加载更多回帖
	public void loadMoreReply(final int lastrid) {
		service.execute(new Thread() {
			@Override
			public void run() {
				try {
					// Both result codes hide this loading view again.
					mHandler.sendEmptyMessage(JGConstant.LoadingShow);
					// A lastrid of -1 asks for the replies from the start of the topic.
					List<BlogReplyBean> blogReplyBeans = AppClientV2
							.getBlogReplyList(appContext, mTopicBean.getTid(),
									lastrid);
					Message msg = mHandler.obtainMessage(GetReplySuccess,
							blogReplyBeans);
					mHandler.sendMessageDelayed(msg, 100);
					MobclickAgent.onEvent(appContext,
							"NetWorkRequest_Action:blogreplylist");
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(GetReplyFailed);
					mHandler.sendMessageDelayed(msg, 100);
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement OnBlogSelectedListener, the failed cast is only
			// printed and the listener stays null.
			mOnBlogSelectedListener = (OnBlogSelectedListener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initHeadView() {
		backButton = (ImageButton) rootView.findViewById(R.id.blog_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回退
				mActivity.onBackPressed();
			}
		});

		title = (TextView) rootView.findViewById(R.id.blog_title);
		// The title from the arguments is shown before the fetch completes.
		title.setText(mTopicBean.getTitle());
		rightTv = (TextView) rootView.findViewById(R.id.blog_edit);
		// The header's right text view serves as the report button.
		rightTv.setText("举报");
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reporting needs a login. Otherwise the user is sent to Login and the
				// confirmation dialog is skipped.
				if (!appContext.isLogin()) {
					// 去登录页面
					Intent intent = new Intent(getActivity(), Login.class);
					startActivity(intent);
					Toast.makeText(appContext, "请先登录！", Toast.LENGTH_SHORT)
							.show();
				} else {
					DialogUtil.dialog(mActivity, "是否举报该主题",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									report();
									dialog.dismiss();
								}
							});
				}
			}
		});
	}

	public void report() {
		service.execute(new Runnable() {

			@Override
			public void run() {
				// With an app login but no blog login, the blog login runs first on this worker
				// thread.
				if (!appContext.isBlogLogin() && appContext.isLogin()) {
					AppClientV2.loginBlog(appContext);
				}
				try {
					// A reply id of -1 targets the topic itself rather than a reply.
					boolean isSuccess = AppClientV2.blogReport(appContext, -1,
							mTopicBean.getTid());
					// A false result shows the "already reported" toast; an AppException shows the
					// connection failure toast.
					if (isSuccess) {
						mHandler.sendEmptyMessage(REPORT_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(REPORT_FAILED);
					}
				} catch (AppException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(REPORT_FAILED, 1, 0));
				}
			}
		});
	}

}
