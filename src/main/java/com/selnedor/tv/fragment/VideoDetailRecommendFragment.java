/*
 * Shows a list of video summaries handed in by its owner, and turns a row tap into a
 * ChangeVideoEvent on the default EventBus. The owner may call setVideoInfo before or after the
 * view exists. This class keeps that list and shows it once the view is built.
 */
package com.selnedor.tv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnedor.tv.adapter.VideoGridViewAdapter;
import com.selnedor.tv.event.ChangeVideoEvent;
import com.selnedor.tv.model.VideoSummaryModel;
import com.norvatix.app.R;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 视频详情-推荐: the recommended videos; a tap switches the detail screen to that video.
 */
public class VideoDetailRecommendFragment extends BaseFragment {

	private ListView lvRecommend;
	private VideoGridViewAdapter adapter;
	private List<VideoSummaryModel> videos;

	/** May come before the view exists; the list is shown once it does. */
	public void setVideoInfo(List<VideoSummaryModel> videos) {
		this.videos = videos;
		if (adapter != null) {
			setData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.page_video_detail_recommend, null);
			initView();
			// Shows a list set before the view existed; if setVideoInfo had not been called yet,
			// videos is still null here.
			setData();
		}
		return rootView;
	}

	@Override
	protected void initView() {
		lvRecommend = (ListView) rootView.findViewById(R.id.lvRecommend);
		adapter = new VideoGridViewAdapter(mActivity);
		lvRecommend.setAdapter(adapter);
		lvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes videos directly, which holds because setData gives the
				// adapter this same list.
				EventBus.getDefault().post(new ChangeVideoEvent(videos.get(position).getId()));
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void requestData() {
	}

	@Override
	protected void setData() {
		// The adapter is given the field's current list, then told to redraw.
		adapter.setVideos(videos);
		adapter.notifyDataSetChanged();
	}
}
