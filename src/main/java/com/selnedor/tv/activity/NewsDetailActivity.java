/*
 * Displays one news article in a pull-to-refresh WebView and a header bar for comments, sharing
 * and favourites. The NewsSummaryModel from the Intent gives the page URL and id. initData loads
 * that page, and requestData fetches the NewsDetailModel holding the comment count and favourite
 * flag. HTTP callbacks and FinishCommentEvent reach the UI as mHandler messages that run setData
 * or flip the favourite icon. onCreate must call initView before handleIntent, initData and
 * requestData, because those use wvNews, commentDialog and summary.
 */
package com.selnedor.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.event.FinishCommentEvent;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.NewsDetailModel;
import com.selnedor.tv.model.NewsSummaryModel;
import com.selnedor.tv.popup.CommentDialog;
import com.selnedor.tv.utils.EnumUtils;
import com.selnedor.tv.utils.ToastHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class NewsDetailActivity extends BaseActivity {

    /**
     * Intent extra key. The caller must store a Serializable NewsSummaryModel here.
     */
    public static final String EXTRA_NEWS_SUMMARY = "summary";

    /**
     * Handler codes: refresh header from detail, mark favourite added, mark favourite removed.
     */
    private static final int MSG_SET_NEWS_DETAIL = 1;

    private static final int MSG_ADD_COLLECT = 2;

    private static final int MSG_DEL_COLLECT = 3;

    private GhostHandler mHandler;

    private NewsSummaryModel summary;

    /**
     * Null until the detail request succeeds. The click handlers and onEvent check it before use.
     */
    private NewsDetailModel detail;

    private View layoutBack;

    private TextView tvCommentCount;

    private View layoutSendComment;

    private View layoutShare;

    private ImageView ivCollect;

    private View layoutCollect;

    private CommentDialog commentDialog;

    private PullToRefreshWebView wvNews;

    /**
     * False until the first page load reaches 100%. Until then progress drives progressBar, and
     * after it a 100% report ends a pull-to-refresh.
     */
    private boolean isLoaded = false;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialises ShareSDK before any share. showShare calls it again before each share.
        ShareSDK.initSDK(this);

        setContentView(R.layout.page_news_detail);
        EventBus.getDefault().register(this);

        mHandler = new GhostHandler(this);

        initView();
        handleIntent();
        initData();
        requestData();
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
        EventBus.getDefault().unregister(this);
        //取消所有Handler的消息和回调Runable
        mHandler.removeCallbacksAndMessages(null);
    }

    @SuppressWarnings("unused")
    public void onEvent(FinishCommentEvent event)
    {
        if(detail == null)
        {
            return;
        }
        int commentCount = detail.getCommentCount();
        commentCount++;
        detail.setCommentCount(commentCount);

        // Refreshes the comment count on the main looper through setData.
        mHandler.sendEmptyMessage(MSG_SET_NEWS_DETAIL);
    }

    @Override
    protected void initView() {
        layoutBack = this.findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvCommentCount = (TextView)findViewById(R.id.tvCommentCount);
        tvCommentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens comments only once detail is loaded. It passes detail under the key
                // NewsCommentActivity.handleIntent reads.
                if(detail != null)
                {
                    Intent intent = new Intent(NewsDetailActivity.this, NewsCommentActivity.class);
                    intent.putExtra(NewsCommentActivity.EXTRA_NEWS, detail);
                    startActivity(intent);
                }
            }
        });

        layoutSendComment = this.findViewById(R.id.layoutSendComment);
        layoutSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog.show();
            }
        });

        //region 分享
        layoutShare = this.findViewById(R.id.share);
        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
        //endregion

        //region 收藏
        ivCollect = (ImageView)findViewById(R.id.ivCollect);
        layoutCollect = findViewById(R.id.layoutCollect);
        layoutCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(detail != null)
                {
                    // Logged-out users go to login. Otherwise detail.getIsFav decides whether this
                    // click removes or adds the favourite.
                    if(!AppConfig.isLogin(NewsDetailActivity.this))
                    {
                        Intent intent = new Intent(NewsDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    else
                    {
                        if(detail.getIsFav())
                        {
                            deleteCollect();
                        }
                        else
                        {
                            addCollect();
                        }
                    }
                }
            }
        });
        //endregion

        //region WebView加载
        wvNews = (PullToRefreshWebView)findViewById(R.id.wvNews);

        // Enables JavaScript and file access, turns off HTTP and app caches so each load fetches
        // fresh content, and uses single-column layout.
        wvNews.getRefreshableView().getSettings().setJavaScriptEnabled(true);
        wvNews.getRefreshableView().getSettings().setAllowFileAccess(true);
        wvNews.getRefreshableView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvNews.getRefreshableView().getSettings().setAppCacheEnabled(false);
        wvNews.getRefreshableView().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // User agent is the default string plus a space, the app_code string, " v" and the version
        // code. For version code 12 it ends in " v12".
        StringBuilder strBuilder = new StringBuilder(wvNews.getRefreshableView().getSettings().getUserAgentString());
        strBuilder.append(" ").append(getString(R.string.app_code)).append(" v").append(appContext.getPackageInfo().versionCode);
        wvNews.getRefreshableView().getSettings().setUserAgentString(strBuilder.toString());
        // Setting any WebViewClient makes link navigation load inside this WebView instead of
        // leaving the app.
        wvNews.getRefreshableView().setWebViewClient(new WebViewClient(){

        });
        wvNews.getRefreshableView().setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int progress) {
                // After the first full load, only a 100% report matters, and it ends the pull
                // refresh. Before that, 40 updates the bar and 100 hides it and sets isLoaded.
                if(isLoaded)
                {
                    if(progress == 100)
                    {
                        wvNews.onRefreshComplete();
                    }
                }
                else
                {
                    if (progress == 100)
                    {
                        progressBar.setVisibility(View.GONE);
                        isLoaded = true;
                    }
                    else
                    {
                        progressBar.setProgress(progress);
                    }
                }
                super.onProgressChanged(view, progress);
            }
        });
        // Pull-down only. A refresh reloads the URL via initData and completes when progress
        // reaches 100.
        wvNews.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        wvNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
                // Reloads the page and resets the dialog id. It does not re-request detail, so the
                // header stays as it was.
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
            }
        });
        // Assigned after the chrome client is set. That is fine because the client only reads it
        // in later progress callbacks.
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        //endregion

        commentDialog = new CommentDialog(this);
        commentDialog.setType(EnumUtils.ContentType.NEWS.getKey());
    }

    @Override
    protected void handleIntent() {
        Intent intent = getIntent();
        summary = (NewsSummaryModel)intent.getSerializableExtra(EXTRA_NEWS_SUMMARY);
    }

    @Override
    protected void initData() {
        // summary must be non-null here; handleIntent supplies it.
        wvNews.getRefreshableView().loadUrl(summary.getUrl());
        commentDialog.setContentId(summary.getId());
    }

    @Override
    protected void requestData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", summary.getId());
        // Sends the stored user id and token with the news id. The parsed detail supplies the
        // comment count and favourite flag.
        params.put("uid", AppConfig.getUserId(this));
        params.put("token", AppConfig.getUserToken(this));

        HttpHelper.getAsync(this, "/news/detail", "https://api.app.example/api/news/detail", params, new TextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel responseModel = JSONObject.parseObject(responseString, CommonResponseModel.class);
                // An unsuccessful server reply is ignored silently. Only a transport failure shows
                // a toast.
                if(responseModel.isSucceed())
                {
                    detail = JSONObject.parseObject(responseModel.getContent(), NewsDetailModel.class);
                    mHandler.sendEmptyMessage(MSG_SET_NEWS_DETAIL);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastHelper.toast(NewsDetailActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    private void showShare()
    {
        ShareSDK.initSDK(this);
        // Shares fixed title, text and link values rather than this article's URL or title.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl("http://download.example/app");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("猴赛雷TV");
        oks.setUrl("http://download.example/app");
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://download.example/app");

        // 启动分享GUI
        oks.show(this);
    }

    @Override
    protected void setData() {
        // Does nothing until detail has loaded.
        if(detail != null)
        {
            tvCommentCount.setText(detail.getCommentCount() + "条评论");

            if(detail.getIsFav())
            {
                ivCollect.setImageResource(R.drawable.icon_detail_collected);
                // Sets the favourite icon and the ivCollect clickable flag from isFav. Clicks
                // themselves are handled on layoutCollect.
                ivCollect.setClickable(false);
            }
            else
            {
                ivCollect.setImageResource(R.drawable.icon_detail_collect);
                ivCollect.setClickable(true);
            }
        }
    }

    private void addCollect()
    {
        // Favourite add request carrying the user id and token, the article id as favID, and the
        // news content type.
        int uid = AppConfig.getUserId(this);
        String token = AppConfig.getUserToken(this);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("favID", detail.getId());
        params.put("type", EnumUtils.ContentType.NEWS.getKey());

        HttpHelper.getAsync(this, "/user/fav", "https://api.app.example/api/user/fav", params, new TextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel responseModel = JSONObject.parseObject(responseString, CommonResponseModel.class);
                // The server's message is toasted whether or not the request succeeded. Only
                // success posts MSG_ADD_COLLECT.
                ToastHelper.toast(NewsDetailActivity.this, responseModel.getMessage(), Toast.LENGTH_SHORT);

                if(responseModel.isSucceed())
                {
                    mHandler.sendEmptyMessage(MSG_ADD_COLLECT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastHelper.toast(NewsDetailActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Mirrors addCollect with the same parameters against the delete endpoint, posting
     * MSG_DEL_COLLECT on success.
     */
    private void deleteCollect()
    {
        int uid = AppConfig.getUserId(this);
        String token = AppConfig.getUserToken(this);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("favID", detail.getId());
        params.put("type", EnumUtils.ContentType.NEWS.getKey());

        HttpHelper.getAsync(this, "/user/delfav", "https://api.app.example/api/user/delfav", params, new TextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel responseModel = JSONObject.parseObject(responseString, CommonResponseModel.class);
                ToastHelper.toast(NewsDetailActivity.this, responseModel.getMessage(), Toast.LENGTH_SHORT);

                if(responseModel.isSucceed())
                {
                    mHandler.sendEmptyMessage(MSG_DEL_COLLECT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastHelper.toast(NewsDetailActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    private class GhostHandler extends Handler {
        private WeakReference<NewsDetailActivity> mOuter;

        public GhostHandler(NewsDetailActivity act) {
            mOuter = new WeakReference<NewsDetailActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // Weakly held outer activity. When it is gone, the message is ignored.
            NewsDetailActivity activity = mOuter.get();
            if (activity != null)
            {
                switch (msg.what)
                {
                    case MSG_SET_NEWS_DETAIL:
                        setData();
                        break;
                    case MSG_ADD_COLLECT:
                        // Flipping isFav makes the next collect click take the opposite branch.
                        // The icon is swapped here, but the clickable flag that setData sets is
                        // left unchanged.
                        detail.setIsFav(true);
                        ivCollect.setImageResource(R.drawable.icon_detail_collected);
                        break;
                    case MSG_DEL_COLLECT:
                        detail.setIsFav(false);
                        ivCollect.setImageResource(R.drawable.icon_detail_collect);
                        break;
                }
            }
        }
    }
}
