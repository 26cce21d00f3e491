/*
 * Shows a paged list of videos for the stored game type in a pull-to-refresh list. onCreate sends
 * the first-page request and then calls setData, which at that point only completes the refresh
 * indicator because no page has arrived yet. Each successful response stores the parsed page in
 * videoPage and sends a message to the handler. A first-page load goes to setData, which replaces
 * the list, and a pull-up page goes to addData, which appends it. videoIndex tracks the page last
 * requested, and isLoaded with needToRefresh allows a single reload from onResume.
 */
package com.selnedor.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.adapter.VideoNewAdapter;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.VideoListModel;
import com.selnedor.tv.model.VideoSummaryModel;
import com.selnedor.tv.utils.ToastHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoNewActivity extends BaseActivity {
    private View layoutBack;

    private PullToRefreshListView newVideo;
    private VideoNewAdapter adapter;

    private static final int MSG_SET_VIDEO_LIST = 1;
    private static final int MSG_ADD_VIDEO_LIST = 2;
    /**
     * Last parsed page. The response callbacks write it and setData or addData read it when the
     * handler runs.
     */
    private VideoListModel videoPage;
    /**
     * Videos accumulated across pages; null until a first page arrives.
     */
    private List<VideoSummaryModel> videos;
    protected View loadingView;

    protected static final int MSG_SHOW_LOADING = 1000;
    protected static final int MSG_HIDE_LOADING = 1001;

    private GhostHandler mHandler;
    private boolean isLoaded = false;
    private boolean needToRefresh = false;
    /**
     * Page number of the last page requested, where 1 is the first page.
     */
    private int videoIndex = 1;
    /**
     * Used together with setNeedToRefresh by other code to ask for one reload on the next
     * onResume.
     */
    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public void setNeedToRefresh(boolean needToRefresh) {
        this.needToRefresh = needToRefresh;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_video_new);
        mHandler = new GhostHandler(this);
        initView();
        // requestData runs before setData here, so setData finds videoPage still null and only
        // completes the refresh indicator.
        requestData();
        initData();
        setData();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Does nothing while loadingView is null.
     */
    protected void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when a refresh was requested and none has run yet. isLoaded then stays
        // true, so a later setNeedToRefresh(true) triggers no reload unless setIsLoaded(false) is
        // also called.
        if (!isLoaded && needToRefresh) {
            isLoaded = true;
            needToRefresh = false;

            mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
            requestData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        videos = null;
    }

    @Override
    protected void initView() {
        layoutBack = findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoNewActivity.this.finish();
            }
        });
        newVideo = (PullToRefreshListView) findViewById(R.id.newVideo);
        adapter = new VideoNewAdapter(this);
        newVideo.setAdapter(adapter);
        // BOTH stays until a page reports it is the last one. After that, only pull-down remains
        // until a reloaded first page that is not the last one restores BOTH.
        newVideo.setMode(PullToRefreshBase.Mode.BOTH);
        newVideo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts at page 1 and replaces the whole list through setData.
                videoIndex=1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no list there is no first video to send as since, so pull-up falls back to
                // a first-page load.
                if (videos == null) {
                    requestData();
                    return;
                }
                // The index is incremented before the request and is stepped back when the
                // load fails.
                videoIndex++;
                loadVideo();
            }
        });
        newVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                Intent intent = null;
                intent = new Intent(VideoNewActivity.this, NewVideoDetailActivity.class);
                // The click position runs one ahead of the index into videos, so position 1 opens
                // videos.get(0).
                intent.putExtra("videoId", videos.get(index - 1).getId());
                intent.putExtra("isLive", false);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void handleIntent() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void requestData() {
        int curGameTypeId = AppConfig.getGameTypeId(this);
        Map<String, Object> params = new HashMap<String, Object>();
        // The first-page request sends only gametype, without p or since.
        params.put("gametype", curGameTypeId);
        HttpHelper.getAsync(this, "/game/video/list", "http://api.example/api/game/video/list",
                params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                long startTime = System.currentTimeMillis();
                CommonResponseModel response = JSONObject.parseObject(s, CommonResponseModel.class);
                long endTime = System.currentTimeMillis();
                // Parse times in milliseconds are logged at error level under the tag test.
                Log.e("test", "convert 1st package:" + (endTime - startTime));
                // A response that did not succeed shows a toast and completes the pull indicator.
                // The list and the pull mode stay as they were.
                if (response.isSucceed()) {
                    startTime = System.currentTimeMillis();
                    videoPage = JSONObject.parseObject(response.getContent(), VideoListModel.class);
                    endTime = System.currentTimeMillis();
                    Log.e("test", "convert 2nd package:" + (endTime - startTime));
                    mHandler.sendEmptyMessage(MSG_SET_VIDEO_LIST);
                } else {
                    newVideo.onRefreshComplete();
                    ToastHelper.toast(VideoNewActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                newVideo.onRefreshComplete();
                ToastHelper.toast(VideoNewActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void setData() {
        // The indicator is completed even when videoPage is null, as on the first call from
        // onCreate.
        newVideo.onRefreshComplete();
        if (videoPage != null) {
            // Replaces the whole list with the new page. The mode is narrowed to PULL_FROM_START
            // on the last page and restored to BOTH otherwise.
            videos = videoPage.getVideos();

            adapter.setVideos(videos);
            adapter.notifyDataSetChanged();
            if (videoPage.getIsLastPage()) {
                newVideo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                newVideo.setMode(PullToRefreshBase.Mode.BOTH);
            }

        }
    }

    private void addData() {
        newVideo.onRefreshComplete();
        if (videoPage != null) {
            // videos can still be null if no first page has loaded, so a new list is created
            // before appending.
            if(videos == null){
                videos = new ArrayList<VideoSummaryModel>();
            }
            // Appends to the list the adapter already holds and hands that list back. Unlike
            // setData, a page that is not the last one leaves the mode unchanged.
            videos.addAll(videoPage.getVideos());
            adapter.setVideos(videos);
            adapter.notifyDataSetChanged();
            if (videoPage.getIsLastPage()) {
                newVideo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

        }
    }
    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
    /**
     * Requests page videoIndex and sends the first loaded video's publish time as since, so videos
     * must hold at least one item. The response is appended by addData.
     */
    protected void loadVideo() {
        int curGameTypeId = AppConfig.getGameTypeId(this);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gametype", curGameTypeId);
        params.put("p", videoIndex);
        params.put("since", videos.get(0).getPubShortTime());
        HttpHelper.getAsync(this, "/game/video/list", "http://api.example/api/game/video/list",
                params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                long startTime = System.currentTimeMillis();
                CommonResponseModel response = JSONObject.parseObject(s, CommonResponseModel.class);
                long endTime = System.currentTimeMillis();
                Log.e("test", "convert 1st package:" + (endTime - startTime));
                if (response.isSucceed()) {
                    startTime = System.currentTimeMillis();
                    videoPage = JSONObject.parseObject(response.getContent(), VideoListModel.class);
                    endTime = System.currentTimeMillis();
                    Log.e("test", "convert 2nd package:" + (endTime - startTime));
                    mHandler.sendEmptyMessage(MSG_ADD_VIDEO_LIST);
                } else {
                    // Trace: after a pull-up has requested page 2, a failure here sets videoIndex
                    // back to 1, so the next pull-up asks for page 2 again.
                    videoIndex--;
                    newVideo.onRefreshComplete();
                    ToastHelper.toast(VideoNewActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                videoIndex--;
                newVideo.onRefreshComplete();
                ToastHelper.toast(VideoNewActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    private class GhostHandler extends Handler {
        private WeakReference<VideoNewActivity> mOuter;

        public GhostHandler(VideoNewActivity activity) {
            mOuter = new WeakReference<VideoNewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoNewActivity outer = mOuter.get();
            // One switch serves both the list messages and the loading messages because their what
            // values all differ: 1, 2, 1000 and 1001.
            if (outer != null) {
                switch (msg.what) {
                    case MSG_SHOW_LOADING:
                        showLoading();
                        break;
                    case MSG_SET_VIDEO_LIST:
                        setData();
                        break;
                    case MSG_ADD_VIDEO_LIST:
                        addData();
                        break;
                    case MSG_HIDE_LOADING:
                        hideLoading();
                        break;
                }
            }
        }
    }
}
