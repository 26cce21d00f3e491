/*
 * Lists the live streams of the anchors the user subscribes to, in a paged pull-to-refresh list.
 * Pulling down, the first visible load, and any add or delete subscription event of the anchor
 * type all fetch page 1 and replace the list; pulling up fetches the next page and appends it.
 * Each request stores its result in livePage and posts a message whose what picks replacing
 * (setCollectionLive) or appending (addCollectionLive). Both of these switch pull-up off on the
 * last page. A row's menu opens a confirmation dialog set up with that subscription's id and the
 * /user/delsub action.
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

/**
 * 关注-直播
 */
public class SubscribeLiveFragment extends BaseFragment {
    private static final int MSG_SET_LIVE = 1;
    private static final int MSG_ADD_LIVE = 2;

    private GhostHandler mHandler;

    private boolean isLoaded = false;

    /**
     * 1-based number of the page last requested; it is advanced before a load-more request and
     * rolled back if that request brings nothing.
     */
    private int liveIndex = 1;

    private PullToRefreshListView lvLive;
    private VideoListModel livePage;
    /**
     * Holds the rows shown by the adapter; a replace sets it to what getVideos returned, and later
     * appends add into it.
     */
    private List lives;
    private SubscribeVideoAdapter adapter;

    private DeleteDialog deleteDialog;

    /**
     * Called by EventBus, registered from onCreate until onDestroy; only anchor-type events reload
     * the list, starting again from page 1.
     */
    public void onEvent(AddSubscribeEvent event) {
        int type = event.getType();
        if (type == EnumUtils.AuthorType.ANCHOR.getKey()) {
            requestData();
        }
    }

    /**
     * Same reload as for an added subscription, so the removed anchor disappears from the list.
     */
    public void onEvent(DeleteSubscribeEvent event) {
        int type = event.getType();
        if (type == EnumUtils.AuthorType.ANCHOR.getKey()) {
            requestData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mHandler = new GhostHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = LayoutInflater.from(mActivity).inflate(R.layout.page_subscribe_live, null);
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
        lives = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isLoaded && rootView != null) {
            isLoaded = true;
            requestData();
        }
    }

    @Override
    protected void initView() {
        lvLive = (PullToRefreshListView) rootView.findViewById(R.id.lvLive);
        adapter = new SubscribeVideoAdapter(mActivity);
        adapter.setOnMenuShownListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's tag carries the subscription id as an Integer; the dialog gets it
                // together with the anchor type.
                int subId = (Integer)v.getTag();
                deleteDialog.setContentId(subId);
                deleteDialog.setType(EnumUtils.AuthorType.ANCHOR.getKey());
                deleteDialog.show();
            }
        });
        lvLive.setAdapter(adapter);
        // BOTH enables load-more; it is narrowed to PULL_FROM_START once the last page has
        // arrived.
        lvLive.setMode(PullToRefreshBase.Mode.BOTH);
        lvLive.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                liveIndex = 1;
                getCollectionLive();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The page number is advanced before the request; addCollectionLive undoes this if
                // nothing comes back.
                liveIndex = liveIndex + 1;
                loadCollectionLive();
            }
        });

        deleteDialog = new DeleteDialog(mActivity);
        deleteDialog.setLabel("不再订阅该投稿者", "点错了，返回");
        deleteDialog.setMessageResource(R.string.confirm_cancel_subscribe);
        deleteDialog.setAction("/user/delsub");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void requestData() {
        // A reload always starts over from page 1 and replaces the list.
        liveIndex = 1;
        getCollectionLive();
    }

    @Override
    protected void setData() {
    }

    private void getCollectionLive() {
        requestLives(MSG_SET_LIVE);
    }

    private void loadCollectionLive() {
        requestLives(MSG_ADD_LIVE);
    }

    /**
     * Asks for page liveIndex of the subscribed lives; the answer goes to the handler as msgWhat.
     */
    private void requestLives(final int msgWhat) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", AppConfig.getUserId(mActivity));
        params.put("token", AppConfig.getUserToken(mActivity));
        params.put("p", liveIndex);
        HttpHelper.getAsync(mActivity, "/sub/live/list", "https://api.example/api/sub/live/list", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                        // A failed response is recorded as a null livePage, so the handler still
                        // runs and ends the refresh animation.
                        if (response.isSucceed()) {
                            livePage = JSONObject.parseObject(response.getContent(), VideoListModel.class);
                        } else {
                            livePage = null;
                        }
                        // msgWhat was chosen by the caller and tells the handler whether to
                        // replace the list or append to it.
                        mHandler.sendEmptyMessage(msgWhat);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        livePage = null;
                        mHandler.sendEmptyMessage(msgWhat);
                        ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
                    }
                });
    }

    private void setCollectionLive() {
        lvLive.onRefreshComplete();
        if (livePage != null) {
            lives = livePage.getVideos();
            adapter.setVideos(lives);
            adapter.notifyDataSetChanged();
            // A replace may land on a page that is not the last, so pull-up is turned back on
            // here; appending has no need to do this.
            if (livePage.getIsLastPage()) {
                lvLive.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                lvLive.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    private void addCollectionLive() {
        lvLive.onRefreshComplete();
        if (livePage != null) {
            // lives can still be null here if no replace has succeeded yet.
            if (lives == null) {
                lives = new ArrayList();
            }
            lives.addAll(livePage.getVideos());
            adapter.setVideos(lives);
            adapter.notifyDataSetChanged();
            if (livePage.getIsLastPage()) {
                lvLive.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            // The rollback makes a failed load-more retry the same page. For example, at page 2 a
            // pull-up asks for page 3; if that fails, the index returns to 2, so the next pull-up
            // asks for page 3 again.
            liveIndex = liveIndex - 1;
        }
    }

    private class GhostHandler extends Handler {
        private WeakReference<SubscribeLiveFragment> mOuter;

        public GhostHandler(SubscribeLiveFragment fragment) {
            mOuter = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SubscribeLiveFragment outer = mOuter.get();
            // Only a collected fragment is skipped.
            if (outer == null) return;
            switch (msg.what) {
                case MSG_SET_LIVE:
                    outer.setCollectionLive();
                    break;
                case MSG_ADD_LIVE:
                    outer.addCollectionLive();
                    break;
                default:
                    break;
            }
        }
    }
}
