/*
 * Shows the current user's blog reply messages in a pull-to-refresh list and loads them page by
 * page, using the server's rmid value as a cursor. Each request goes through AppClient. Its result
 * is posted to mHandler, which either replaces the adapter's list (first page, rmid -1) or appends
 * to it (later pages), and ends the refresh indicator in every load case. The same Handler also
 * handles JGConstant codes: it turns them into OnBlogSelectedListener callbacks on the host
 * activity or opens BlogCommentActivity. The scroll listener and the Handler share mRequestedRmid
 * so that the same page is not requested twice.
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.BlogMessAdapter;
import com.norvatix.app.bean.BlogMessBean;
import com.norvatix.app.bean.BlogReplyBean;
import com.norvatix.app.bean.BlogTopicBean;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.JGConstant;
import com.norvatix.app.listener.OnBlogSelectedListener;
import com.norvatix.app.ui.BlogCommentActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class BlogMessFragment extends BaseFragment{

	/**
	 * These codes share the switch in mHandler with the JGConstant cases, so their values must
	 * stay distinct from those.
	 */
	protected static final int LOADMORE = 18;
	protected static final int LOADFIRST = 17;
	protected static final int LOADFAILED = 19;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container,savedInstanceState);
		// rootView survives view recreation, so inflating and the first fetch happen only once and
		// a returning fragment keeps its list.
		if(rootView==null){
			rootView = mLayoutInflater.inflate(R.layout.blog_message_layout, null);	
			initView();
			loadMessage(-1);
		}
		return rootView;
    }
	
	/**
	 * 获取消息列表
	 */
	private void loadMessage(final int rmid){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", appContext.getmBlogUser().getUid());
		params.put("rmid", rmid);
		AppClient.get("http://api.example/api/action=blogreplymessage", 
				params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int state, Header[] headers, byte[] response) {
				MobclickAgent.onEvent(appContext,
						"NetWorkRequest_Action:blogreplymessage");
				JSONObject json = JSON.parseObject(new String(response));
				JSONArray jsonArray = json.getJSONArray("list");
				List<BlogMessBean> mBlogMessBeans = new ArrayList<BlogMessBean>();
				for(int i=0;i<jsonArray.size();i++){
					mBlogMessBeans.add(jsonArray.getObject(i, BlogMessBean.class));
				}
				// An empty page is treated like a failure, because LOADFAILED clears
				// mRequestedRmid and a later scroll to the bottom may retry the same cursor.
				if(mBlogMessBeans.size()>0){
					// For example, rmid -1 gives LOADFIRST (17) and the list is replaced; rmid 42
					// gives LOADMORE (18) and the rows are appended.
					Message msg = mHandler.obtainMessage(rmid==-1?LOADFIRST:LOADMORE, mBlogMessBeans);
					mHandler.sendMessage(msg);	
				} else {
					// nothing new: still end the refresh indicator
					mHandler.sendEmptyMessage(LOADFAILED);
				}
	
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mHandler.sendEmptyMessage(LOADFAILED);
			}
	    });	
	}
	
	@Override
	public void refresh() {

	}
	
	private PullToRefreshListView mPTRLV;
	private BlogMessAdapter blogMessAdapter;
	/**
	 * Holds the cursor of the last page requested from scrolling; -1 means none, and that value is
	 * restored after a first load or a failure.
	 */
	private int mRequestedRmid = -1;
	protected ImageView backButton;
	protected TextView title;
	protected TextView rightTv;
	
	@Override
	protected void initView() {
		initHeadView();
		mPTRLV = (PullToRefreshListView) rootView.findViewById(R.id.blog_pull_refresh_list);
		blogMessAdapter = new BlogMessAdapter(appContext, mLayoutInflater , mHandler);
		mPTRLV.setAdapter(blogMessAdapter);
		mPTRLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMessage(-1);
			}
		});
		mPTRLV.setEmptyView(rootView.findViewById(R.id.message_empty));
		mPTRLV.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Stops getItem(-1) from being called while the list is still empty.
				if(blogMessAdapter.getCount() == 0) return;
				int rmid = blogMessAdapter.getItem(blogMessAdapter.getCount()-1).getRmid();
				// This callback can fire again while the bottom stays visible. If the last row's
				// rmid is 42 and 42 was already requested, nothing is sent. Once LOADMORE appends
				// rows ending at a new rmid such as 30, the check passes again, because LOADMORE
				// leaves mRequestedRmid at 42.
				if(rmid==mRequestedRmid){
					return;
				}
				mRequestedRmid = rmid;
				loadMessage(rmid);
			} 
		});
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
		title.setText("消息");
		rightTv = (TextView) rootView.findViewById(R.id.blog_edit);
		
	}
	

	private final Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOADFAILED:
				mRequestedRmid = -1;
				mPTRLV.onRefreshComplete();
				break;
			case LOADFIRST:
				mRequestedRmid = -1;
				mPTRLV.onRefreshComplete();
				List<BlogMessBean> mBlogMessBeans = (List<BlogMessBean>) msg.obj;
				// Clearing and refilling the adapter's own backing list makes notifyDataSetChanged
				// show only the new first page.
				blogMessAdapter.getmBlogMessBeans().clear();
				blogMessAdapter.getmBlogMessBeans().addAll(mBlogMessBeans);
				blogMessAdapter.notifyDataSetChanged();
				break;
			case LOADMORE:
				mPTRLV.onRefreshComplete();
				List<BlogMessBean> mBlogMessBeanMoreList = (List<BlogMessBean>)msg.obj;
				blogMessAdapter.getmBlogMessBeans().addAll(mBlogMessBeanMoreList);
				blogMessAdapter.notifyDataSetChanged();
				break;
			// In this case arg1 carries the topic id and obj carries its title string.
			case JGConstant.JGTopic:
				BlogTopicBean blogTopicBean = new BlogTopicBean();
				blogTopicBean.setTid(msg.arg1);
				blogTopicBean.setTitle((String) msg.obj);
				mOnBlogSelectedListener.onTopicSelected(blogTopicBean);
				break;
			case JGConstant.JGREPLY:
				BlogReplyBean blogReplyBean = new BlogReplyBean();
				blogReplyBean.setRid(msg.arg1);
				mOnBlogSelectedListener.onReplySelected(blogReplyBean);
				break;
			// Both comment cases open the same screen with type TypePostReply; this one passes cid, the next
			// passes tid.
			case JGConstant.CommentC:
				Intent commentIntent = new Intent(mActivity,BlogCommentActivity.class);
				// The ids are read from the message's Bundle; a key that is absent is read as 0 by
				// Bundle.getInt.
				Bundle cBundle =msg.getData();
				commentIntent.putExtra("type", BlogCommentActivity.TypePostReply);
				commentIntent.putExtra("rid", cBundle.getInt("rid"));
				commentIntent.putExtra("cid", cBundle.getInt("cid"));
				commentIntent.putExtra("touid", cBundle.getInt("touid"));
				startActivity(commentIntent);
				break;
			case JGConstant.CommentR:
				Intent replyIntent = new Intent(mActivity,BlogCommentActivity.class);
				replyIntent.putExtra("type", BlogCommentActivity.TypePostReply);
				Bundle rBundle =msg.getData();
				replyIntent.putExtra("rid", rBundle.getInt("rid"));
				replyIntent.putExtra("tid", rBundle.getInt("tid"));
				replyIntent.putExtra("touid", rBundle.getInt("touid"));
				startActivity(replyIntent);
				break;
			default:
				break;
			}
		};
	};
	
	private OnBlogSelectedListener mOnBlogSelectedListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement OnBlogSelectedListener, the cast exception is only
		// printed and the field stays null. The JGTopic and JGREPLY cases call through this field.
		try {
			mOnBlogSelectedListener = (OnBlogSelectedListener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
