/*
 * Shows a paged quiz list in a pull-to-refresh list view for the current game type and the stored
 * user. The first load starts once the view exists and the page is visible, or on resume when a
 * caller has flagged a refresh. Pull-down reloads page 1 and pull-up requests the next page from
 * the same endpoint. Callbacks store the parsed page in quizPage and post a message; the handler
 * then replaces the adapter's list (setQuiz) or appends to it (addQuiz), and turns pull-up off at
 * the last page.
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
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.activity.QuizDetailActivity;
import com.selnedor.tv.adapter.HomeQuizAdapter;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.GameTypeModel;
import com.selnedor.tv.model.QuizListModel;
import com.selnedor.tv.model.QuizSummaryModel;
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

public class HomeQuizFragment extends BaseFragment {

    /**
     * Handler message codes: SET replaces the shown quizzes with quizPage, and ADD appends
     * quizPage to them.
     */
    private static final int MSG_SET_QUIZ = 1;
    private static final int MSG_ADD_QUIZ = 2;

    private PullToRefreshListView lvQuiz;

    private HomeQuizAdapter adapter;

    private GhostHandler mHandler;
    /**
     * Set in onDestroy so that messages still queued are dropped instead of touching the list
     * view.
     */
    private boolean mDestroyed = false;

    /**
     * isLoaded keeps setUserVisibleHint and onResume from both starting the first load;
     * needToRefresh lets a caller ask for a load on the next resume.
     */
    private boolean isLoaded = false;
    private boolean needToRefresh = false;

    private List<QuizSummaryModel> quizList;

    /**
     * Most recent page from a response, written by the network callbacks and read by setQuiz or
     * addQuiz when the posted message runs.
     */
    private QuizListModel quizPage;

    /**
     * One-based page number sent as p: pull-down resets it to 1, pull-up raises it and a failed
     * pull-up lowers it again.
     */
    private int quizIndex = 1;

    /**
     * Runs list updates on the looper of the thread that built it in onCreate, holding the
     * fragment only weakly and ignoring messages after it is collected or destroyed.
     */
    private class GhostHandler extends Handler {

        private WeakReference<HomeQuizFragment> mOuter;

        public GhostHandler(HomeQuizFragment outer) {
            this.mOuter = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeQuizFragment outer = mOuter.get();
            if (outer == null || outer.mDestroyed) {
                return;
            }

            switch (msg.what) {
                case MSG_SET_QUIZ:
                    setQuiz();
                    break;

                case MSG_ADD_QUIZ:
                    addQuiz();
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
        this.needToRefresh = needToRefresh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler must exist before onResume or setUserVisibleHint post to it.
        mHandler = new GhostHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation happens once per instance; at this point quizPage is still null, so setData
        // only ends the refresh state.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.page_home_quiz, null);
            initView();
            initData();
            setData();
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
        // first so a later resume does not repeat it.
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

        // A null token clears every pending message, so no queued SET or ADD update runs after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);

        quizList = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A non-null rootView means initView has run, so lvQuiz and the adapter exist before the
        // callbacks use them.
        if (isVisibleToUser && !isLoaded && rootView != null) {
            isLoaded = true;

            mHandler.sendEmptyMessage(MSG_SHOW_LOADING);

            requestData();
        }
    }

    @Override
    protected void initView() {

        lvQuiz = (PullToRefreshListView)rootView.findViewById(R.id.lvQuiz);

        adapter = new HomeQuizAdapter(mActivity);
        lvQuiz.setAdapter(adapter);
        // BOTH allows pull-down to reload and pull-up to page; setQuiz and addQuiz narrow it to
        // PULL_FROM_START at the last page.
        lvQuiz.setMode(PullToRefreshBase.Mode.BOTH);
        lvQuiz.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 before requestData makes the reload ask for the first page.
                quizIndex = 1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before loadQuiz reads it; loadQuiz lowers it again when the request
                // fails.
                ++quizIndex;
                loadQuiz();
            }
        });
        lvQuiz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header takes position 0
                QuizSummaryModel quiz = quizList.get(position - 1);
                Intent intent = new Intent(mActivity, QuizDetailActivity.class);
                intent.putExtra("quiz", quiz);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void requestData() {
        // requestData forwards to the first-page request, and setData forwards to the replacing
        // update.
        getQuiz();
    }

    @Override
    protected void setData() {
        setQuiz();
    }

    private void getQuiz() {

        GameTypeModel gameType = appContext.getCurGameType();
        // Each request sends the stored user id and token along with the game type and the page
        // number p.
        int uid = AppConfig.getUserId(mActivity);
        String token = AppConfig.getUserToken(mActivity);
        Map<String, Object> params = new HashMap<>();
        params.put("gameType", gameType.getId());
        params.put("uid", uid);
        params.put("token", token);
        params.put("p", quizIndex);
        HttpHelper.getAsync(mActivity, "/quiz/index", "https://api.example/api/quiz/index", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        // The loading overlay is hidden on every outcome; on success the pull
                        // indicator is closed later by setQuiz.
                        mHandler.sendEmptyMessage(MSG_HIDE_LOADING);

                        CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                        if (response.isSucceed()) {
                            quizPage = JSONObject.parseObject(response.getContent(), QuizListModel.class);
                            mHandler.sendEmptyMessage(MSG_SET_QUIZ);
                        } else {
                            lvQuiz.onRefreshComplete();
                            ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                        lvQuiz.onRefreshComplete();
                        ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Uses the same endpoint and parameters as getQuiz, but appends through MSG_ADD_QUIZ, leaves
     * the loading overlay alone and rolls quizIndex back on failure.
     */
    private void loadQuiz() {

        GameTypeModel gameType = appContext.getCurGameType();
        int uid = AppConfig.getUserId(mActivity);
        String token = AppConfig.getUserToken(mActivity);
        Map<String, Object> params = new HashMap<>();
        params.put("gameType", gameType.getId());
        params.put("uid", uid);
        params.put("token", token);
        params.put("p", quizIndex);
        HttpHelper.getAsync(mActivity, "/quiz/index", "https://api.example/api/quiz/index", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                        if (response.isSucceed()) {
                            quizPage = JSONObject.parseObject(response.getContent(), QuizListModel.class);
                            mHandler.sendEmptyMessage(MSG_ADD_QUIZ);
                        } else {
                            // A failed page is not counted: a pull-up from page 1 asks for page 2,
                            // and on failure quizIndex returns to 1, so the next pull-up retries
                            // page 2.
                            --quizIndex;
                            lvQuiz.onRefreshComplete();
                            ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        --quizIndex;
                        lvQuiz.onRefreshComplete();
                        ToastHelper.toast(mActivity, R.string.http_request_error, Toast.LENGTH_SHORT);
                    }
                });
    }

    private void setQuiz() {

        // Ends the pull indicator whether or not a page arrived.
        lvQuiz.onRefreshComplete();

        if (null != quizPage) {
            quizList = quizPage.getCompetition();
            adapter.setQuizList(quizList);
            adapter.notifyDataSetChanged();

            // At the last page only pull-down remains; otherwise both directions are enabled
            // again, which restores pull-up after a reload.
            if (quizPage.isLastPage()) {
                lvQuiz.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                lvQuiz.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    private void addQuiz() {

        lvQuiz.onRefreshComplete();

        if (null != quizPage) {
            // quizList is null before any first page and after onDestroy, so a new list is made
            // for addAll.
            if (null == quizList) {
                quizList = new ArrayList<>();
            }

            // Appends to the same list object the adapter holds, so the earlier quizzes stay and
            // item clicks still map position minus one into it.
            quizList.addAll(quizPage.getCompetition());
            adapter.setQuizList(quizList);
            adapter.notifyDataSetChanged();

            // Unlike setQuiz, this only narrows the mode and never widens it.
            if (quizPage.isLastPage()) {
                lvQuiz.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }
}
