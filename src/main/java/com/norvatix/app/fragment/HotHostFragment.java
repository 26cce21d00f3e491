/*
 * Shows a list of hosts that the owner supplies through setmHostItems. HostAdapter reports results
 * back through postSubscribeHandler, which refreshes the list and then acts on the code it got.
 */
package com.norvatix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.norvatix.app.R;
import com.norvatix.app.adapter.HostAdapter;
import com.norvatix.app.bean.Host;
import com.norvatix.app.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class HotHostFragment extends BaseFragment {

	private List<Host> mHostItems = new ArrayList<Host>();
	private ListView listView;
	private HostAdapter hostAdapter;

	/**
	 * The list is redrawn for every message before the code is checked. Codes 1, -1, 2 and -2 each
	 * show their own fixed toast text, 3 opens LoginActivity, and 4 or any other code only
	 * refreshes.
	 */
	private Handler postSubscribeHandler = new Handler() {
		public void handleMessage(Message msg) {
			hostAdapter.notifyDataSetChanged();
			if(msg.what == 1){
				appContext.toast("关注成功", Toast.LENGTH_SHORT);
			}else if(msg.what == -1){
				appContext.toast("关注失败", Toast.LENGTH_SHORT);
			}else if(msg.what == 2){
				appContext.toast("取消关注成功", Toast.LENGTH_SHORT);
			}else if(msg.what == -2){
				appContext.toast("取消关注失败", Toast.LENGTH_SHORT);
			}else if(msg.what == 3){
				Intent intent = new Intent(mActivity, LoginActivity.class);
				startActivity(intent);
			}else if(msg.what == 4){
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contaimer, Bundle savedInstanceState) {
		super.onCreateView(inflater, contaimer, savedInstanceState);
		if (rootView == null) {
			rootView = mLayoutInflater.inflate(R.layout.page_hot_listview, null);
			initView();
		}
		return rootView;
	}
	
	@Override
	protected void initView() {
		listView = (ListView) rootView.findViewById(R.id.hot_listview);
		hostAdapter = new HostAdapter(appContext, mHostItems, postSubscribeHandler);
		listView.setAdapter(hostAdapter);
	}
	
	@Override
	public void refresh() {
	}
	
	public List<Host> getmHostItems() {
		return mHostItems;
	}

	/**
	 * Before the view exists, this only stores the list, and initView hands it to the new adapter;
	 * after that, the adapter gets the new list and redraws at once.
	 */
	public void setmHostItems(List<Host> mHostItems) {
		this.mHostItems = mHostItems;
		if (hostAdapter != null) {
			hostAdapter.setListHosts(mHostItems);
			hostAdapter.notifyDataSetChanged();
		}
	}
}
