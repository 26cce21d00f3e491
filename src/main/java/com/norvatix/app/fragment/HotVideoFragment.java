/*
 * Lists videos from a list supplied through setmVideoItems. Tapping a row sends an asynchronous
 * request for that video's info with the user's id and token. When the reply parses into a Video,
 * VideoDetailActivity opens with that video's check id. An HTTP failure, an AppException while
 * parsing or a null parse result each show the same load-error toast.
 */
package com.norvatix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.R;
import com.norvatix.app.adapter.VideoAdapter;
import com.norvatix.app.bean.Video;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppException;
import com.norvatix.app.ui.VideoDetailActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class HotVideoFragment extends BaseFragment {
	
	private ListView listView;
	private VideoAdapter videoAdapter;
	private List<Video> mVideoItems;
	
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
		videoAdapter = new VideoAdapter(appContext, mVideoItems);
		listView.setAdapter(videoAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mVideoItems directly; the adapter was given this same list, so
				// rows and entries line up.
				Video video = mVideoItems.get(position);
				if (video != null) {
					//1,请求视频信息
					Map<String, Object> params = new HashMap<String, Object>();
					// The request identifies the video by its check id and sends the logged-in
					// user's id and token with it.
					params.put("video_checkedid", video.getCheckId());
					params.put("user_id", appContext.getLoginId());
					params.put("user_token", appContext.getLoginToken());
					AppClient.get("https://api.videoapp.example/api/action=videoinfo", params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] res) {
							// The body is decoded with the platform default charset, and the video
							// data is read from its nested "info" object.
							String response = new String(res);
							JSONObject object = JSON.parseObject(response);
							try {
								Video video = Video.parse(object.getJSONObject("info"));
								if (video != null) {
									//2,进入详情页面
									Intent intent = new Intent(appContext, VideoDetailActivity.class);
									intent.putExtra("videoId", video.getCheckId());
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									appContext.startActivity(intent);
								} else {
									appContext.toast(R.string.video_detail_load_error, Toast.LENGTH_SHORT);
								}
							} catch (AppException e) {
								e.printStackTrace();
								appContext.toast(R.string.video_detail_load_error, Toast.LENGTH_SHORT);
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable e) {
							appContext.toast(R.string.video_detail_load_error, Toast.LENGTH_SHORT);
						}
					});
				}
			}
		});
	}
	
	@Override
	public void refresh() {
	}
	
	/**
	 * Like the host setter: before the view exists it only stores the list for initView;
	 * afterwards it also updates the adapter and redraws.
	 */
	public void setmVideoItems(List<Video> mVideoItems) {
		this.mVideoItems = mVideoItems;
		if (videoAdapter != null) {
			videoAdapter.setListVideos(mVideoItems);
			videoAdapter.notifyDataSetChanged();
		}
	}
}
