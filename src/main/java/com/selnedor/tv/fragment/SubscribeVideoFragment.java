/*
 * Shows the videos from contributors the user subscribes to, fetched page by page from the
 * subscription video endpoint into a pull-to-refresh list. The first load runs once, when the page
 * is both visible and has its view. Pull-down, requestData and the add/delete subscription events
 * restart at page 1, while pull-up fetches the next page. Each HTTP callback stores the parsed
 * page in videoPage and posts a message. The handler then either replaces the adapter's list or
 * appends to it. The adapter's menu listener opens a confirmation dialog set up to send the
 * unsubscribe request for the tapped subscription.
 */
package com.selnedor.tv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.adapter.SubscribeVideoAdapter;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.event.AddSubscribeEvent;
import com.selnedor.tv.event.DeleteSubscribeEvent;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.VideoListModel;
import com.selnedor.tv.model.VideoSummaryModel;
import com.selnedor.tv.popup.DeleteDialog;
import com.selnedor.tv.utils.EnumUtils;
import com.selnedor.tv.utils.ToastHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscribeVideoFragment extends BaseFragment {

    /**
     * Message code that makes the handler replace the whole list with the latest fetched page.
     */
    private final static int MSG_SET_VIDEO = 1;
    /**
     * Message code that makes the handler append the latest fetched page to the current list.
     */
    private final static int MSG_ADD_VIDEO = 2;

    private GhostHandler mHandler;

    private PullToRefreshListView lvVideo;

    /**
     * Set when the first visible load starts, so later visibility changes do not reload; event and
     * pull-to-refresh loads ignore it.
     */
    private boolean isLoaded = false;

    private DeleteDialog deleteDialog;

    /**
     * Last page parsed by either request. The HTTP callback writes it, and the handler reads it
     * when its message is handled.
     */
    private VideoListModel videoPage;
    /**
     * Accumulated list given to the adapter. A fresh load replaces it, each appended page grows
     * it, and onDestroy clears it.
     */
    private List<VideoSummaryModel> videos;

    private SubscribeVideoAdapter adapter;

    /**
     * 1-based page number sent as "p". A fresh load resets it to 1. Pull-up increments it before
     * the request, and a failed or unsuccessful response decrements it again, so the next pull-up
     * retries the same page. Example: page 2 is shown, pull-up sets 3, a failure restores 2.
     */
    private int videoIndex = 1;

    /**
     * 添加订阅后刷新视频列表
     * @param event 事件
     */
    public void onEvent(AddSubscribeEvent event){
        int type = event.getType();
        // Only contributor subscriptions affect this list; other author types are ignored.
        if(type == EnumUtils.AuthorType.CONTRIBUTOR.getKey()){
            requestData();
        }
    }

    /**
     * 删除订阅后刷新视频列表
     * @param event 事件
     */
    public void onEvent(DeleteSubscribeEvent event){
        int type = event.getType();
        // Same contributor-only filter as the add event; a removed subscription triggers a fresh
        // reload from page 1.
        if(type == EnumUtils.AuthorType.CONTRIBUTOR.getKey()){
            requestData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, matching the unregister in onDestroy, so
        // subscription events reload the list even while this page is not visible.
        EventBus.getDefault().register(this);
        mHandler = new GhostHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once and kept in rootView, so returning to the page reuses the same
        // list and adapter instead of rebuilding them.
        if (rootView == null) {
            rootView = LayoutInflater.from(mActivity).inflate(R.layout.page_subscribe_video, null);
            initView();
            // The pager marks the page visible before it is created; the load waits for the view.
            setUserVisibleHint(getUserVisibleHint());
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        videos = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Needs both visibility and a created view; if the hint arrives first, onCreateView calls
        // this method again once rootView exists.
        if(isVisibleToUser && rootView != null){
            if(!isLoaded){
                isLoaded = true;
                // 显示加载中
                mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                // requestData starts at page 1; either HTTP callback of getCollectionVideo hides
                // the loading indicator again.
                requestData();
            }
        }
    }

    @Override
    protected void initView() {
        lvVideo = (PullToRefreshListView) rootView.findViewById(R.id.lvVideo);
        adapter = new SubscribeVideoAdapter(mActivity);
        adapter.setOnMenuShownListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter stores the subscription id as the tapped view's tag; the cast to int
                // requires that tag to be an Integer.
                int subId = (int) view.getTag();
                // deleteDialog is assigned later in initView, but this listener only runs on a
                // tap, after initView has finished.
                deleteDialog.setContentId(subId);
                deleteDialog.setType(EnumUtils.AuthorType.CONTRIBUTOR.getKey());
                deleteDialog.show();
            }
        });
        lvVideo.setAdapter(adapter);

        //设置下拉刷新及上拉加载更多
        lvVideo.setMode(PullToRefreshBase.Mode.BOTH);
        lvVideo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down drops the paging state and reloads page 1, replacing the list.
                videoIndex = 1;
                getCollectionVideo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number advances before the request; the failure paths of
                // loadCollectionVideo undo it.
                videoIndex++;
                loadCollectionVideo();
            }
        });

        deleteDialog = new DeleteDialog(mActivity);
        deleteDialog.setLabel("取消订阅","取消");
        deleteDialog.setMessageResource(R.string.confirm_cancel_subscribe);
        // The dialog gets its action path once here; the subscription id and author type are set
        // on each tap.
        deleteDialog.setAction("/user/delsub");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void requestData() {
        // Every full reload starts from the first page, discarding any pull-up paging.
        videoIndex = 1;
        getCollectionVideo();
    }

    @Override
    protected void setData() {

    }

    /**
     * 获取订阅视频列表
     */
    private void getCollectionVideo(){
        int userId = AppConfig.getUserId(mActivity);
        String userToken = AppConfig.getUserToken(mActivity);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", userId);
        params.put("token", userToken);
        params.put("p", videoIndex);

        HttpHelper.getAsync(mActivity, "/sub/video/list",
                "https://api.example/api/sub/video/list", params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // 隐藏加载中
                        mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                        CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                        if(response.isSucceed()){
                            // Assigned on the HTTP callback and read later by the handler; if a
                            // newer response overwrites it before the message runs, the handler
                            // shows the newer page.
                            videoPage = JSONObject.parseObject(response.getContent(), VideoListModel.class);
                            mHandler.sendEmptyMessage(MSG_SET_VIDEO);
                        }else{
                            // A response not marked as succeeded keeps the current list and only
                            // stops the refresh spinner, without a toast.
                            lvVideo.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
                        mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                        lvVideo.onRefreshComplete();
                        ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * 上拉加载更多订阅视频
     */
    private void loadCollectionVideo(){
        int userId = AppConfig.getUserId(mActivity);
        String userToken = AppConfig.getUserToken(mActivity);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", userId);
        params.put("token", userToken);
        params.put("p", videoIndex);

        HttpHelper.getAsync(mActivity, "/sub/video/list",
                "https://api.example/api/sub/video/list", params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Unlike the first-page request, this never touches the loading indicator,
                        // since pull-up shows its own spinner.
                        CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                        if(response.isSucceed()) {
                            videoPage = JSONObject.parseObject(response.getContent(), VideoListModel.class);
                            mHandler.sendEmptyMessage(MSG_ADD_VIDEO);
                        }else{
                            lvVideo.onRefreshComplete();
                            // Rolls the page number back so the next pull-up asks for the same
                            // page.
                            videoIndex--;
                            ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
                        lvVideo.onRefreshComplete();
                        videoIndex--;
                        ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * 设置视频列表
     */
    private void setCollectionVideo(){
        // Stops the spinner first, even when no page was parsed.
        lvVideo.onRefreshComplete();
        if(videoPage != null){
            // The page's list replaces whatever was accumulated, so a reload after several appends
            // shows a single page again.
            videos = videoPage.getVideos();
            adapter.setVideos(videos);
            adapter.notifyDataSetChanged();
            // On the last page pull-up is turned off; otherwise both directions are enabled again,
            // which restores pull-up after a reload.
            if(videoPage.getIsLastPage()){
                lvVideo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }else{
                lvVideo.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    /**
     * 向视频列表中添加数据
     */
    private void addCollectionVideo(){
        lvVideo.onRefreshComplete();
        if(videoPage != null){
            // videos is null before any load and after onDestroy; a new list is started in that
            // case.
            if(videos == null){
                videos = new ArrayList<>();
            }
            // Appends in server order. Example: page 1 gave 10 items and page 2 adds 10 more, so
            // the adapter receives all 20.
            videos.addAll(videoPage.getVideos());
            adapter.setVideos(videos);
            adapter.notifyDataSetChanged();
            // Only turns pull-up off; the mode stays unchanged while more pages remain.
            if(videoPage.getIsLastPage()){
                lvVideo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    /**
     * Runs the list updates requested by the HTTP callbacks on the thread that created it in
     * onCreate. It checks the weak reference to the fragment before handling each message.
     */
    private class GhostHandler extends Handler {

        private WeakReference<SubscribeVideoFragment> mOuter;

        public GhostHandler(SubscribeVideoFragment fragment) {
            mOuter = new WeakReference<SubscribeVideoFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SubscribeVideoFragment fragment = mOuter.get();
            // Messages are dropped once the fragment has been garbage-collected.
            if (fragment != null) {
                switch (msg.what) {
                    // 显示加载中
                    case MSG_SHOW_LOADING:
                        showLoading();
                        break;
                    // 隐藏加载中
                    case MSG_HIDE_LOADING:
                        hideLoading();
                        break;
                    case MSG_SET_VIDEO:
                        setCollectionVideo();
                        break;
                    case MSG_ADD_VIDEO:
                        addCollectionVideo();
                        break;
                }
            }
        }
    }
}
