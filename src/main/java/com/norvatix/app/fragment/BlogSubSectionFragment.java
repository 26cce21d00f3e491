/*
 * Shows a paged list of blog topics for the subsection passed in the "sbean" argument. Pages load
 * on the background executor, and results reach the main thread through one Handler.
 * Pull-to-refresh reloads the first page with a last-topic id of -1. Reaching the end of the list
 * asks for the page after the last loaded topic's id and appends it. The same handler checks a
 * reply count to show or hide a red badge, and handles like and topic-selection messages from the
 * list adapter, which is given this handler.
 */
package com.norvatix.app.fragment;

import android.app.Activity;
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

import com.welvivio.app.utils.ImageUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.BlogSubSectionAdapter;
import com.norvatix.app.bean.BlogHomeSubSectionBean;
import com.norvatix.app.bean.BlogTopicBean;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.JGConstant;
import com.norvatix.app.listener.OnBlogSelectedListener;
import com.norvatix.app.ui.BlogCommentActivity;
import com.norvatix.app.ui.Login;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BlogSubSectionFragment extends BaseFragment{

	/**
	 * Result codes posted by loadBlogSubSection; for success, arg1 says whether to replace the
	 * list or append to it.
	 */
	protected static final int GetTopicsFailed = 0x223;
	protected static final int GetTopicsSuccess = 0x222;
	private PullToRefreshListView mPTRLV;
	private List<BlogTopicBean> mBlogTopicBeans;
	private BlogSubSectionAdapter bSSAdpater;
	private BlogHomeSubSectionBean mSubBean;
	private ImageView editButton,redBean;
	private long time = 0;
	/**
	 * Badge and polling codes, handled only inside mHandler.
	 */
	private static final int ShowRedBean = 0x112D;
	private static final int HideRedBean = 0x112E;
	private static final int LoadReplyCount = 0x113D;
	private OnBlogSelectedListener mOnBlogSelectedListener;

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts a fresh reply-count check; the handler drops any pending check first,
		// so checks do not pile up.
		mHandler.sendEmptyMessage(LoadReplyCount);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept across view recreation, so setup, the first page load and
		// skinning run once, while the reply-count check runs on every call.
		if(rootView == null){
			rootView = mLayoutInflater.inflate(R.layout.blog_subsection_fg, null);
			// The "sbean" argument must be set; its sid picks the topic list and the post target,
			// and its title fills the header.
			mSubBean = (BlogHomeSubSectionBean) getArguments().getSerializable("sbean");
			initView();
			loadBlogSubSection(-1);
			changeSkin();
			changeColor();
		}
		mHandler.sendEmptyMessage(LoadReplyCount);
		return rootView;
	}
	
	/**
	 * A lasttid of -1 marks a first-page load (arg1 = 1, replace); any other value, such as a last
	 * topic id of 512, marks a next-page load (arg1 = 2, append).
	 */
	public void loadBlogSubSection(final int lasttid){
		service.execute(new Thread(){
			public void run() {
				try {
					mHandler.sendEmptyMessage(JGConstant.LoadingShow);
					final List<BlogTopicBean> blogTopicBeans = AppClientV2.getBlogTopicList(appContext, mSubBean.getSid(),lasttid);
					Message msg = mHandler.obtainMessage(GetTopicsSuccess);
					msg.obj = blogTopicBeans;
					if(lasttid == -1)msg.arg1 = 1;
					else msg.arg1 = 2;
					mHandler.sendMessageDelayed(msg, 100);
					MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogtopiclist");
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(GetTopicsFailed);
					mHandler.sendMessageDelayed(msg, 100);
				}
			}
		});
	}

	@Override
	protected void changeSkin() {
		View head = rootView.findViewById(R.id.blog_header_skin_bg);
		ImageUtils.setCustomBackground(head, "bg_header", appContext);
		ImageView backButton = (ImageView) rootView.findViewById(R.id.blog_back);
		ImageUtils.setCustomImageView(backButton, "icon_menu_back", appContext);
	}

	@Override
	protected void changeColor() {
		ImageUtils.setSkinColor(rightTv, "color_head_title");
		ImageUtils.setSkinColor(title, "color_head_title");
	}
	
	@Override
	protected void initView(){
		//导航栏
		initHeadView();
		mPTRLV = (PullToRefreshListView) rootView.findViewById(R.id.blog_subsection_list);
		mBlogTopicBeans = new ArrayList<BlogTopicBean>();
		bSSAdpater = new BlogSubSectionAdapter(mActivity, appContext, mLayoutInflater, mHandler, mBlogTopicBeans);
		mPTRLV.setAdapter(bSSAdpater);
		mPTRLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				loadBlogSubSection(-1);
			}
		});
		mPTRLV.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// With no topics loaded there is no last id to page from, so no request is made.
				if(mBlogTopicBeans.isEmpty()) return;
				BlogTopicBean lastTopic = mBlogTopicBeans.get(mBlogTopicBeans.size() - 1);
				loadBlogSubSection(lastTopic.getTid());
			}
		});
		editButton = (ImageView) rootView.findViewById(R.id.blog_subsection_edit);
		editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged-in users open the topic editor for this subsection; others are sent to
				// the login screen.
				if(appContext.isLogin()){
					Intent intent = new Intent(mActivity,BlogCommentActivity.class);
			        intent.putExtra("type", BlogCommentActivity.TypeTopic);
			        intent.putExtra("sid", mSubBean.getSid());
			        mActivity.startActivity(intent);
				}else{
					Intent intent = new Intent(mActivity,Login.class);
			        mActivity.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void refresh() {
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement the listener, the cast failure is only logged and
			// the listener stays null.
			mOnBlogSelectedListener = (OnBlogSelectedListener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A rid of -1 is passed for likes on a topic rather than a reply; failures are ignored without
	 * feedback.
	 */
	private void postLike(final int tmpTid,final int tmpRid){
		service.execute(new Thread(){
			public void run() {
				try {
					AppClientV2.pubLike(appContext, tmpTid, tmpRid);
				} catch (Exception e) {
				}
			}
		});
	}
	
	private void initHeadView(){
		backButton = (ImageButton) rootView.findViewById(R.id.blog_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});
		title = (TextView) rootView.findViewById(R.id.blog_title);
		title.setText(mSubBean.getTitle());
		rightTv = (TextView) rootView.findViewById(R.id.blog_edit);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnBlogSelectedListener.onMessSelected();
			}
		});
		redBean = (ImageView) rootView.findViewById(R.id.blog_redbean);
	}
	
	/**
	 * Message codes: LoadingShow and LoadingHide show and hide the loading view. The adapter is given this handler,
	 * so JGTopicLike and JGTopic are not sent from this class itself.
	 */
	final private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every branch runs on the thread that owns this handler, so list and view updates
			// here stay off the worker threads.
			switch(msg.what) { 
			case JGConstant.LoadingShow:
				mLoadingView.setVisibility(View.VISIBLE);
				break;
			case JGConstant.LoadingHide:
				mLoadingView.setVisibility(View.GONE);
				break;
			case GetTopicsSuccess:
				mHandler.sendEmptyMessage(JGConstant.LoadingHide);
				final List<BlogTopicBean> blogTopicBeans = (List<BlogTopicBean>) msg.obj;
				// Case 1 replaces the whole list, even with an empty result; case 2 appends only
				// when the page has items.
				switch (msg.arg1) {
				case 1:
					mBlogTopicBeans.clear();
					mBlogTopicBeans.addAll(blogTopicBeans);
					bSSAdpater.notifyDataSetChanged();
					break;
				case 2:
					if(blogTopicBeans != null && blogTopicBeans.size() > 0){
						mBlogTopicBeans.addAll(blogTopicBeans);
						bSSAdpater.notifyDataSetChanged();
					}else{
						// An empty next page leaves the list unchanged and only updates the
						// timestamp, at most once a second.
						if(System.currentTimeMillis() - time >= 1000){
							time = System.currentTimeMillis();
						}
					}
					break;
				}
				// The pull-to-refresh indicator is ended for both first-page and next-page
				// results.
				mPTRLV.onRefreshComplete();
				break;
			case GetTopicsFailed:
				mHandler.sendEmptyMessage(JGConstant.LoadingHide);
				appContext.toast(R.string.server_connect_failed, Toast.LENGTH_SHORT);
				mPTRLV.onRefreshComplete();
				break;
			case ShowRedBean:
				// Clears any queued duplicates; the badge then stays shown, and no further check
				// is scheduled from here.
				mHandler.removeMessages(ShowRedBean);
				redBean.setVisibility(View.VISIBLE);
				break;
			case HideRedBean:
				redBean.setVisibility(View.GONE);
				// A zero count schedules the next check 30 seconds later.
				mHandler.sendEmptyMessageDelayed(LoadReplyCount, 30000);
				break;
			case LoadReplyCount:
				// Removing pending checks first keeps a single polling chain when onResume and
				// onCreateView also trigger one.
				mHandler.removeMessages(LoadReplyCount);
				getReplyCount();
				break;
			case JGConstant.JGTopicLike:
				// arg1 holds the topic id from the adapter.
				postLike(msg.arg1,-1);
				break;
			case JGConstant.JGTopic:
				// The adapter puts the selected topic in the message bundle under "topicbean".
				BlogTopicBean blogTopicBean = (BlogTopicBean) msg.getData().getSerializable("topicbean");
				mOnBlogSelectedListener.onTopicSelected(blogTopicBean);
				break;
			}
		} 
	};
	
	private void getReplyCount(){
		service.execute(new Thread(){
			public void run() {
				try {
					// When the user is not logged in to both the app and the blog, nothing is
					// posted back, so checking stops until the next resume or view creation.
					if(appContext.isLogin() && appContext.isBlogLogin()){
						int counter = AppClientV2.getReplyCount(appContext);
						if(counter != 0){
							mHandler.sendEmptyMessage(ShowRedBean);
						}else{
							mHandler.sendEmptyMessage(HideRedBean);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed request retries after the same 30-second delay.
					mHandler.sendEmptyMessageDelayed(LoadReplyCount, 30000);
				}
			}
		});
	}
}
