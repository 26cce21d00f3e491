/*
 * Shows a pull-to-refresh list of prizes that the logged-in user can exchange for coins, with the
 * user's coin balance, and lets the user redeem one. The prize-list load and the exchange request
 * each post their outcome as a Message to JgHandler, which applies it to the views. A null payload
 * in either message means that request failed. A successful exchange starts a fresh list load, so
 * the balance and stock shown follow the server. The item click checks the balance in gold and the
 * list in items, both filled by the last successful load, before it offers an exchange.
 */
package com.norvatix.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.MallItemAdapter;
import com.norvatix.app.bean.CommonResponse;
import com.norvatix.app.bean.MallInfo;
import com.norvatix.app.bean.MallItem;
import com.norvatix.app.core.AppClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class MallActivity extends BaseFragmentActivity {

	/**
	 * Handler message carrying the parsed MallInfo from a list load, or null when the load failed.
	 */
	private static final int MSG_LOAD_MALL = 1;

	/**
	 * Handler message carrying the exchange CommonResponse, or null when the request failed.
	 */
	private static final int MSG_FINISH_EXCHANGE = 2;


	private ImageButton ibBack;
	private TextView tvTitle, tvJggold;

	private View loadingView;
	private View layoutExchangeResult;


	private PullToRefreshListView plvItems;
	private MallItemAdapter adapter;

	/**
	 * Coin balance from the last successful list load; it stays 0 until then, so any item with a
	 * positive price reads as unaffordable.
	 */
	private int gold = 0;

	/**
	 * Receives the results of both network requests; onDestroy clears its queue.
	 */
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
		setContentView(R.layout.page_mall);

		// Created before any request starts, because both request callbacks post to it.
		mHandler = new JgHandler(this);

		initView();

		// The loading overlay is inflated once and added centred above the page content; it starts
		// visible because the first list load begins right after.
		if (loadingView == null) {
			loadingView = LayoutInflater.from(appContext).inflate(
					R.layout.page_loading, null);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			loadingView.setVisibility(View.VISIBLE);
			addContentView(loadingView, params);
		}

		// Initial load; the same call also runs on each pull-down refresh and after each
		// successful exchange.
		getMallItems();
	}



	@Override
	protected void initView() {
		ibBack = (ImageButton) findViewById(R.id.blog_back);
		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MallActivity.this.finish();
			}
		});

		tvTitle = (TextView) findViewById(R.id.blog_title);
		tvTitle.setText("礼品商城");

		tvJggold = (TextView) findViewById(R.id.tvJggold);

		layoutExchangeResult = findViewById(R.id.layoutExchangeResult);
		layoutExchangeResult.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MallActivity.this, ExchangeResultActivity.class);
				startActivity(intent);
			}
		});

		plvItems = (PullToRefreshListView) findViewById(R.id.plvItems);
		// Only pulling down from the top is enabled, so the list can refresh but never pages in
		// more items.
		plvItems.setMode(Mode.PULL_FROM_START);
		plvItems.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getMallItems();
			}
		});

		plvItems.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// the pull-to-refresh header takes position 0
				int realPos = position - 1;
				// Checks run in order: balance first, then the item's isEnough flag, where any
				// value other than 1 shows the out-of-stock dialog; only an affordable, in-stock
				// item reaches the confirm dialog. Example: with gold 50 and price 80, 50 < 80, so
				// the balance dialog shows whatever isEnough holds.
				final MallItem item = items.get(realPos);
				if (gold < item.getPrice()) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(MallActivity.this)
							.setMessage("您的云朵币还不够领取该礼品哦，快去赚取云朵币吧！")
							.setNegativeButton("我知道了", null);
					dialog.create().show();
				} else {
					if (item.getIsEnough() != 1) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(MallActivity.this)
								.setMessage("小妹提醒：呀，活动太受欢迎了，今天的奖励已发放完毕，请改日领取！")
								.setNegativeButton("我知道了", null);
						dialog.create().show();
					} else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(MallActivity.this)
								.setMessage("确定要兑换奖品吗？")
								.setNegativeButton("取消", null)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The exchange request is sent only after the user
										// confirms, using the final item captured from the click.
										exchangeMallItem(item.getId());
									}
								});
						dialog.create().show();
					}
				}
			}
		});

		adapter = new MallItemAdapter(appContext);
		plvItems.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		// Drops queued results so pending loads or exchanges do not update the views of a
		// destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Requests the prize list for the logged-in user, sent by id and token, and posts the parsed
	 * MallInfo to the handler as MSG_LOAD_MALL.
	 */
	private void getMallItems() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());

		AppClient.get("https://api.appserver.example/api/action=referenceprizelist", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] headers, byte[] responseBody) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:referenceprizelist");
				// The body is decoded with the platform default charset and mapped onto MallInfo
				// by field name.
				MallInfo mallInfo = JSONObject.parseObject(new String(responseBody), MallInfo.class);
				Message msg = mHandler.obtainMessage(MSG_LOAD_MALL, mallInfo);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				appContext.toast("加载礼品列表失败！", Toast.LENGTH_SHORT);
				// With a null payload the handler still ends the refresh and hides the overlay,
				// and the previous list and balance stay in place.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_LOAD_MALL, null));
			}
		});
	}

	/**
	 * Prize list shown by the adapter and replaced on each successful load; item clicks index into
	 * it.
	 */
	private List<MallItem> items;

	/**
	 * Shows the overlay, then asks the server to exchange the given prize for the logged-in user;
	 * the outcome reaches the handler as MSG_FINISH_EXCHANGE.
	 */
	private void exchangeMallItem(int prizeId) {
		loadingView.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", appContext.getLoginId());
		params.put("user_token", appContext.getLoginToken());
		params.put("prizeid", prizeId);
		AppClient.get("https://api.appserver.example/api/action=getreferenceprize", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] headers, byte[] responseBody) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getreferenceprize");
				CommonResponse response = new CommonResponse();
				// Only Code and Message are read; getIntValue yields 0 when Code is absent, and
				// the handler takes 0 as success.
				JSONObject jsonObject = JSONObject.parseObject(new String(responseBody));
				int code = jsonObject.getIntValue("Code");
				String message = jsonObject.getString("Message");
				response.setCode(code);
				response.setMessage(message);
				Message msg = mHandler.obtainMessage(MSG_FINISH_EXCHANGE, response);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_FINISH_EXCHANGE, null));
			}
		});
	}


	/**
	 * Applies network results to the views; the weak reference lets it ignore messages once the
	 * activity has been collected.
	 */
	private class JgHandler extends Handler {
		private WeakReference<MallActivity> mOuter;

		public JgHandler(MallActivity activity) {
			mOuter = new WeakReference<MallActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final MallActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case MSG_LOAD_MALL:
					// The overlay and refresh header are reset on both success and failure, before
					// the payload is checked.
					loadingView.setVisibility(View.GONE);
					plvItems.onRefreshComplete();
					if (msg.obj != null) {
						MallInfo mallInfo = (MallInfo) msg.obj;
						gold = mallInfo.getGold();
						tvJggold.setText("" + gold);
						items = mallInfo.getPrizeList();
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
					}
					break;
				case MSG_FINISH_EXCHANGE:
					AlertDialog.Builder dialog = new AlertDialog.Builder(MallActivity.this);
					CommonResponse response = (CommonResponse) msg.obj;
					if (response != null) {
						// Code 0 means the exchange went through, so the list is reloaded at once
						// to pick up the new balance and stock. Each # in the server message
						// becomes a line break in the dialog title, e.g. "A#B" shows A and B on
						// two lines.
						if (response.getCode() == 0) {
							getMallItems();
							dialog.setTitle(response.getMessage().replace("#", "\n"))
								.setNegativeButton("我知道了", null)
								.setPositiveButton("去兑换记录查看", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(MallActivity.this, ExchangeResultActivity.class);
										startActivity(intent);
									}
								});
							dialog.create().show();
						} else {
							// Any other code shows the server's message as a toast.
							appContext.toast(response.getMessage(), Toast.LENGTH_SHORT);
						}
						loadingView.setVisibility(View.GONE);
					} else {
						appContext.toast("兑换奖品失败！", Toast.LENGTH_SHORT);
						loadingView.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
