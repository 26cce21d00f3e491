/*
 * Lists the user's exchange records in a pull-to-refresh list. The first load and each pull-down
 * run referencePrizeList, which fetches on a worker thread and reports to mHandler on the main
 * thread. Both outcomes end the refresh indicator. Pull-up loads nothing and only stops the
 * indicator.
 */
package com.norvatix.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.NewActiveTradeAdapter;
import com.norvatix.app.bean.NewActiveTradeBean;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.AppException;
import com.norvatix.app.ui.NewActive;

import java.util.List;

public class NewActiveTradeFragment extends Fragment {
	
	private final static int REFERENCE_USER_RECORD_SUCCESS = 0;
	private final static int REFERENCE_USER_RECORD_FAILED = 1;

	private View view = null;
	private PullToRefreshListView listView = null;			//兑换记录ListView
	private NewActiveTradeAdapter newActiveTradeAdapter = null;      //兑换记录Adapter
		
	private NewActive mActivity = null;
	private AppContext appContext = null;
	
	private List<NewActiveTradeBean> tradeBeanList = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.page_new_active_trade, container, false);
		mActivity = (NewActive) getActivity();
		appContext = (AppContext)mActivity.getApplicationContext();
		initView();
		return view;
	}
	

	protected void changeSkin() {
		
	}

	protected void changeColor() {
		
	}
	
	protected void initView()
	{
		listView = (PullToRefreshListView)view.findViewById(R.id.new_active_trade);
		// The list shows this view in place of rows while its adapter has no items.
		listView.setEmptyView(view.findViewById(R.id.trade_empty));
		//设置下拉刷新监听
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				referencePrizeList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// There is no paging, so the pull-up gesture just ends right away.
				listView.onRefreshComplete();
			}
		});
		mActivity.setDotImageView(false);
		referencePrizeList();
	}
	
	private void referencePrizeList()
	{
		new Thread(){
			public void run() {
				try {
					// Needs a logged-in user; it takes both the id and the token from that user
					// object.
					tradeBeanList = AppClientV2.referenceUserRecord(appContext, appContext.getLoggedInUser().getUserId(), appContext.getLoggedInUser().getToken());
					if(tradeBeanList != null)
					{
						mHandler.sendEmptyMessage(REFERENCE_USER_RECORD_SUCCESS);
					}
					else
					{
						mHandler.sendEmptyMessage(REFERENCE_USER_RECORD_FAILED);
					}
				} catch (AppException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(REFERENCE_USER_RECORD_FAILED);
				}
			};
		}.start();
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what)
			{
				case REFERENCE_USER_RECORD_SUCCESS:
					// Each success builds a new adapter from the full list, so the list is
					// replaced, not appended.
					newActiveTradeAdapter = new NewActiveTradeAdapter(appContext, tradeBeanList);
					listView.setAdapter(newActiveTradeAdapter);
					newActiveTradeAdapter.notifyDataSetChanged();
					// Ends the spinner after a pull-down; the initial load reaches this too.
					listView.onRefreshComplete();
					break;
					
				case REFERENCE_USER_RECORD_FAILED:
					appContext.toast("获取用户兑换记录错误", Toast.LENGTH_SHORT);
					// Ends the spinner on failure as well, so a failed pull-down does not leave
					// the list stuck refreshing.
					listView.onRefreshComplete();
					break;
			}
		};
	};
}
