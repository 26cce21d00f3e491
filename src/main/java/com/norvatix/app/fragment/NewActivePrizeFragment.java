/*
 * Shows the user's gold balance and a prize list. On view creation it fetches the list on a worker
 * thread and posts the outcome to mHandler on the main thread, which updates the balance and the
 * adapter. It registers with the default EventBus so that a RefreshPrizeEvent runs the same fetch
 * again. It unregisters in onDestroy. The record view tells the host activity to show its "trade"
 * fragment.
 */
package com.norvatix.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.norvatix.app.adapter.NewActivePrizeAdapter;
import com.norvatix.app.bean.NewActivePrizeShowBean;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.AppException;
import com.norvatix.app.ui.NewActive;
import com.norvatix.event.RefreshPrizeEvent;

import de.greenrobot.event.EventBus;

public class NewActivePrizeFragment extends Fragment {
	
	private final static int GET_PRIZE_LIST_SUCCESS = 0;
	private final static int GET_PRIZE_LIST_FAILED = 1;

	private View view = null;			//主视图
	private TextView coinTextView = null;			//金币
	private View rightView = null;				//右上角兑换记录
	private PullToRefreshListView prizeListView = null;			//奖品列表
	private NewActivePrizeShowBean prizeShowBean = null;		//奖品列表数据Bean
	private NewActivePrizeAdapter prizeAdapter = null;			//奖品列表Adapter
	
	private NewActive mActivity = null;
	private AppContext appContext = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.page_new_active_prize, container, false);
		mActivity = (NewActive) getActivity();
		appContext = (AppContext)mActivity.getApplicationContext();
		initView();
		// onCreateView can run several times for one fragment while onDestroy runs once, and
		// EventBus raises an error if a subscriber registers twice, hence the check.
		if(!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
		
		changeSkin();
		changeColor();
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		Log.e("devtag","onDestroy");
		super.onDestroy();
	}

	protected void changeSkin() {
		
	}

	protected void changeColor() {
		
	}

	protected void initView()
	{
		coinTextView = (TextView)view.findViewById(R.id.new_active_prize_coin);
		rightView = view.findViewById(R.id.new_active_prize_record);
		prizeListView = (PullToRefreshListView)view.findViewById(R.id.new_active_prize_listview);
		// Clears the host's dot indicator while this page is shown.
		mActivity.setDotImageView(false);
		referencePrizeList();
		rightView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.setFragment("trade");
			}
		});
	}
	
	/**
	 * Writes prizeShowBean before sending the success message, so the handler reads the new data;
	 * a null bean and an AppException both lead to the failure toast.
	 */
	private void referencePrizeList()
	{
		new Thread(){
			public void run() {
				try {
					prizeShowBean = AppClientV2.referencePrizeList(appContext, appContext.getLoginId() , appContext.getLoginToken());
					if(prizeShowBean != null)
					{
						mHandler.sendEmptyMessage(GET_PRIZE_LIST_SUCCESS);
					}
					else
					{
						mHandler.sendEmptyMessage(GET_PRIZE_LIST_FAILED);
					}
				} catch (AppException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(GET_PRIZE_LIST_FAILED);
				}
			};
		}.start();
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what)
			{
				case GET_PRIZE_LIST_SUCCESS:
					coinTextView.setText(String.valueOf(prizeShowBean.getGold()));
					// The first success creates the adapter; later ones give the same adapter the
					// new bean, then reattach it and notify it so the list redraws.
					if(prizeAdapter == null)
					{
						prizeAdapter = new NewActivePrizeAdapter(appContext, mActivity, prizeShowBean);
					}
					else
					{
						prizeAdapter.setPrizeShowBean(prizeShowBean);
					}
					prizeListView.setAdapter(prizeAdapter);
					prizeAdapter.notifyDataSetChanged();
					break;
					
				case GET_PRIZE_LIST_FAILED:
					appContext.toast("未能成功获取奖品列表", Toast.LENGTH_SHORT);
					break;
			}
		};
	};
	
	/**
	 * EventBus finds this method by its onEvent name and RefreshPrizeEvent parameter type. Any
	 * thread may call it, since the fetch runs on its own thread and mHandler applies the result
	 * on the main thread.
	 */
	public void onEvent(RefreshPrizeEvent event){
		referencePrizeList();
	}
}
