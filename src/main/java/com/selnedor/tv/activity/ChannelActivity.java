/*
 * Lets the user browse videos by channel. A top channel chosen from a drop-down popup loads its
 * second-level channels, shown both in a horizontal strip and a grid popup. The chosen
 * second-level channel then loads a paged pull-to-refresh video grid whose items open
 * NewVideoDetailActivity. Each get or load method sends an async request through HttpHelper,
 * stores the parsed result in a field and posts a message to GhostHandler. GhostHandler then calls
 * the matching set or add method to update the adapters. Selecting a sub channel always restarts
 * the video list at page 1; pulling up appends the next page.
 */
package com.selnedor.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.adapter.SubChannelGridViewAdapter;
import com.selnedor.tv.adapter.SubChannelHorizontalListViewAdapter;
import com.selnedor.tv.adapter.TopChannelAdapter;
import com.selnedor.tv.adapter.VideoGridViewAdapter;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.ChannelModel;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.GameTypeModel;
import com.selnedor.tv.model.VideoListModel;
import com.selnedor.tv.model.VideoSummaryModel;
import com.selnedor.tv.popup.SubChannelPopupWindow;
import com.selnedor.tv.popup.TopChannelPopupWindow;
import com.selnedor.tv.utils.ToastHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道页面。
 */
public class ChannelActivity extends BaseActivity {

    private static final String TAG = ChannelActivity.class.getSimpleName();

    /*----Intent传输-----*/
    // 顶级的游戏频道
    public static final String EXTRA_CUR_TOP_CHANNEL = "curTopChannel";
    // 当前二级游戏频道
    public static final String EXTRA_CUR_SUB_CHANNEL = "curSubChannel";

    /*----控件----*/
    // 返回
    private View layoutBack;
    // 选择顶级频道的下拉框
    private View layoutTopChannel;
    private TextView tvTopChannel;
    /**
     * Created once in initView and reused for every opening; it shows topChannels through
     * topChannelAdapter and reports a pick by list position.
     */
    private TopChannelPopupWindow topChannelPopupWindow;
    private TopChannelAdapter topChannelAdapter;
    // 二级频道
    private RecyclerView rvSubChannel;
    /**
     * Horizontal layout manager for the strip; setSubChannel also queries it after layout to
     * decide whether the expand button is needed.
     */
    private LinearLayoutManager subChannelLinearLayoutManager;
    private SubChannelHorizontalListViewAdapter subChannelHorizontalListViewAdapter;
    // 扩展按钮
    private View layoutExpand;
    // 二级频道悬浮框
    private SubChannelPopupWindow subChannelPopupWindow;
    /**
     * Grid adapter inside the sub channel popup; setSubChannel keeps it in step with the strip
     * adapter, so both show the same list and current item.
     */
    private SubChannelGridViewAdapter subChannelGridViewAdapter;
    // 弹出框显示时的遮罩层
    private View layoutCover;
    // 视频列表
    private PullToRefreshGridView gvVideo;
    private VideoGridViewAdapter videoAdapter;

    /*----数据----*/
    // 顶级频道列表
    private List<ChannelModel> topChannels;
    // 当前顶级频道
    private ChannelModel curTopChannel;
    // 二级频道列表
    private List<ChannelModel> subChannels;
    // 当前二级频道
    private ChannelModel curSubChannel;

    // 视频分页数据
    private VideoListModel videoPage;
    // 视频页码
    private int videoIndex = 1;
    /**
     * Videos currently shown in the grid. setChannelVideo replaces it and addChannelVideo appends
     * to it. Grid clicks index it directly by position, with videoIndex holding the last page
     * requested.
     */
    private List<VideoSummaryModel> videos;

    /*----数据处理消息模块----*/
    // 顶级频道
    private static final int MSG_SET_TOP_CHANNEL = 1;
    // 二级频道
    private static final int MSG_SET_SUB_CHANNEL = 2;
    // 频道的视频列表
    private static final int MSG_SET_CHANNEL_VIDEO = 3;
    /**
     * Appends a further page instead of replacing the list; sent only by loadChannelVideo.
     */
    private static final int MSG_ADD_CHANNEL_VIDEO = 4;

    /**
     * Every response callback posts to this handler, so it has to exist before the first request
     * is sent.
     */
    private GhostHandler mHandler;

    /**
     * Network results are handed over as messages. The handler is created on the main thread in
     * onCreate, so the view updates run there. Once the activity has been destroyed or collected,
     * messages are ignored.
     */
    private static class GhostHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep the activity reachable; onDestroy also clears
         * it directly.
         */
        private WeakReference<ChannelActivity> mOuter;

