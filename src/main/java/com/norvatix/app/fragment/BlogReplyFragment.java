/*
 * Shows one blog reply and its comment list, with pull-to-refresh, paging and a report action.
 * onCreateView builds the view once, reads the BlogReplyBean argument and loads the reply.
 * loadReply and loadMoreReply fetch over HTTP and post their results to mHandler with a 100 ms
 * delay, and report runs on the service executor and posts its outcome the same way. mHandler does
 * every view update: it toggles the loading view, swaps or extends the adapter's BlogReplyBean,
 * and shows toasts. The adapter shares mHandler, so its messages end up in the same switch.
 */
package com.norvatix.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.DialogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.BlogReplyAdapter;
import com.norvatix.app.bean.BlogCommentBean;
import com.norvatix.app.bean.BlogReplyBean;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppException;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.JGConstant;
import com.norvatix.app.ui.BlogCommentActivity;
import com.norvatix.app.ui.LoginActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class BlogReplyFragment extends BaseFragment{
	/**
	 * Message codes for mHandler; they must differ from each other and from the JGConstant codes
	 * handled in the same switch.
	 */
	private final static int REPORT_SUCCESS = 0x000a;
	private final static int REPORT_FAILED = 0x000b;
	private final static int GET_REPLY_SUCCESS = 0x0011;
	private final static int GET_REPLY_FAILED = 0x0013;
	private final static int GET_MORE_COMMENT_SUCCESS = 0x0015;
	private final static int GET_MORE_COMMENT_FAILED = 0x0018;
	
	private PullToRefreshListView mPTRLV;
	private BlogReplyAdapter mBRAdapter;
	private BlogReplyBean rbean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is kept across onCreateView calls, so setup and the first load run only when it
		// has not been built yet.
		if(rootView==null){
			rootView = mLayoutInflater.inflate(R.layout.blog_reply_fg, null);
			// The "rbean" argument supplies the rid that keys every request and the report.
			rbean = (BlogReplyBean) getArguments().getSerializable(
					"rbean");
			initView();
			loadReply();
		}
		return rootView;
	}

	/**
	 * Fetches the reply with its comments by rid; on success the parsed bean replaces the
	 * adapter's whole bean, so this also serves as the full pull-to-refresh reload.
	 */
	private void loadReply(){
		// LoadingShow shows the loading view and LoadingHide hides it. Every result case below queues a LoadingHide.
		mHandler.sendEmptyMessage(JGConstant.LoadingShow);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rid", rbean.getRid());
		AppClient.get("http://api.blogservice.example/api/action=blogreply", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogreply");
						JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
						BlogReplyBean blogReply = BlogReplyBean.parse(jsonObject);
						Message msg = mHandler.obtainMessage(GET_REPLY_SUCCESS,blogReply);
						// The parsed result is not applied here but posted to mHandler, which
						// performs the view changes.
						mHandler.sendMessageDelayed(msg, 100);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						Message msg = mHandler.obtainMessage(GET_REPLY_FAILED);
						mHandler.sendMessageDelayed(msg, 100);
					}
				});
	}
	
	/**
	 * Fetches the comments after lastcid, which is the cid of the last loaded comment or -1 when
	 * none are loaded; the results are appended rather than replacing the list.
	 */
	private void loadMoreReply(int lastcid){
		mHandler.sendEmptyMessage(JGConstant.LoadingShow);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rid", rbean.getRid());
		params.put("lastcid", lastcid);
		AppClient.get("http://api.blogservice.example/api/action=blogcommentlist", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int state, Header[] headers,
							byte[] responseBody) {
						MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogcommentlist");
						JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
						// Each element of "list" is mapped straight onto BlogCommentBean fields.
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						List<BlogCommentBean> blogCommentBeans = new ArrayList<BlogCommentBean>();
						for(int i=0;i<jsonArray.size();i++){
							blogCommentBeans.add(jsonArray.getObject(i, BlogCommentBean.class));
						}
						Message msg = mHandler.obtainMessage(GET_MORE_COMMENT_SUCCESS,blogCommentBeans);
						mHandler.sendMessageDelayed(msg, 100);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Message msg = mHandler.obtainMessage(GET_MORE_COMMENT_FAILED);
						mHandler.sendMessageDelayed(msg, 100);
					}
				});
	}
	
	@Override
	protected void initView() {
		initHeadView();
		mPTRLV = (PullToRefreshListView) rootView
				.findViewById(R.id.blog_pull_refresh_list);
		// The adapter gets mHandler, so messages it sends (such as JGStartComment) are handled here too.
		mBRAdapter = new BlogReplyAdapter(appContext, mLayoutInflater,mHandler);
		mPTRLV.setAdapter(mBRAdapter);
		// Pulling the list reloads the reply from scratch instead of adding a page.
		mPTRLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				loadReply();
			}
		});
		// Reaching the bottom requests the page after the last comment: with cids 5, 9 and 12
		// loaded it sends lastcid 12, and with none loaded it sends -1.
		mPTRLV.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				List<BlogCommentBean> blogCommentBeans = mBRAdapter.getBlogReplyBean().getBlogCommentBeans();
				if(blogCommentBeans.size()==0){
					loadMoreReply(-1);
				}else{
					loadMoreReply(blogCommentBeans.get(blogCommentBeans.size()-1).getCid());
				}
			}
		});
	}

	@Override
	public void refresh() {
		try {
			if (mBRAdapter.getBlogReplyBean().getBlogCommentBeans().size() == 0){
				loadMoreReply(-1);
			} else if(mBRAdapter.getBlogReplyBean().getBlogCommentBeans().size() < 20){
				loadMoreReply(mBRAdapter.getItem(mBRAdapter.getCount()-1).getCid());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initHeadView() {
		backButton = (ImageButton) rootView.findViewById(R.id.blog_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});
		title = (TextView) rootView.findViewById(R.id.blog_title);
		title.setText("评论");
		rightTv = (TextView) rootView.findViewById(R.id.blog_edit);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText("举报");
		rightTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reporting needs an app login; without one the user is sent to LoginActivity and
				// no dialog appears.
				if(!appContext.isLogin()){
					//如果没有登陆，去登陆界面
					Intent intent=new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
					Toast.makeText(appContext,"请先登录！", Toast.LENGTH_SHORT).show();
				}else{
					// The report is started only when the user confirms this dialog.
					DialogUtil.dialog(mActivity, "是否举报该主题",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							report();
							dialog.dismiss();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Runs on the service executor; the blog call returns its result directly, and that result is
	 * then posted to mHandler.
	 */
	public void report(){
		service.execute(new Runnable() {
			@Override
			public void run() {
				// A user logged into the app but not into the blog is logged into the blog first,
				// so the report call has a blog session.
				if (!appContext.isBlogLogin() && appContext.isLogin()) {//免登陆
					AppClientV2.loginBlog(appContext);
				}
				try {
					// A false result becomes REPORT_FAILED with arg1 0, shown as "already
					// reported"; an AppException becomes REPORT_FAILED with arg1 1, shown as a
					// connection error.
					boolean isSuccess = AppClientV2.blogReport(appContext,rbean.getRid(), -1);
					if(isSuccess){
						mHandler.sendEmptyMessage(REPORT_SUCCESS);
					}else {
						mHandler.sendEmptyMessage(REPORT_FAILED);
					}
				} catch (AppException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(REPORT_FAILED, 1, 0));
				}
			}
		});
	}
	
	/**
	 * Processes every result and view change for this fragment; the request callbacks, the report
	 * task and the adapter only send messages here.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case JGConstant.LoadingShow://显示加载
				mLoadingView.setVisibility(View.VISIBLE);
				break;
			case JGConstant.LoadingHide://隐藏加载
				mLoadingView.setVisibility(View.GONE);
				break;
			case REPORT_SUCCESS:
				appContext.toast("举报成功", Toast.LENGTH_SHORT);
				break;
			case REPORT_FAILED:
				// An arg1 of 1 marks an exception from the report call; any other value is treated
				// as an earlier report of the same reply.
				if (msg.arg1 == 1) {
					appContext.toast(R.string.server_connect_failed, Toast.LENGTH_SHORT);
				} else {
					appContext.toast("您已经举报过了", Toast.LENGTH_SHORT);
				}
				break;
			case GET_REPLY_SUCCESS://刷新
				// onRefreshComplete ends the pull indicator; LoadingHide is queued as its own
				// message rather than applied here.
				mPTRLV.onRefreshComplete();
				mHandler.sendEmptyMessage(JGConstant.LoadingHide);
				BlogReplyBean blogReplyBean = (BlogReplyBean) msg.obj;
				mBRAdapter.setBlogReplyBean(blogReplyBean);
				mBRAdapter.notifyDataSetChanged();
				break;
			case GET_REPLY_FAILED:
				mHandler.sendEmptyMessage(JGConstant.LoadingHide);
				appContext.toast(R.string.server_connect_failed,Toast.LENGTH_SHORT);
				mPTRLV.onRefreshComplete();
				break;
			case GET_MORE_COMMENT_SUCCESS://加载更多
				mPTRLV.onRefreshComplete();
				mHandler.sendEmptyMessage(JGConstant.LoadingHide);
				@SuppressWarnings("unchecked")
				List<BlogCommentBean> blogCommentBeans = (List<BlogCommentBean>) msg.obj;
				// Appends to the list held by the adapter's current bean, so the new comments
				// appear after notifyDataSetChanged.
				mBRAdapter.getBlogReplyBean().getBlogCommentBeans().addAll(blogCommentBeans);
				mBRAdapter.notifyDataSetChanged();
				break;
			case GET_MORE_COMMENT_FAILED:
				mPTRLV.onRefreshComplete();
				mHandler.sendEmptyMessage(JGConstant.LoadingHide);
				appContext.toast(R.string.server_connect_failed,Toast.LENGTH_SHORT);
				break;
			// This case is never sent from this class. It opens the comment screen with type TypeComment
			// for the current rid.
			case JGConstant.JGStartComment://回复评论
				Intent intent = new Intent(mActivity,BlogCommentActivity.class);
				intent.putExtra("type", BlogCommentActivity.TypeComment);
				intent.putExtra("rid", rbean.getRid());
				mActivity.startActivity(intent);
				break;
			default:
				break;
			}
		};
	};
}
