/*
 * Shows a paged list of comments for one video and lets a logged-in user open a comment dialog.
 * Data comes either from setVideoInfo, which hands over a first page, or from two requests.
 * getComment reloads page one and replaces the list, while loadComment fetches the next page and
 * appends it. The response callbacks store the result in commentPage and post a message to
 * mHandler, which then calls setComment or addComment to update the adapter and the pull modes.
 * commentIndex holds the page number, and the last-page flag decides whether pulling up to load
 * more stays enabled.
 */
package com.selnedor.tv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.activity.LoginActivity;
import com.selnedor.tv.adapter.CommentAdapter;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.event.FinishCommentEvent;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommentListModel;
import com.selnedor.tv.model.CommentModel;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.VideoDetailModel;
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

public class VideoDetailCommentFragment extends BaseFragment {

    /**
     * Message codes posted by the response callbacks: the first applies commentPage as a
     * replacement list, the second appends it.
     */
    private static final int MSG_SET_COMMENT = 1;
    private static final int MSG_ADD_COMMENT = 2;
    private VideoDetailModel detail;
    /**
     * Holds the latest page from setVideoInfo or a request; it is set to null when a request
     * fails, which setComment and addComment treat as no new data.
     */
    private CommentListModel commentPage;
    private List<CommentModel> comments;
    private PullToRefreshListView lvComment;
    private View layoutSendComment;
    private CommentAdapter adapter;
    /**
     * One-based page number of the last page requested; it is reset to 1 on reload and raised by
     * one on each pull-up.
     */
    private int commentIndex = 1;
    private CommentDialog commentDialog;

    private GhostHandler mHandler;

