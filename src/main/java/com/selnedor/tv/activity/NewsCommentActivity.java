/*
 * Shows the paginated comment list for one news item whose NewsDetailModel arrives in the
 * launching Intent. Pull-down and FinishCommentEvent both reset to page 1 through getComment,
 * while pull-up fetches the next page through loadComment. Each HTTP callback parses the reply
 * into the shared commentPage field and posts a message to mHandler. The handler then either
 * replaces the list (setData, then setComment) or appends to it (addComment). onCreate must run
 * initView, then handleIntent, then requestData, because requests read detail and their results
 * touch lvComment.
 */
package com.selnedor.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.adapter.CommentAdapter;
import com.selnedor.tv.event.FinishCommentEvent;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommentListModel;
import com.selnedor.tv.model.CommentModel;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.NewsDetailModel;
import com.selnedor.tv.popup.CommentDialog;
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

public class NewsCommentActivity extends BaseActivity {

    /**
     * Intent extra key. The caller must store a Serializable NewsDetailModel under it, because
     * handleIntent casts the extra to that type.
     */
    public static final String EXTRA_NEWS = "detail";

    /**
     * Message what-codes for mHandler. Its switch acts only on MSG_SET_COMMENT and
     * MSG_ADD_COMMENT.
     */
    private static final int MSG_SET_COMMENT = 1;

    private static final int MSG_ADD_COMMENT = 2;

    private static final int MSG_REFRESH_COMMENT_COUNT = 3;

    private GhostHandler mHandler;

    private NewsDetailModel detail;

    /**
     * Last page parsed by an HTTP callback. The callback writes it before posting a message, and
     * the handler reads it when that message runs.
     */
    private CommentListModel commentPage;

    /**
     * List the adapter displays. setComment replaces it with the page's own list, and addComment
     * appends to it. Its first element's id becomes the "since" value for load-more requests.
     */
    private List<CommentModel> comments;

    /**
     * One-based page number sent as "p". Refresh resets it to 1 and pull-up raises it before the
     * request. A failed load-more lowers it again, so from page 2 a failed request for page 3
     * leaves it at 2.
     */
    private int commentIndex = 1;

    private PullToRefreshListView lvComment;

    private CommentAdapter adapter;

    private View layoutBack;

    private TextView tvTitle;

    private View layoutSendComment;

