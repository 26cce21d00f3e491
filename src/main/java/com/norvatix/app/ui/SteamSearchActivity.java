/*
 * Looks up a user by id through a remote search request and lists the result together with locally
 * stored search history. onCreate loads the history into the shared users list and shows it under
 * a history header with its count. Each search action clears that list, sends the id, parses the
 * response into one SteamUser, appends it and stores it in history, then posts a message to
 * JgHandler. The handler rebinds the adapter and shows a result count, or shows a toast when the
 * request fails. The adapter, the row click listener and the handler all read the same users list,
 * so a row's position indexes straight into it.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.R;
import com.norvatix.app.adapter.SteamUserAdapter;
import com.norvatix.app.bean.SteamUser;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.db.VideoDBManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * Steam记录搜索页面
 */
public class SteamSearchActivity extends BaseFragmentActivity {
	/**
	 * Message codes that the request callbacks send to mHandler; handleMessage switches on them.
	 */
	private static final int MSG_SEARCH_SUCCEED = 1;
	private static final int MSG_SEARCH_FAILED = 2;

	/**
	 * Created in onCreate before any request can be sent; onDestroy clears its queue so no list
	 * update runs after the activity is destroyed.
	 */
	private JgHandler mHandler;

	private ImageButton ibBack;

	private EditText etUserId;

	private View layoutResult;

	private TextView tvResultNum;

	private ListView lvUser;

	private SteamUserAdapter adapter;

	private VideoDBManager dbManager;

	/**
	 * The same list object is handed to the adapter, so clearing or adding to it changes what the
	 * list shows once notifyDataSetChanged runs; it is null if loading history failed or returned
	 * null.
	 */
	private List<SteamUser> users;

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
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued success or failure message still waiting to update the views.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new JgHandler(this);
		// dbManager must be set, and initView must run, before getUserSearchHistory, which uses
		// the adapter, layoutResult and tvResultNum.
		dbManager = appContext.getDbManager();
		setContentView(R.layout.page_steam_search);
		initView();
		getUserSearchHistory();
	}

	@Override
	protected void initView() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etUserId = (EditText) findViewById(R.id.etUserId);
		etUserId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action starts a request, and empty text is ignored; returning
				// true consumes every editor action, including ones that are not searches.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String userId = etUserId.getText().toString();
					if (userId != null && !"".equals(userId)) {
						// 开始搜索
						search(userId);
					}
				}
				return true;
			}
		});

		layoutResult = findViewById(R.id.layoutResult);

		tvResultNum = (TextView) findViewById(R.id.tvResultNum);

		lvUser = (ListView) findViewById(R.id.lvUser);
		adapter = new SteamUserAdapter(appContext);
		lvUser.setAdapter(adapter);
		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is valid here because the adapter was given this same users list.
				SteamUser user = users.get(position);
				Intent intent = new Intent(SteamSearchActivity.this, PlayRecordActivity.class);
				intent.putExtra("steamUser", user);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}


	private void search(String userId) {
		// 历史记录读取失败时列表可能为空
		if (users == null) {
			users = new ArrayList<SteamUser>();
		}
		// History rows vanish as soon as a search starts, and the list stays empty while the
		// request is pending.
		users.clear();
		adapter.setUsers(users);
		adapter.notifyDataSetChanged();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("dota2id", userId);
		AppClient.get("http://api.gameportal.example/api/action=dota2search", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:dota2search");
				String data = new String(responseBody);
				// The whole body is parsed as a single object, so a search yields at most one row;
				// a null parse still sends the success message, and the header then shows a count
				// of 0.
				SteamUser user = JSONObject.parseObject(data, SteamUser.class);
				if (user != null) {
					users.add(user);
					// 添加到Steam用户查询记录
					addUserSearchHistory(user);
				}
				mHandler.sendEmptyMessage(MSG_SEARCH_SUCCEED);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the list stays empty after the earlier clear, and only a toast is
				// shown.
				mHandler.sendEmptyMessage(MSG_SEARCH_FAILED);
			}
		});
	}

	private void getUserSearchHistory() {
		try {
			// The result area is shown only when there is at least one stored user; otherwise it
			// keeps its layout visibility.
			users = dbManager.getAllSteamUserSearchHistory();
			if (users != null && users.size() > 0) {
				adapter.setUsers(users);
				adapter.notifyDataSetChanged();
				layoutResult.setVisibility(View.VISIBLE);
				tvResultNum.setText("历史记录（" + users.size() + "）");
			}
		} catch (VideoDBManager.SQLException e) {
			e.printStackTrace();
		}
	}

	private void addUserSearchHistory(SteamUser user) {
		try {
			// Skips the insert when the manager reports the user is already stored, so repeated
			// searches add no second history row; database errors are printed and the search
			// result is still shown.
			if (!dbManager.isSteamUserSearchHistoryExisted(user)) {
				dbManager.addSteamUserSearchHistory(user);
			}
		} catch (VideoDBManager.SQLException e) {
			e.printStackTrace();
		}
	}

	private class JgHandler extends Handler {
		//持有弱引用HandlerActivity,GC回收时会被回收掉.
		private WeakReference<SteamSearchActivity> mOuter;

		public JgHandler(SteamSearchActivity activity) {
			mOuter = new WeakReference<SteamSearchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are handled only while the weak reference still resolves to the activity.
			SteamSearchActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
					case MSG_SEARCH_SUCCEED:
						adapter.setUsers(users);
						adapter.notifyDataSetChanged();
						layoutResult.setVisibility(View.VISIBLE);
						// users is guarded against null, which gives a count of 0.
						int userCount = users != null ? users.size() : 0;
						tvResultNum.setText("结果（" + userCount + "）");
						break;
					case MSG_SEARCH_FAILED:
						appContext.toast("搜索失败，请稍后重试！", Toast.LENGTH_SHORT);
						break;
				}
			}
		}
	}
}