    /**
     * setData reads commentDialog and lvComment, both created in initView, so this must be called
     * only after onCreateView has built the view. detail must not be null, because getComment and
     * loadComment later read its id.
     */
    public void setVideoInfo(VideoDetailModel detail, CommentListModel commentPage) {
        this.detail = detail;
        this.commentPage = commentPage;
        setData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The handler binds to the looper of the thread running onCreate, so messages from the
        // callbacks are handled on that thread.
        mHandler = new GhostHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated and wired only once; later calls return the cached rootView, so the
        // adapter, list and dialog are kept when the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.page_video_detail_comment, null);
            initView();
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
        // Pairs with the register call in onCreate, so FinishCommentEvent is no longer delivered
        // after the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the list after a comment is finished. It reloads the first page and replaces the
     * list, not appends to it.
     */
    public void onEvent(FinishCommentEvent event) {
        commentIndex = 1;
        getComment();
    }

    @Override
    protected void initView() {
        lvComment = (PullToRefreshListView) rootView.findViewById(R.id.lvComment);
        adapter = new CommentAdapter(mActivity);
        lvComment.setAdapter(adapter);
        // BOTH allows pull-down to reload and pull-up to load more; setComment and addComment
        // switch to start-only once the last page is reached.
        lvComment.setMode(PullToRefreshBase.Mode.BOTH);
        lvComment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                commentIndex = 1;
                getComment();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number is raised before the request, and loadComment lowers it again if
                // that page fails, so the next pull-up asks for the same page. For example, from
                // page 2 a pull-up requests 3, a failure sets it back to 2, and the next pull-up
                // requests 3 again.
                commentIndex++;
                loadComment();
            }
        });
        layoutSendComment = rootView.findViewById(R.id.layoutSendComment);
        layoutSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not logged in are sent to LoginActivity instead of getting the
                // dialog.
                if (!AppConfig.isLogin(mActivity)) {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    commentDialog.show();
                }
            }
        });
        // The dialog is tagged with the video content type here, and setData later gives it the
        // video id.
        commentDialog = new CommentDialog(mActivity);
        commentDialog.setType(EnumUtils.ContentType.VIDEO.getKey());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void requestData() {

    }

    @Override
    protected void setData() {
        commentDialog.setContentId(detail.getId());
        setComment();
    }

    /**
     * Requests the page in commentIndex, which callers set to 1 first. Every outcome posts
     * MSG_SET_COMMENT, so the pull indicator stops even on error.
     */
    private void getComment() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", EnumUtils.ContentType.VIDEO.getKey());
        params.put("id", detail.getId());
        params.put("p", commentIndex);
        HttpHelper.getAsync(mActivity,
                "/comment/list",
                "http://api.example/api/comment/list",
                params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        CommonResponseModel model = JSONObject.parseObject(s, CommonResponseModel.class);
                        if (model.isSucceed()) {
                            commentPage = JSONObject.parseObject(model.getContent(), CommentListModel.class);
                            mHandler.sendEmptyMessage(MSG_SET_COMMENT);
                        } else {
                            // An unsuccessful reply clears commentPage, so setComment only ends
                            // the refresh and keeps the list already shown.
                            commentPage = null;
                            mHandler.sendEmptyMessage(MSG_SET_COMMENT);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        // A network failure here also shows a toast, unlike a failure in
                        // loadComment.
                        commentPage = null;
                        mHandler.sendEmptyMessage(MSG_SET_COMMENT);
                        ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
                    }
                });
    }

    private void loadComment() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", EnumUtils.ContentType.VIDEO.getKey());
        params.put("id", detail.getId());
        params.put("p", commentIndex);
        // since carries the id of the first comment in the current list, or 0 when the list is
        // empty or not yet loaded.
        int since = 0;
        if (comments != null && comments.size() > 0) {
            since = comments.get(0).getId();
        }
        params.put("since", since);
        HttpHelper.getAsync(mActivity,
                "/comment/list",
                "http://api.example/api/comment/list",
                params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        CommonResponseModel model = JSONObject.parseObject(s, CommonResponseModel.class);
                        if (model.isSucceed()) {
                            commentPage = JSONObject.parseObject(model.getContent(), CommentListModel.class);
                            mHandler.sendEmptyMessage(MSG_ADD_COMMENT);
                        } else {
                            // Undoes the raise made in onPullUpToRefresh, so commentIndex again
                            // names the last page actually appended.
                            commentIndex--;
                            commentPage = null;
                            mHandler.sendEmptyMessage(MSG_ADD_COMMENT);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        // Same rollback for a network failure; no toast is shown in this case.
                        commentIndex--;
                        commentPage = null;
                        mHandler.sendEmptyMessage(MSG_ADD_COMMENT);
                    }
                });
    }

    /**
     * Called from setData or through the handler after a reload. It replaces the list with the
     * page's comments and refreshes the adapter. A last page limits pulling to the start; any
     * other page enables both directions again, which restores load-more after an earlier last
     * page. When commentPage is null, only the refresh indicator is stopped.
     */
    private void setComment() {
        lvComment.onRefreshComplete();
        if (commentPage != null) {
            comments = commentPage.getComments();
            adapter.setComments(comments);
            adapter.notifyDataSetChanged();
            if (commentPage.getIsLastPage()) {
                lvComment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                lvComment.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    private void addComment() {
        lvComment.onRefreshComplete();
        if (commentPage != null) {
            // comments is null until a page has been applied, so a new list is started before
            // appending.
            if (comments == null) {
                comments = new ArrayList<>();
            }
            comments.addAll(commentPage.getComments());
            adapter.setComments(comments);
            adapter.notifyDataSetChanged();
            // This only narrows the mode; pulling up is enabled again only by setComment after a
            // reload.
            if (commentPage.getIsLastPage()) {
                lvComment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    /**
     * Routes the messages from the response callbacks to setComment or addComment.
     */
    private class GhostHandler extends Handler {

        private WeakReference<VideoDetailCommentFragment> mOuter;

        public GhostHandler(VideoDetailCommentFragment viewPagerFragment) {
            mOuter = new WeakReference<>(viewPagerFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message is ignored when mOuter no longer returns the fragment.
            VideoDetailCommentFragment outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    case MSG_SET_COMMENT:
                        setComment();
                        break;
                    case MSG_ADD_COMMENT:
                        addComment();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