        public GhostHandler(ChannelActivity activity) {
            mOuter = new WeakReference<ChannelActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelActivity instance = mOuter.get();
            if (instance != null) {
                switch (msg.what) {
                    case MSG_SET_TOP_CHANNEL:
                        instance.setTopChannel();
                        break;
                    case MSG_SET_SUB_CHANNEL:
                        instance.setSubChannel();
                        break;
                    case MSG_SET_CHANNEL_VIDEO:
                        instance.setChannelVideo();
                        break;
                    case MSG_ADD_CHANNEL_VIDEO:
                        instance.addChannelVideo();
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_channel);
        // Created before requestData runs, since the responses to those first requests post to it.
        mHandler = new GhostHandler(this);
        initView();
        // handleIntent runs after initView but before requestData, because getSubChannel reads
        // curTopChannel and setData shows its name.
        handleIntent();
        requestData();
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued results so no set or add method runs for a destroyed activity. Clearing the
        // weak reference then makes the handler ignore messages that in-flight requests post
        // later.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.mOuter.clear();
        topChannels = null;
        subChannels = null;
        videos = null;
    }

    @Override
    protected void initView() {
        layoutBack = findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*----顶级频道----*/
        layoutTopChannel = findViewById(R.id.layoutTopChannel);
        layoutTopChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the popup under the selector together with the cover layer; the dismiss
                // listener hides the cover again.
                topChannelPopupWindow.showAsDropDown(layoutTopChannel);
                layoutCover.setVisibility(View.VISIBLE);
            }
        });

        topChannelPopupWindow = new TopChannelPopupWindow(this);

        topChannelAdapter = new TopChannelAdapter(this);
        topChannelPopupWindow.setAdapter(topChannelAdapter);
        topChannelPopupWindow.setOnTopChannelSelectedListener(new TopChannelPopupWindow.OnTopChannelSelectedListener() {
            @Override
            public void selectTopChannel(int position) {
                // indexOf relies on ChannelModel.equals. Picking the channel that is already
                // current does nothing and leaves the popup open.
                int preIndex = topChannels.indexOf(curTopChannel);
                if (preIndex != position) {
                    curTopChannel = topChannels.get(position);
                    tvTopChannel.setText(curTopChannel.getName());
                    // curTopChannel is already non-null here, so setTopChannel only passes the new
                    // choice and the list to the adapter.
                    setTopChannel();
                    // Cleared before the request so that, once the new list arrives, setSubChannel
                    // picks its first entry instead of keeping a channel from the previous top
                    // channel.
                    curSubChannel = null;
                    getSubChannel();
                    topChannelPopupWindow.dismiss();
                }
            }
        });
        topChannelPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                layoutCover.setVisibility(View.GONE);
            }
        });

        tvTopChannel = (TextView) findViewById(R.id.tvTopChannel);
        /*----二级频道----*/
        rvSubChannel = (RecyclerView) findViewById(R.id.rvSubChannel);
        subChannelLinearLayoutManager = new LinearLayoutManager(this);

        subChannelLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        subChannelHorizontalListViewAdapter = new SubChannelHorizontalListViewAdapter(this);
        subChannelHorizontalListViewAdapter.setOnItemClickListener(new SubChannelHorizontalListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Same guard as the popup: tapping the sub channel that is already current sends
                // no request.
                int preIndex = subChannels.indexOf(curSubChannel);
                if (preIndex != position) {
                    curSubChannel = subChannels.get(position);
                    setSubChannel();
                }
            }
        });
        rvSubChannel.setLayoutManager(subChannelLinearLayoutManager);
        rvSubChannel.setAdapter(subChannelHorizontalListViewAdapter);
        rvSubChannel.setHasFixedSize(true);

        subChannelPopupWindow = new SubChannelPopupWindow(this);

        subChannelGridViewAdapter = new SubChannelGridViewAdapter(this);
        subChannelPopupWindow.setAdapter(subChannelGridViewAdapter);
        subChannelPopupWindow.setOnSubChannelSelectedListener(new SubChannelPopupWindow.OnSubChannelSelectedListener() {
            @Override
            public void selectSubChannel(int position) {
                int preIndex = subChannels.indexOf(curSubChannel);
                if (preIndex != position) {
                    curSubChannel = subChannels.get(position);
                    setSubChannel();
                    subChannelPopupWindow.dismiss();
                }
            }
        });
        subChannelPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                layoutCover.setVisibility(View.GONE);
            }
        });

        layoutExpand = findViewById(R.id.layoutExpand);
        layoutExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sub channel grid drops down from the top channel selector row, not from the
                // expand button itself.
                subChannelPopupWindow.showAsDropDown(layoutTopChannel);
                layoutCover.setVisibility(View.VISIBLE);
            }
        });

        /*----视频列表----*/
        gvVideo = (PullToRefreshGridView) findViewById(R.id.gvVideo);
        videoAdapter = new VideoGridViewAdapter(this);
        gvVideo.setAdapter(videoAdapter);
        // BOTH enables pull down to reload page 1 and pull up to fetch the next page.
        // setChannelVideo and addChannelVideo switch to PULL_FROM_START once the last page is
        // reached.
        gvVideo.setMode(PullToRefreshBase.Mode.BOTH);
        gvVideo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull down resets to page 1 and replaces the whole list through getChannelVideo.
                videoIndex = 1;
                getChannelVideo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The page number is raised before the request, and loadChannelVideo lowers it
                // again on failure so a retry asks for the same page. Example: with pages 1 and 2
                // shown, pull up asks for page 3; if that fails, videoIndex goes back to 2.
                videoIndex++;
                loadChannelVideo();
            }
        });
        gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions map straight into videos because the adapter is handed this same
                // list.
                VideoSummaryModel video = videos.get(position);
                Intent intent = new Intent(ChannelActivity.this, NewVideoDetailActivity.class);
                intent.putExtra("videoId", video.getId());
                // Every item in this grid is opened with isLive set to false.
                intent.putExtra("isLive", false);
                startActivity(intent);
            }
        });

        /*----遮罩层----*/
        layoutCover = findViewById(R.id.layoutCover);
    }

    @Override
    protected void handleIntent() {
        // Either extra may be absent, which leaves its field null; setTopChannel and setSubChannel
        // then fall back to the first entry of their list.
        curTopChannel = (ChannelModel) getIntent().getSerializableExtra(EXTRA_CUR_TOP_CHANNEL);
        curSubChannel = (ChannelModel) getIntent().getSerializableExtra(EXTRA_CUR_SUB_CHANNEL);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void requestData() {
        // Both requests start at once and may finish in either order. getSubChannel uses the top
        // channel taken from the intent rather than waiting for the top channel list.
        getTopChannel();
        getSubChannel();
    }

    @Override
    protected void setData() {
        tvTopChannel.setText(curTopChannel.getName());
    }

    private void getTopChannel() {
        // The top channel list depends on the game type currently held by AppContext; its id is
        // sent as gameType.
        GameTypeModel gameType = appContext.getCurGameType();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gameType", gameType.getId());

        HttpHelper.getAsync(
                this,
                "/channel/top/list",
                "http://api.example/api/channel/top/list",
                params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        // The response is an envelope. Its content string is parsed again into
                        // ChannelModel items only when isSucceed is true; otherwise a toast is
                        // shown and the list is left as it was.
                        CommonResponseModel response = JSONObject.parseObject(s, CommonResponseModel.class);
                        if (response.isSucceed()) {
                            topChannels = JSONArray.parseArray(response.getContent(), ChannelModel.class);
                            // The parsed list is handed to setTopChannel through the handler
                            // rather than applied to the views here.
                            mHandler.sendEmptyMessage(MSG_SET_TOP_CHANNEL);
                        } else {
                            ToastHelper.toast(ChannelActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        ToastHelper.toast(ChannelActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                    }
                }
        );
    }

    private void setTopChannel() {
        // Falls back to the first top channel only when none is chosen yet and the list is
        // non-empty; an empty or missing list leaves curTopChannel as it was.
        if (curTopChannel == null && topChannels != null && topChannels.size() > 0) {
            curTopChannel = topChannels.get(0);
        }
        topChannelAdapter.setCurTopChannel(curTopChannel);
        topChannelAdapter.setTopChannels(topChannels);
        topChannelAdapter.notifyDataSetChanged();
    }

    private void getSubChannel() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Requests the children of the current top channel by sending its id as pid.
        params.put("pid", curTopChannel.getId());
        HttpHelper.getAsync(
                this,
                "/channel/second/list",
                "http://api.example/api/channel/second/list",
                params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        CommonResponseModel response = JSONObject.parseObject(s, CommonResponseModel.class);
                        if (response.isSucceed()) {
                            subChannels = JSONArray.parseArray(response.getContent(), ChannelModel.class);
                            mHandler.sendEmptyMessage(MSG_SET_SUB_CHANNEL);
                        } else {
                            ToastHelper.toast(ChannelActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        ToastHelper.toast(ChannelActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                    }
                }
        );
    }

    private void setSubChannel() {
        // Same fallback as setTopChannel. After a top channel change curSubChannel is null, so the
        // first sub channel becomes current.
        if (curSubChannel == null && subChannels != null && subChannels.size() > 0) {
            curSubChannel = subChannels.get(0);
        }

        subChannelHorizontalListViewAdapter.setSubChannels(subChannels);
        subChannelHorizontalListViewAdapter.setCurSubChannel(curSubChannel);
        subChannelHorizontalListViewAdapter.notifyDataSetChanged();

        subChannelGridViewAdapter.setCurSubChannel(curSubChannel);
        subChannelGridViewAdapter.setSubChannels(subChannels);
        subChannelGridViewAdapter.notifyDataSetChanged();

        // 布局完成后，二级频道全部可见时隐藏扩展按钮
        rvSubChannel.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the strip has laid out the new items. Example: with 8 sub channels, a
                // last completely visible position of 7 means all of them fit and the button
                // hides; 5 keeps it visible. With an empty list, size minus one is -1, which
                // equals RecyclerView.NO_POSITION, so the button also hides.
                int lastPosition = subChannelLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                if (lastPosition == subChannels.size() - 1) {
                    layoutExpand.setVisibility(View.GONE);
                } else {
                    layoutExpand.setVisibility(View.VISIBLE);
                }
            }
        });

        // Every sub channel change reloads the video list from the first page.
        videoIndex = 1;
        getChannelVideo();
    }

    private void getChannelVideo() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Asks for page p of the current sub channel. getChannelVideo and loadChannelVideo call
        // the same path and differ only in how the result is applied.
        params.put("cid", curSubChannel.getId());
        params.put("p", videoIndex);
        HttpHelper.getAsync(
                this,
                "/channel/video/list",
                "http://api.example/api/channel/video/list",
                params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        CommonResponseModel response = JSONObject.parseObject(s, CommonResponseModel.class);
                        if (response.isSucceed()) {
                            videoPage = JSONObject.parseObject(response.getContent(), VideoListModel.class);
                        }
                        // Sent whether or not isSucceed is true, so setChannelVideo always ends
                        // the refresh; on a failed response videoPage keeps its earlier value.
                        mHandler.sendEmptyMessage(MSG_SET_CHANNEL_VIDEO);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        ToastHelper.toast(ChannelActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                        // A network failure never reaches the handler, so the refresh indicator is
                        // stopped here.
                        gvVideo.onRefreshComplete();
                    }
                }
        );
    }

    private void loadChannelVideo() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cid", curSubChannel.getId());
        params.put("p", videoIndex);
        // The first loaded item's published value is sent as since, when videos holds at least
        // one item.
        if (videos != null && !videos.isEmpty()) {
            // Example: if the first video in the grid has published value P, each further page for
            // this list is requested with since set to P.
            params.put("since", videos.get(0).getPublished());
        }
        HttpHelper.getAsync(
                this,
                "/channel/video/list",
                "http://api.example/api/channel/video/list",
                params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        CommonResponseModel response = JSONObject.parseObject(s, CommonResponseModel.class);
                        if (response.isSucceed()) {
                            videoPage = JSONObject.parseObject(response.getContent(), VideoListModel.class);
                        } else {
                            // On a failed response videoPage is cleared so addChannelVideo appends
                            // nothing, and the page number is stepped back for the next pull up.
                            videoPage = null;
                            videoIndex--;
                        }
                        mHandler.sendEmptyMessage(MSG_ADD_CHANNEL_VIDEO);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        ToastHelper.toast(ChannelActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                        // Steps the page back as in the failed-response case, then ends the
                        // indicator directly because no message is sent.
                        videoIndex--;
                        gvVideo.onRefreshComplete();
                    }
                }
        );
    }

    private void setChannelVideo() {
        // Ends the pull-down indicator first, including when videoPage is null and nothing else
        // changes.
        gvVideo.onRefreshComplete();
        if (videoPage != null) {
            // Replaces the whole list, since a pull down or a channel change always starts again
            // at page 1.
            videos = videoPage.getVideos();
            videoAdapter.setVideos(videos);
            videoAdapter.notifyDataSetChanged();
            // A last page disables pull up; any other page turns it back on, so switching to a
            // channel with more pages restores loading more.
            if (videoPage.getIsLastPage()) {
                gvVideo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                gvVideo.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    private void addChannelVideo() {
        gvVideo.onRefreshComplete();
        if (videoPage != null) {
            // Starts an empty list when no first page has been set yet.
            if (videos == null) {
                videos = new ArrayList<VideoSummaryModel>();
            }
            videos.addAll(videoPage.getVideos());
            videoAdapter.setVideos(videos);
            videoAdapter.notifyDataSetChanged();
            // Only turns pull up off; unlike setChannelVideo it never turns it back on, which is
            // left to the next setChannelVideo call.
            if (videoPage.getIsLastPage()) {
                gvVideo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

}
