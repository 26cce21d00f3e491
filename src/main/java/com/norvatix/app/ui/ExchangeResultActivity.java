/*
 * Shows the logged-in user's exchange records in a pull-to-refresh list. On creation a centred
 * loading view is overlaid and a request is sent with the login id and token; pulling down from
 * the top sends it again. The HTTP callback parses the Records field into the results field and
 * signals the outcome to JgHandler with one of two message codes. The handler either fills the
 * list or shows an error toast, and in both cases ends the refresh and hides the loading view.
 * onDestroy drops queued messages so none reach a finished screen.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.ExchangeResultAdapter;
import com.norvatix.app.bean.ExchangeResult;
import com.norvatix.app.core.AppClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class ExchangeResultActivity extends BaseFragmentActivity{
	/**
	 * Message codes sent by the request callback and switched on in JgHandler.
	 */
	private static final int MSG_LOAD_EXCHANGE_RESULT_SUCCEED = 1;
	private static final int MSG_LOAD_EXCHANGE_RESULT_FAILED = 2;
	
	private ImageButton ibBack;
	private TextView tvTitle;
	private PullToRefreshListView plvExchangeResult;
	private ExchangeResultAdapter adapter;
	
	/**
	 * Written by the request callback and read by JgHandler on success; each refresh replaces it
	 * rather than merging.
	 */
	private List<ExchangeResult> results;
	
	private View loadingView;
	
	private JgHandler mHandler;
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_exchange_result);
		mHandler = new JgHandler(this);
		
		initView();
		// The overlay is added once on top of the content layout and afterwards only hidden, so
		// later refreshes show just the pull indicator.
		if (loadingView == null) {
			loadingView = LayoutInflater.from(appContext).inflate(R.layout.page_loading, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			loadingView.setVisibility(View.VISIBLE);
			this.addContentView(loadingView, params);
		}
		
		getExchangeResult();
	}

	@Override
	protected void initView() {
		ibBack = (ImageButton) findViewById(R.id.blog_back);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvTitle = (TextView) findViewById(R.id.blog_title);
		tvTitle.setText("兑换记录");
		
		plvExchangeResult = (PullToRefreshListView) findViewById(R.id.plvExchangeResult);
		// Only a pull down from the top triggers a refresh; there is no load-more from the bottom.
		plvExchangeResult.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		plvExchangeResult.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getExchangeResult();
			}
		});
		adapter = new ExchangeResultAdapter(appContext);
		plvExchangeResult.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive; a message arriving after
	 * it has been collected is ignored.
	 */
	private class JgHandler extends Handler{
		private WeakReference<ExchangeResultActivity> mOuter;
		
		public JgHandler(ExchangeResultActivity activity){
			mOuter = new WeakReference<ExchangeResultActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final ExchangeResultActivity outer = mOuter.get();
			if(outer != null){
				switch (msg.what) {
				case MSG_LOAD_EXCHANGE_RESULT_SUCCEED:
					// Ends the pull indicator, then shows the parsed list and hides the overlay.
					plvExchangeResult.onRefreshComplete();
					adapter.setResults(results);
					adapter.notifyDataSetChanged();
					loadingView.setVisibility(View.GONE);
					break;
				case MSG_LOAD_EXCHANGE_RESULT_FAILED:
					plvExchangeResult.onRefreshComplete();
					appContext.toast("获取用户兑换记录错误", Toast.LENGTH_SHORT);
					loadingView.setVisibility(View.GONE);
				default:
					break;
				}
			}
		}
		
	}
	
	/**
	 * Every path sends one message. Success needs Records to be a non-empty string that parses to
	 * a non-null list. A missing or empty field, a null JSON object, a parse exception or an HTTP
	 * failure all send the failure message.
	 */
	private void getExchangeResult(){
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("user_id", appContext.getLoginId());
		parameters.put("user_token", appContext.getLoginToken());
		AppClient.get("https://api.exchange-records.example/api/action=referenceuserrecord", parameters, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Logs the analytics event for every successful HTTP response, before the body is
				// checked.
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:referenceuserrecord");
				try {
					// The body is decoded with the platform's default charset.
					JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
					if(jsonObject != null){
						String recordStr = jsonObject.getString("Records");
						if(recordStr != null && !"".equals(recordStr)){
							results = JSONArray.parseArray(recordStr, ExchangeResult.class);
							
							if(results != null){
								mHandler.sendEmptyMessage(MSG_LOAD_EXCHANGE_RESULT_SUCCEED);
							}else{
								mHandler.sendEmptyMessage(MSG_LOAD_EXCHANGE_RESULT_FAILED);
							}
						}else{
							mHandler.sendEmptyMessage(MSG_LOAD_EXCHANGE_RESULT_FAILED);
						}
					}else{
						mHandler.sendEmptyMessage(MSG_LOAD_EXCHANGE_RESULT_FAILED);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(MSG_LOAD_EXCHANGE_RESULT_FAILED);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mHandler.sendEmptyMessage(MSG_LOAD_EXCHANGE_RESULT_FAILED);
			}
		});
	}
	

}