    private CommentDialog commentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_news_comment);

        EventBus.getDefault().register(this);

        // Created on the main thread in onCreate, so posted messages run on the main looper where
        // views may be touched.
        mHandler = new GhostHandler(this);

        initView();
        handleIntent();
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
        // Unregisters so events stop arriving after destroy. Clearing the handler drops results
        // still queued for a dead screen.
        EventBus.getDefault().unregister(this);
        //取消所有Handler的消息和回调Runable
        mHandler.removeCallbacksAndMessages(null);
    }

    @SuppressWarnings("unused")
    public void onEvent(FinishCommentEvent event)
    {
        // Bumps the local count (5 becomes 6) and reloads page 1. The title shows the new count
        // only when that reload succeeds and setData runs. detail is dereferenced without a null
        // check here.
        int commentCount = detail.getCommentCount();
        commentCount++;
        detail.setCommentCount(commentCount);

        commentIndex = 1;
        getComment();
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
        tvTitle = (TextView)this.findViewById(R.id.tvTitle);

        lvComment = (PullToRefreshListView)findViewById(R.id.lvComment);
        adapter = new CommentAdapter(this);
        lvComment.setAdapter(adapter);
        // Starts with both pull directions. setComment and addComment narrow it to pull-from-start
        // once the server reports the last page.
        lvComment.setMode(PullToRefreshBase.Mode.BOTH);
        lvComment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                commentIndex = 1;
                getComment();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                commentIndex++;
                loadComment();
            }
        });

        layoutSendComment = this.findViewById(R.id.layoutSendComment);
        layoutSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commentDialog is assigned a few lines below. That is fine because this listener
                // only reads it when clicked, after initView has finished.
                commentDialog.show();
            }
        });

        commentDialog = new CommentDialog(this);
        commentDialog.setType(EnumUtils.ContentType.NEWS.getKey());
    }

    @Override
    protected void handleIntent() {
        Intent intent = getIntent();
        // Left null if the extra is missing. getComment would then fail on detail.getId().
        detail = (NewsDetailModel)intent.getSerializableExtra(EXTRA_NEWS);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void requestData() {
        getComment();
    }

    @Override
    protected void setData()
    {
        // The dialog's content id and the title are set only after a successful page-1 load, since
        // setData runs only from MSG_SET_COMMENT.
        commentDialog.setContentId(detail.getId());
        tvTitle.setText(detail.getCommentCount() + "条评论");

        setComment();
    }

    //region 评论操作
    private void getComment()
    {
        // Page request keyed by content type, news id and page index. It carries no "since"
        // anchor, unlike loadComment.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", EnumUtils.ContentType.NEWS.getKey());
        params.put("id", detail.getId());
        params.put("p", commentIndex);

        HttpHelper.getAsync(this, "/comment/list", "http://api.app.example/api/comment/list", params, new TextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel responseModel = JSONObject.parseObject(responseString, CommonResponseModel.class);
                // A reply the server marks unsuccessful only stops the refresh indicator, with no
                // toast. A transport failure below also shows the error toast.
                if(responseModel.isSucceed())
                {
                    commentPage = JSONObject.parseObject(responseModel.getContent(), CommentListModel.class);
                    mHandler.sendEmptyMessage(MSG_SET_COMMENT);
                }
                else
                {
                    lvComment.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                lvComment.onRefreshComplete();
                ToastHelper.toast(NewsCommentActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    private void loadComment()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", EnumUtils.ContentType.NEWS.getKey());
        params.put("id", detail.getId());
        params.put("p", commentIndex);
        // Anchor is the id of the first comment currently shown, or 0 when nothing is loaded. A
        // list headed by comment 812 sends since=812.
        int since = 0;
        if(comments != null && comments.size() > 0)
        {
            since = comments.get(0).getId();
        }
        params.put("since", since);

        HttpHelper.getAsync(this, "/comment/list", "http://api.app.example/api/comment/list", params, new TextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel responseModel = JSONObject.parseObject(responseString, CommonResponseModel.class);
                if(responseModel.isSucceed())
                {
                    commentPage = JSONObject.parseObject(responseModel.getContent(), CommentListModel.class);
                    mHandler.sendEmptyMessage(MSG_ADD_COMMENT);
                }
                else
                {
                    // Rolls back the page increment from onPullUpToRefresh, so the next pull-up
                    // asks for the same page again.
                    commentIndex--;
                    lvComment.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                commentIndex--;
                lvComment.onRefreshComplete();
                ToastHelper.toast(NewsCommentActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    private void setComment()
    {
        // Stops the indicator first, so it ends even when commentPage is null.
        lvComment.onRefreshComplete();
        if(commentPage != null)
        {
            // Keeps the page's list object itself as comments. Later addComment calls therefore
            // grow that same object.
            comments = commentPage.getComments();
            adapter.setComments(comments);
            adapter.notifyDataSetChanged();

            if (commentPage.getIsLastPage())
            {
                // Hides pull-up on the last page. Otherwise BOTH re-enables it after an earlier
                // last page.
                lvComment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            else
            {
                lvComment.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    private void addComment()
    {
        lvComment.onRefreshComplete();
        if(commentPage != null)
        {
            // comments is still null when no page-1 load has succeeded before the first load-more.
            if(comments == null)
            {
                comments = new ArrayList<CommentModel>();
            }
            comments.addAll(commentPage.getComments());
            adapter.setComments(comments);
            adapter.notifyDataSetChanged();

            // Only narrows the mode. Load-more never switches back to BOTH, which happens only in
            // setComment on a refresh.
            if (commentPage.getIsLastPage())
            {
                lvComment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }
    //endregion

    private class GhostHandler extends Handler {
        /**
         * Weak reference, so a queued message does not keep the activity reachable.
         */
        private WeakReference<NewsCommentActivity> mOuter;

        public GhostHandler(NewsCommentActivity act) {
            mOuter = new WeakReference<NewsCommentActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsCommentActivity activity = mOuter.get();
            // Messages arriving after the activity was collected are dropped. The cases call the
            // enclosing instance's methods directly.
            if (activity != null)
            {
                switch (msg.what)
                {
                    case MSG_SET_COMMENT:
                        setData();
                        break;
                    case MSG_ADD_COMMENT:
                        addComment();
                        break;
                }
            }
        }
    }
}
