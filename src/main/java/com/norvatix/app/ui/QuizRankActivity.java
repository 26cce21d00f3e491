/*
 * Shows a pull-to-refresh leaderboard of quiz rankings plus the current user's own rank and gold
 * total, each fetched by a separate asynchronous GET. Response callbacks store parsed results in
 * fields and post a message to mHandler, whose handleMessage writes them into the views. onCreate
 * runs initView before the requests so the list, adapter and text views exist when results arrive.
 * A loading overlay covers the screen until the leaderboard request ends, and a pull refresh
 * reruns only that request.
 */
package com.norvatix.app.ui;

import android.graphics.drawable.ColorDrawable;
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
import com.norvatix.app.adapter.QuizRankAdapter;
import com.norvatix.app.bean.QuizRank;
import com.norvatix.app.core.AppClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class QuizRankActivity extends BaseFragmentActivity {

	private ImageButton ibBack;
	private TextView tvTitle;
	
	private TextView tvQuizRank;
	private TextView tvQuizIncome;
	
	private PullToRefreshListView plvQuizRank;
	private QuizRankAdapter adapter;
	private List<QuizRank> rankList;
	
	private View loadingView;
	
	/**
	 * Fallback rank text, shown until the server returns a non-empty rank.
	 */
	private String userRank = "未知";
	/**
	 * Starts at zero so the income formatting never receives null.
	 */
	private BigDecimal userIncome = BigDecimal.ZERO;
	
	private static final int MSG_LOAD_QUIZ_RANK = 1;
	private static final int MSG_LOAD_USER_QUIZ_RANK = 2;
	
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
		setContentView(R.layout.page_quiz_rank);
		initView();
		// The overlay is inflated and layered centered over the content with addContentView; it
		// stays visible until a leaderboard response hides it.
		if(loadingView == null) {
			loadingView = LayoutInflater.from(appContext).inflate(R.layout.page_loading, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			loadingView.setVisibility(View.VISIBLE);
			addContentView(loadingView, params);
		}
		getQuizRank();
		getQuizIncome();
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
		tvTitle.setText("竞猜土豪榜");
		
		tvQuizIncome = (TextView) findViewById(R.id.tvQuizIncome);
		tvQuizRank = (TextView) findViewById(R.id.tvQuizRank);
	
		plvQuizRank = (PullToRefreshListView) findViewById(R.id.plvQuizRank);
		//设置Selector图片全透明
		plvQuizRank.getRefreshableView().setSelector(new ColorDrawable(appContext.getResources().getColor(R.color.full_transparent)));
		plvQuizRank.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		plvQuizRank.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getQuizRank();
			}
		});
		adapter = new QuizRankAdapter(appContext);
		plvQuizRank.setAdapter(adapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void getQuizRank() {		
		// 调用接口获取竞猜排行榜
		AppClient.get("http://api.sample.example/api/action=GetQuizTop", null, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The body is parsed as a JSON array of QuizRank objects and kept in rankList
				// until the handler passes it to the adapter.
				rankList = JSONArray.parseArray(new String(responseBody), QuizRank.class);
				mHandler.sendEmptyMessage(MSG_LOAD_QUIZ_RANK);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Failure also hides the overlay and ends the refresh indicator, so neither the
				// first load nor a pull refresh leaves a spinner running.
				loadingView.setVisibility(View.GONE);
				plvQuizRank.onRefreshComplete();
				Toast.makeText(appContext, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void getQuizIncome() {		
		//调用接口获取当前用户的竞猜排名和收益
		Map<String, Object> params = new HashMap<String, Object>();
		// The request identifies the user by login id and token.
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		AppClient.get("https://api.sample.example/api/action=GetQuizTopRanking", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Logs an analytics event for each successful request.
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getQuizTopRank");
				JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
				userRank = jsonObject.getString("Ranking");
				// A missing or empty Ranking falls back to the default text, and a missing Gold
				// falls back to zero.
				if(userRank == null || "".equals(userRank)) {
					userRank = "未知";
				}
				userIncome = jsonObject.getBigDecimal("Gold");
				if(userIncome == null) {
					userIncome = BigDecimal.ZERO;
				}
				mHandler.sendEmptyMessage(MSG_LOAD_USER_QUIZ_RANK);
			}
			
			// A failed request shows nothing and leaves the previous rank and income values in
			// place.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can update
	 * views posted from the response callbacks.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_LOAD_QUIZ_RANK:				
				loadingView.setVisibility(View.GONE);
				plvQuizRank.onRefreshComplete();
				// The adapter's list is replaced wholesale by the latest response, then the list
				// view is redrawn.
				adapter.setRankList(rankList);
				adapter.notifyDataSetChanged();
				break;
			case MSG_LOAD_USER_QUIZ_RANK:	
				tvQuizRank.setText(userRank);
				// Always two decimal places, e.g. 1234.5 becomes 1234.50 and zero becomes 0.00.
				DecimalFormat df = new DecimalFormat("0.00");
				tvQuizIncome.setText(df.format(userIncome.doubleValue()));
			default:
				break;
			}
		};
	};
}
