/*
 * Shows a paged news list inside a pull-to-refresh scroll view for the current game type. The
 * first load starts once the view exists and the page is visible to the user, or on resume when a
 * caller has flagged a refresh. Pulling down reloads the first page from the index endpoint, and
 * pulling up fetches the next page from the list endpoint. Network callbacks store the parsed page
 * in newsPage and post a message. The handler then either replaces the adapter's list (setData) or
 * appends to it (addData), and turns pull-up off once the last page arrives.
 */
package com.selnedor.tv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.activity.NewsDetailActivity;
import com.selnedor.tv.adapter.NewsAdapter;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.BannerModel;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.GameTypeModel;
import com.selnedor.tv.model.HomeNewsModel;
import com.selnedor.tv.model.NewsListModel;
import com.selnedor.tv.model.NewsSummaryModel;
import com.selnedor.tv.utils.ToastHelper;
import com.norvatix.widget.ListViewForScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.extras.PullToRefreshScrollView2;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeNewsFragment extends BaseFragment {

    /**
     * Handler message codes: SET replaces the shown list with newsPage, and ADD appends newsPage
     * to it.
     */
    private static final int MSG_SET_HOME_NEWS = 1;
    private static final int MSG_ADD_HOME_NEWS = 2;

    private PullToRefreshScrollView2 svNews;
    private LinearLayout layoutIndicator;
    private ListViewForScrollView lvNews;

    /**
     * isLoaded keeps setUserVisibleHint and onResume from both starting the first load;
     * needToRefresh lets a caller ask for a load on the next resume.
     */
    private boolean isLoaded = false;
    private boolean needToRefresh = false;

    private int preBannerIndex = 0;
    /**
     * One-based page number for pull-up paging; it is raised before a request and lowered again
     * when that request fails or cannot be sent, so a failed pull-up for page 2 leaves it at 1.
     */
    private int newsIndex = 1;

    private NewsAdapter newsAdapter;

    /**
     * Most recent page parsed from a response; the network callbacks write it and setData or
     * addData read it when the posted message runs.
     */
    private NewsListModel newsPage;
    private List<BannerModel> banners;
    private List<NewsSummaryModel> newsList;

    private GhostHandler mHandler;
    /**
     * Set in onDestroy so that messages still queued are dropped instead of touching the views.
     */
    private boolean mDestroyed = false;

    /**
     * Runs list updates on the looper of the thread that built it in onCreate, holding the
     * fragment only weakly and ignoring messages once it is collected or destroyed.
     */
    private class GhostHandler extends Handler {

        private WeakReference<HomeNewsFragment> mOuter;

        public GhostHandler(HomeNewsFragment outer) {
            this.mOuter = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeNewsFragment outer = mOuter.get();
            if (outer == null || outer.mDestroyed) {
                return;
            }

            switch (msg.what) {
                case MSG_SET_HOME_NEWS:
                    setData();
                    break;

                case MSG_ADD_HOME_NEWS:
                    addData();
                    break;

                // show loading
                case MSG_SHOW_LOADING:
                    showLoading();
                    break;

                // hide loading
                case MSG_HIDE_LOADING:
                    hideLoading();
                    break;

                default:
                    break;
            }
        }
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public void setNeedToRefresh(boolean needToRefresh) {
        // With isLoaded set false, setting this true makes the next onResume start a load.
        this.needToRefresh = needToRefresh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler has to exist before anything posts to it, and both onResume and
        // setUserVisibleHint send messages.
        mHandler = new GhostHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated only once per instance and reused afterwards, so initView runs a
        // single time and svNews and lvNews stay bound to that view.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.page_home_news, null);
            initView();
            initData();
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

        // Loads only when nothing has loaded yet and a refresh was requested; both flags flip
        // first so a later resume does not repeat the request.
        if (!isLoaded && needToRefresh) {
            isLoaded = true;
            needToRefresh = false;

            mHandler.sendEmptyMessage(MSG_SHOW_LOADING);

            requestData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        // A null token removes every pending message, so no queued SET or ADD update runs after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);

        banners = null;
        newsList = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A non-null rootView means initView has run, so svNews and the adapter exist before
        // requestData's callbacks use them.
        if (isVisibleToUser && !isLoaded && rootView != null) {
            isLoaded = true;

            mHandler.sendEmptyMessage(MSG_SHOW_LOADING);

            requestData();
        }
    }

    @Override
    protected void initView() {

        svNews = (PullToRefreshScrollView2)rootView.findViewById(R.id.svNews);
        // BOTH allows pull-down to reload and pull-up to page; setData and addData narrow it to
        // PULL_FROM_START at the last page.
        svNews.setMode(PullToRefreshBase.Mode.BOTH);
        svNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down restarts paging at page 1 and reloads from the index endpoint.
                preBannerIndex = 0;
                newsIndex = 1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The page number is advanced before loadNews reads it, and loadNews rolls it back
                // on failure.
                ++newsIndex;
                loadNews();
            }
        });

        lvNews = (ListViewForScrollView)rootView.findViewById(R.id.lvNews);

        newsAdapter = new NewsAdapter(mActivity, false);
        lvNews.setAdapter(newsAdapter);
        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes newsList directly, which is the same list handed to the
                // adapter in setData and addData.
                NewsSummaryModel summary = newsList.get(position);
                Intent intent = new Intent(mActivity, NewsDetailActivity.class);
                intent.putExtra("summary", summary);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {}

    @Override
    protected void requestData() {

        // Requests the first page for the current game type; the result replaces the shown list
        // rather than extending it.
        GameTypeModel gameType = appContext.getCurGameType();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gameType", gameType.getId());
        HttpHelper.getAsync(mActivity, "/news/index", "http://api.example/api/news/index", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        // The loading overlay is hidden on every outcome, while ending the pull
                        // indicator on success is left to setData.
                        mHandler.sendEmptyMessage(MSG_HIDE_LOADING);

                        CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                        if (response.isSucceed()) {
                            HomeNewsModel homeNews = JSONObject.parseObject(response.getContent(), HomeNewsModel.class);
                            // The index response wraps the news page inside a HomeNewsModel, and
                            // only its news list is used here.
                            newsPage = homeNews.getNewsList();
                            mHandler.sendEmptyMessage(MSG_SET_HOME_NEWS);
                        } else {
                            svNews.onRefreshComplete();
                            ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                        svNews.onRefreshComplete();
                        ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    protected void setData() {

        // Ends the pull indicator whether or not a page arrived.
        svNews.onRefreshComplete();

        if (null != newsPage) {
            newsList = newsPage.getNews();
            newsAdapter.setNewsList(newsList);
            newsAdapter.notifyDataSetChanged();

            // At the last page only pull-down remains; otherwise both directions are enabled
            // again, which restores pull-up after a reload.
            svNews.setMode(newsPage.getIsLastPage()
                    ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        }
    }

    private void addData() {

        svNews.onRefreshComplete();

        if (null != newsPage) {
            // newsList is null before any first page and after onDestroy, so a new list is made
            // for addAll to append to.
            if (null == newsList) {
                newsList = new ArrayList<>();
            }

            // Appends to the same list object the adapter holds, so the earlier pages stay in
            // place and the new page follows them.
            newsList.addAll(newsPage.getNews());
            newsAdapter.setNewsList(newsList);
            newsAdapter.notifyDataSetChanged();

            // Unlike setData, this only narrows the mode and never widens it.
            if (newsPage.getIsLastPage()) {
                svNews.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    private void initBanner() {}

    private void loadNews() {

        GameTypeModel gameType = appContext.getCurGameType();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gameType", gameType.getId());
        params.put("p", newsIndex);
        // With no first item there is no update time to send, so the pull-up is undone: the page
        // number goes back and the indicator closes.
        if (null == newsList || newsList.isEmpty()) {
            --newsIndex;
            svNews.onRefreshComplete();
            return;
        }
        // The first shown item's update time is sent as since, together with the page number p.
        params.put("since", newsList.get(0).getUpdateTime());
        HttpHelper.getAsync(mActivity, "/news/list", "http://api.example/api/news/list", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                        if (response.isSucceed()) {
                            // The list endpoint returns a NewsListModel directly, without the
                            // HomeNewsModel wrapper that the index endpoint uses.
                            newsPage = JSONObject.parseObject(response.getContent(), NewsListModel.class);
                            mHandler.sendEmptyMessage(MSG_ADD_HOME_NEWS);
                        } else {
                            // A failed page is not counted, so the next pull-up asks for the same
                            // page again.
                            --newsIndex;
                            svNews.onRefreshComplete();
                            ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        --newsIndex;
                        svNews.onRefreshComplete();
                        ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
                    }
                });
    }
}
