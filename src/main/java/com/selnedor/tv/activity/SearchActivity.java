/*
 * Android screen that takes a search keyword, stores it as search history through dbManager, and
 * shows paged results for one of four categories chosen by tabs. onCreate wires the views and
 * listeners, reads the starting category from the intent, then builds the history list from the
 * database. Pressing the keyboard's search action or tapping a history keyword calls search.
 * search records the keyword, switches tab styling and visibility, resets the page counters to 1,
 * and requests the first page. Each HTTP callback parses the response with fastjson into a shared
 * page field and posts a message code to GhostHandler, which calls a set method (replace the list)
 * or an add method (append to it). Pull-up increments a page counter before requesting, and the
 * counter is rolled back when the request fails.
 */
package com.selnedor.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.adapter.NewsAdapter;
import com.selnedor.tv.adapter.SearchHistoryAdapter;
import com.selnedor.tv.adapter.VideoGridViewAdapter;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.ChannelListModel;
import com.selnedor.tv.model.ChannelModel;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.NewsListModel;
import com.selnedor.tv.model.NewsSummaryModel;
import com.selnedor.tv.model.SearchHistoryModel;
import com.selnedor.tv.model.VideoListModel;
import com.selnedor.tv.model.VideoSummaryModel;
import com.selnedor.tv.utils.EnumUtils;
import com.welvivio.app.utils.StringUtils;
import com.selnedor.tv.utils.ToastHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索
 *
 */
public class SearchActivity extends BaseActivity {
    /**
     * Intent extra key read by handleIntent; its int value picks the category searched first, and
     * the video key is used when the extra is absent.
     */
    public static final String EXTRA_SEARCH_TYPE = "type";

    /**
     * Number of history keywords shown before the list is collapsed behind a "more" row; for
     * example, with 6 stored entries initData shows the first 4, then "more", then "clear all".
     */
    private static final int MAX_SIZE = 4;

    /**
     * Key of the currently selected category, -1 until handleIntent overwrites it; search reads
     * the old value to reset the previous tab's text color before storing the new one.
     */
    private int type = -1;

    /**
     * Message codes posted to mHandler; handleMessage maps each code it handles to the method that
     * rebuilds the history or sets or appends a page of results.
     */
    private static final int MSG_REFRESH_SEARCH_HISTORY = 1;
    private static final int MSG_SET_VIDEO = 2;
    private static final int MSG_ADD_VIDEO = 3;
    private static final int MSG_SET_NEWS = 4;
    private static final int MSG_ADD_NEWS = 5;
    private static final int MSG_SET_CHANNEL = 6;
    private static final int MSG_ADD_CHANNEL = 7;
    private static final int MSG_SET_LIVE = 8;
    private static final int MSG_ADD_LIVE = 9;

    /**
     * Created in onCreate before any listener can post to it, and its queue is emptied in
     * onDestroy.
     */
    private GhostHandler mHandler;

    /**
     * 关键字
     */
    private String keyword;
    //搜索关键字输入框
    private EditText etKeyword;

    private View layoutClear;
    private TextView tvBack;

    //搜索历史
    private ListView lvSearchHistory;
    /**
     * Adapter positions from the click and delete callbacks index tempSearchHistories, the
     * displayed list, not searchHistories.
     */
    private SearchHistoryAdapter searchHistoryAdapter;
    /**
     * Full history as returned by dbManager, used by showMore to expand the collapsed list.
     */
    private List<SearchHistoryModel> searchHistories;
    /**
     * Displayed history: stored keywords, possibly cut to MAX_SIZE, followed by the synthetic
     * "more" and "clear all" rows built in initData.
     */
    private List<SearchHistoryModel> tempSearchHistories;

    //搜索结果
    private View layoutSearchResult;
    //视频
    private TextView tvVideo;
    /**
     * Pull-to-refresh grid; its mode decides whether pull-up paging is still allowed.
     */
    private PullToRefreshGridView gvVideo;
    private VideoGridViewAdapter videoAdapter;
    /**
     * List the grid adapter shows; grid click positions index into it, and addVideo appends to it.
     */
    private List<VideoSummaryModel> videos;
    /**
     * Last page parsed by a video request callback, read by setVideo or addVideo when the handler
     * message arrives.
     */
    private VideoListModel videoPage;
    /**
     * Page number sent as "p". Each search and pull-down sets it to 1 and pull-up adds 1 before
     * each request.
     */
    private int videoIndex = -1;

    //新闻
    private TextView tvNews;
    private PullToRefreshListView lvNews;
    private NewsAdapter newsAdapter;
    private List<NewsSummaryModel> newsList;
    private NewsListModel newsPage;
    /**
     * Page counter for news, kept like videoIndex: reset to 1 by search and pull-down, incremented
     * by pull-up, and decremented when loadNews fails.
     */
    private int newsIndex = -1;

    //频道
    private TextView tvChannel;
    /**
     * Channel results state; channelIndex is reset to 1 together with the other counters in
     * search.
     */
    private List<ChannelModel> channels;
    private ChannelListModel channelPage;
    private int channelIndex = -1;

    //直播
    private TextView tvLive;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run after setContentView because it looks up views by id, and mHandler
        // has to exist before any listener it installs can post a message.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_search);
        this.mHandler = new GhostHandler(this);
        initView();
        handleIntent();
        initData();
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

        // Drops queued messages so handleMessage does not rebuild history or render results after
        // the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        searchHistories = null;
        tempSearchHistories = null;
    }

    @Override
    protected void initView() {
        //搜索关键字输入框
        etKeyword = (EditText) findViewById(R.id.etKeyword);
        // The watcher only toggles the clear button; the keyword field is updated only on the
        // search action or a history tap.
        etKeyword.addTextChangedListener(keywordTextWatcher);
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the IME search action is consumed, and returns true. Other actions return
                // false so the default handling continues. An empty keyword shows a toast instead
                // of starting a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = etKeyword.getText().toString();
                    if (StringUtils.isNotEmpty(keyword)) {
                        // Passing the current type re-queries the same category with the new
                        // keyword.
                        search(type);
                    } else {
                        ToastHelper.toast(SearchActivity.this, R.string.input_keyword_empty, Toast.LENGTH_SHORT);
                    }
                    return true;
                }
                return false;
            }
        });

        //取消按钮
        layoutClear = findViewById(R.id.layoutClear);
        layoutClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which hides this button.
                etKeyword.setText("");
            }
        });

        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //搜索历史列表
        lvSearchHistory = (ListView) findViewById(R.id.lvSearchHistory);
        searchHistoryAdapter = new SearchHistoryAdapter(this);
        searchHistoryAdapter.setOnItemDeleteListener(new SearchHistoryAdapter.OnItemDeleteListener() {
            @Override
            public void deleteSearchHistory(int position) {
                // The row is deleted from the database, then the refresh message makes initData
                // re-query and rebuild the displayed list.
                SearchHistoryModel searchHistory = tempSearchHistories.get(position);
                dbManager.deleteSearchHistory(searchHistory);
                mHandler.sendEmptyMessage(MSG_REFRESH_SEARCH_HISTORY);
            }
        });
        lvSearchHistory.setAdapter(searchHistoryAdapter);
        lvSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Keyword rows and the synthetic "more" and "clear all" rows share one list and
                // are told apart by getType.
                SearchHistoryModel searchHistory = tempSearchHistories.get(i);
                // TYPE_KEYWORD: 关键字, TYPE_MORE: 更多, TYPE_CLEAR_ALL: 清空
                switch (searchHistory.getType()) {
                    case SearchHistoryModel.TYPE_KEYWORD:
                        keyword = searchHistory.getKeyword();
                        etKeyword.setText(keyword);
                        // Reuses the current category; search also updates this keyword's stored
                        // search time.
                        search(type);
                        break;
                    case SearchHistoryModel.TYPE_MORE:
                        showMore();
                        break;
                    case SearchHistoryModel.TYPE_CLEAR_ALL:
                        clearAll();
                        break;
                }
            }
        });

        //搜索结果列表
        layoutSearchResult = findViewById(R.id.layoutSearchResult);
        tvVideo = (TextView) findViewById(R.id.tvVideo);
        tvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tab that is already selected does nothing; any other tab starts a
                // new search in that category with the current keyword.
                if (type != EnumUtils.SearchType.VIDEO.getKey()) {
                    search(EnumUtils.SearchType.VIDEO.getKey());
                }
            }
        });
        tvNews = (TextView) findViewById(R.id.tvNews);
        tvNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type != EnumUtils.SearchType.NEWS.getKey()) {
                    search(EnumUtils.SearchType.NEWS.getKey());
                }
            }
        });
        tvChannel = (TextView) findViewById(R.id.tvChannel);
        tvChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type != EnumUtils.SearchType.CHANNEL.getKey()) {
                    search(EnumUtils.SearchType.CHANNEL.getKey());
                }
            }
        });
        tvLive = (TextView) findViewById(R.id.tvLive);
        tvLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type != EnumUtils.SearchType.LIVE.getKey()) {
                    search(EnumUtils.SearchType.LIVE.getKey());
                }
            }
        });

        //视频
        gvVideo = (PullToRefreshGridView) findViewById(R.id.gvVideo);
        videoAdapter = new VideoGridViewAdapter(this);
        gvVideo.setAdapter(videoAdapter);
        // BOTH allows pull-down (reload page 1) and pull-up (next page); setVideo and addVideo
        // narrow it to PULL_FROM_START once the last page has arrived.
        gvVideo.setMode(PullToRefreshBase.Mode.BOTH);
        gvVideo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                // Pull-down goes back to page 1 and replaces the grid contents through getVideo
                // and MSG_SET_VIDEO.
                videoIndex = 1;
                getVideo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                // The counter is incremented before the request so loadVideo asks for the next
                // page. If that request fails, loadVideo decrements it again. Example: with pages
                // 1 and 2 shown, videoIndex goes from 2 to 3 and page 3 is requested; on failure
                // it returns to 2, so the next pull-up asks for page 3 again.
                videoIndex++;
                loadVideo();
            }
        });
        gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Grid positions match videos because setVideo and addVideo give this same list to
                // the adapter.
                VideoSummaryModel video = videos.get(i);
                Intent intent = new Intent(SearchActivity.this, NewVideoDetailActivity.class);
                // Opens the detail screen for the tapped video, passing its id and isLive set to
                // false.
                intent.putExtra("videoId", video.getId());
                intent.putExtra("isLive", false);
                startActivity(intent);
            }
        });

        //新闻
        lvNews = (PullToRefreshListView) findViewById(R.id.lvNews);
        newsAdapter = new NewsAdapter(this, false);
        lvNews.setAdapter(newsAdapter);
        lvNews.setMode(PullToRefreshBase.Mode.BOTH);
        lvNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                newsIndex = 1;
                getNews();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                newsIndex++;
                loadNews();
            }
        });
        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NewsSummaryModel news = newsList.get(i - 1);//ListView Header with PullToRefresh issue
                Intent intent = new Intent(SearchActivity.this, NewsDetailActivity.class);
                intent.putExtra("summary", news);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void handleIntent() {
        Intent intent = getIntent();
        // The video category is the default when the caller supplies no type.
        type = intent.getIntExtra(EXTRA_SEARCH_TYPE, EnumUtils.SearchType.VIDEO.getKey());
    }

    @Override
    protected void requestData() {

    }

    @Override
    protected void initData() {
        // Rebuilds the displayed history from the database on every call: once at startup and
        // again on each MSG_REFRESH_SEARCH_HISTORY after a delete or "clear all".
        searchHistories = dbManager.queryAllSearchHistory();
        tempSearchHistories = new ArrayList<SearchHistoryModel>();
        // With no stored history the displayed list stays empty, so no "clear all" row is added
        // either.
        if (searchHistories != null && searchHistories.size() > 0) {
            tempSearchHistories.addAll(searchHistories);
            if (searchHistories.size() > MAX_SIZE) {
                // subList returns a view backed by the copied list, and the following add inserts
                // "more" at index MAX_SIZE through that view. Example: 6 entries give rows 0–3 as
                // keywords, row 4 "more", and row 5 "clear all". showMore later clears and refills
                // this same view.
                tempSearchHistories = tempSearchHistories.subList(0, MAX_SIZE);
                tempSearchHistories.add(SearchHistoryModel.createMore());
            }
            tempSearchHistories.add(SearchHistoryModel.createClearAll());
        }
        // The results panel is hidden whenever the history is rebuilt.
        layoutSearchResult.setVisibility(View.GONE);
        searchHistoryAdapter.setSearchHistories(tempSearchHistories);
        searchHistoryAdapter.notifyDataSetChanged();

        // The clear button is shown whenever at least one history row exists; after that the text
        // watcher changes it on each edit.
        if (tempSearchHistories != null && tempSearchHistories.size() > 0) {
            layoutClear.setVisibility(View.VISIBLE);
        } else {
            layoutClear.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setData() {

    }

    /**
     * Stores the keyword as history, then selects category curType and requests its first page;
     * the keyword field must already hold the text to search.
     */
    private void search(int curType) {
        
        /*
        保存搜索记录
         */
        SearchHistoryModel searchHistory = dbManager.querySearchHistoryByKeyword(keyword);
        if (searchHistory == null) {
            searchHistory = new SearchHistoryModel();
            searchHistory.setKeyword(keyword);
            searchHistory.setSearchTime(System.currentTimeMillis());
            dbManager.insertSearchHistory(searchHistory);
        } else {
            searchHistory.setSearchTime(System.currentTimeMillis());
            dbManager.updateSearchHistory(searchHistory);
        }

        // Switches the screen from the history list to the results panel.
        lvSearchHistory.setVisibility(View.GONE);
        layoutSearchResult.setVisibility(View.VISIBLE);
        // Resets the previously selected tab's text to black. It has to run before type is
        // overwritten below, because it identifies that tab from the old value.
        if (type == EnumUtils.SearchType.VIDEO.getKey()) {
            tvVideo.setTextColor(getResources().getColor(R.color.color_black));
        } else if (type == EnumUtils.SearchType.NEWS.getKey()) {
            tvNews.setTextColor(getResources().getColor(R.color.color_black));
        } else if (type == EnumUtils.SearchType.CHANNEL.getKey()) {
            tvChannel.setTextColor(getResources().getColor(R.color.color_black));
        } else if (type == EnumUtils.SearchType.LIVE.getKey()) {
            tvLive.setTextColor(getResources().getColor(R.color.color_black));
        }

        type = curType;
        // Every page counter restarts at 1 for a new keyword or category. Both lists get BOTH mode
        // back because an earlier last page may have limited them to pull-down only.
        videoIndex = newsIndex = channelIndex = 1;
        gvVideo.setMode(PullToRefreshBase.Mode.BOTH);
        lvNews.setMode(PullToRefreshBase.Mode.BOTH);
        // Each branch colors the chosen tab, clears the other tabs' backgrounds, shows the
        // matching list, and sends the first-page request for that category.
        if (type == EnumUtils.SearchType.VIDEO.getKey()) {
            tvVideo.setTextColor(getResources().getColor(R.color.color_yellow));
            tvVideo.setBackgroundResource(R.drawable.bg_text_view_selected_yellow);
            tvNews.setBackgroundResource(R.color.color_transparent);
            tvLive.setBackgroundResource(R.color.color_transparent);
            gvVideo.setVisibility(View.VISIBLE);
            lvNews.setVisibility(View.GONE);
            tvLive.setVisibility(View.VISIBLE);
            getVideo();
        } else if (type == EnumUtils.SearchType.NEWS.getKey()) {
            tvNews.setTextColor(getResources().getColor(R.color.color_yellow));
            tvNews.setBackgroundResource(R.drawable.bg_text_view_selected_yellow);
            tvVideo.setBackgroundResource(R.color.color_transparent);
            tvLive.setBackgroundResource(R.color.color_transparent);
            gvVideo.setVisibility(View.GONE);
            lvNews.setVisibility(View.VISIBLE);
            tvLive.setVisibility(View.VISIBLE);
            getNews();
        } else if (type == EnumUtils.SearchType.CHANNEL.getKey()) {
            tvChannel.setTextColor(getResources().getColor(R.color.color_yellow));
            tvVideo.setBackgroundResource(R.color.color_transparent);
            tvNews.setBackgroundResource(R.color.color_transparent);
            tvLive.setBackgroundResource(R.color.color_transparent);
            gvVideo.setVisibility(View.GONE);
            lvNews.setVisibility(View.GONE);
            getChannel();
        } else if (type == EnumUtils.SearchType.LIVE.getKey()) {
            tvLive.setTextColor(getResources().getColor(R.color.color_yellow));
            tvLive.setBackgroundResource(R.drawable.bg_text_view_selected_yellow);
            tvVideo.setBackgroundResource(R.color.color_transparent);
            tvNews.setBackgroundResource(R.color.color_transparent);
            gvVideo.setVisibility(View.GONE);
            lvNews.setVisibility(View.GONE);
            tvLive.setVisibility(View.VISIBLE);
            getLive();
        }
    }

    /**
     * Requests page videoIndex for the keyword. A response whose isSucceed is true is stored in
     * videoPage and rendered through MSG_SET_VIDEO. Any other response only stops the refresh
     * spinner and leaves the current grid as it was. An HTTP failure also shows an error toast.
     */
    public void getVideo() {
        Map<String, Object> params = new HashMap<>();
        params.put("key", keyword);
        params.put("p", videoIndex);
        HttpHelper.getAsync(this, "/search/video", "http://api.example/api/search/video", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The outer envelope is parsed first; its content string is parsed again into the
                // page model.
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                if (response.isSucceed()) {
                    videoPage = JSONObject.parseObject(response.getContent(), VideoListModel.class);
                    mHandler.sendEmptyMessage(MSG_SET_VIDEO);
                } else {
                    gvVideo.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                gvVideo.onRefreshComplete();
                ToastHelper.toast(SearchActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Same request as getVideo, but the page is appended through MSG_ADD_VIDEO. Because pull-up
     * has already incremented videoIndex, both failure paths decrement it.
     */
    public void loadVideo() {
        Map<String, Object> params = new HashMap<>();
        params.put("key", keyword);
        params.put("p", videoIndex);
        HttpHelper.getAsync(this, "/search/video", "http://api.example/api/search/video", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                if (response.isSucceed()) {
                    videoPage = JSONObject.parseObject(response.getContent(), VideoListModel.class);
                    mHandler.sendEmptyMessage(MSG_ADD_VIDEO);
                } else {
                    videoIndex--;
                    gvVideo.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                videoIndex--;
                gvVideo.onRefreshComplete();
                ToastHelper.toast(SearchActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Stops the spinner even when no page was parsed, then replaces the grid contents with the
     * page's videos.
     */
    public void setVideo() {
        gvVideo.onRefreshComplete();
        if (videoPage != null) {
            videos = videoPage.getVideos();
            videoAdapter.setVideos(videos);
            videoAdapter.notifyDataSetChanged();
            // Stops pull-up on the last page so no request goes past the end; otherwise turns it
            // back on, since a previous result may have turned it off.
            if (videoPage.getIsLastPage()) {
                gvVideo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                gvVideo.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    /**
     * Appends the new page to videos, which is also the list the adapter holds, then refreshes the
     * grid.
     */
    public void addVideo() {
        gvVideo.onRefreshComplete();
        if (videoPage != null) {
            // videos is still null when no page has been set yet, so a new list is created to
            // append to.
            if (videos == null) {
                videos = new ArrayList<>();
            }
            videos.addAll(videoPage.getVideos());
            videoAdapter.setVideos(videos);
            videoAdapter.notifyDataSetChanged();
            // Only narrows the mode: appending a page cannot make later pages available again, so
            // pull-up stays off once the last page has been reached.
            if (videoPage.getIsLastPage()) {
                gvVideo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    /**
     * Same flow as getVideo for the news endpoint, using newsIndex and MSG_SET_NEWS.
     */
    public void getNews() {
        Map<String, Object> params = new HashMap<>();
        params.put("key", keyword);
        params.put("p", newsIndex);
        HttpHelper.getAsync(this, "/search/news", "http://api.example/api/search/news", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                if (response.isSucceed()) {
                    newsPage = JSONObject.parseObject(response.getContent(), NewsListModel.class);
                    mHandler.sendEmptyMessage(MSG_SET_NEWS);
                } else {
                    lvNews.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                lvNews.onRefreshComplete();
                ToastHelper.toast(SearchActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Same flow as loadVideo for news: pull-up has already incremented newsIndex, and it is
     * decremented when the request fails.
     */
    public void loadNews() {
        Map<String, Object> params = new HashMap<>();
        params.put("key", keyword);
        params.put("p", newsIndex);
        HttpHelper.getAsync(this, "/search/news", "http://api.example/api/search/news", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                if (response.isSucceed()) {
                    newsPage = JSONObject.parseObject(response.getContent(), NewsListModel.class);
                    mHandler.sendEmptyMessage(MSG_ADD_NEWS);
                } else {
                    newsIndex--;
                    lvNews.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                newsIndex--;
                lvNews.onRefreshComplete();
                ToastHelper.toast(SearchActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Replaces the news list with the parsed page and sets pull-up on or off from its last-page
     * flag, as setVideo does for videos.
     */
    public void setNews() {
        lvNews.onRefreshComplete();
        if (newsPage != null) {
            newsList = newsPage.getNews();
            newsAdapter.setNewsList(newsList);
            newsAdapter.notifyDataSetChanged();
            if (newsPage.getIsLastPage()) {
                lvNews.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                lvNews.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    /**
     * Appends a news page to newsList and refreshes the adapter; pull-up is turned off once the
     * last page has been reached.
     */
    public void addNews() {
        lvNews.onRefreshComplete();
        if (newsPage != null) {
            if (newsList == null) {
                newsList = new ArrayList<>();
            }
            newsList.addAll(newsPage.getNews());
            newsAdapter.setNewsList(newsList);
            newsAdapter.notifyDataSetChanged();
            if (newsPage.getIsLastPage()) {
                lvNews.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    /**
     * Requests channel page channelIndex. On success it stores channelPage and posts
     * MSG_SET_CHANNEL. A response whose isSucceed is false does nothing, and an HTTP failure only
     * shows a toast, since no pull-to-refresh view is tied to channels here.
     */
    public void getChannel() {
        Map<String, Object> params = new HashMap<>();
        params.put("key", keyword);
        params.put("p", channelIndex);
        HttpHelper.getAsync(this, "/search/channel", "http://api.example/api/search/channel", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                if (response.isSucceed()) {
                    channelPage = JSONObject.parseObject(response.getContent(), ChannelListModel.class);
                    mHandler.sendEmptyMessage(MSG_SET_CHANNEL);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastHelper.toast(SearchActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Same request as getChannel, but posts MSG_ADD_CHANNEL.
     */
    public void loadChannel() {
        Map<String, Object> params = new HashMap<>();
        params.put("key", keyword);
        params.put("p", channelIndex);
        HttpHelper.getAsync(this, "/search/channel", "http://api.example/api/search/channel", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                if (response.isSucceed()) {
                    channelPage = JSONObject.parseObject(response.getContent(), ChannelListModel.class);
                    mHandler.sendEmptyMessage(MSG_ADD_CHANNEL);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastHelper.toast(SearchActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    public void getLive() {

    }

    public void loadLive() {

    }

    /**
     * Expands the collapsed history: the displayed list is refilled in place with every stored
     * entry plus "clear all", so the "more" row is dropped.
     */
    private void showMore() {
        tempSearchHistories.clear();
        tempSearchHistories.addAll(searchHistories);
        tempSearchHistories.add(SearchHistoryModel.createClearAll());
        searchHistoryAdapter.setSearchHistories(tempSearchHistories);
        searchHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes every stored entry. The refresh message then makes initData build an empty list and
     * hide the clear button.
     */
    private void clearAll() {
        dbManager.deleteAllSearchHistories();
        mHandler.sendEmptyMessage(MSG_REFRESH_SEARCH_HISTORY);
    }

    private TextWatcher keywordTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // This local variable shadows the keyword field, so editing the text does not change
            // the keyword used by the tab buttons or paging.
            String keyword = editable.toString();
            if (StringUtils.isEmpty(keyword)) {
                // INVISIBLE keeps the button's layout space, unlike the GONE that initData uses.
                layoutClear.setVisibility(View.INVISIBLE);
            } else {
                layoutClear.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Dispatches each message code to the matching activity method, and only after confirming that
     * the weakly referenced activity is still available.
     */
    private class GhostHandler extends Handler {
        private WeakReference<SearchActivity> mOuter;

        public GhostHandler(SearchActivity activity) {
            mOuter = new WeakReference<SearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchActivity outer = mOuter.get();
            if (outer != null) {
                // Codes without a case here are ignored.
                switch (msg.what) {
                    case MSG_REFRESH_SEARCH_HISTORY:
                        initData();
                        break;
                    case MSG_SET_VIDEO:
                        setVideo();
                        break;
                    case MSG_ADD_VIDEO:
                        addVideo();
                        break;
                    case MSG_SET_NEWS:
                        setNews();
                        break;
                    case MSG_ADD_NEWS:
                        addNews();
                        break;
                }
            }
        }
    }
}
