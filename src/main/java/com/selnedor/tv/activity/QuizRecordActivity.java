/*
 * Lists the logged-in user's quiz records in a paged pull-to-refresh list. onCreate builds the
 * views and loads page one through requestData; pull-down reloads page one and pull-up asks for
 * the next page by raising recordIndex. Each successful response is parsed into quizRecordPage,
 * and a message to GhostHandler then applies it, replacing the list for a reload or appending for
 * a further page. Failures stop the pull indicator and show a toast, and a failed further page
 * also lowers recordIndex.
 */
package com.selnedor.tv.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.adapter.QuizRecordAdapter;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.QuizRecordListModel;
import com.selnedor.tv.model.QuizRecordModel;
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

public class QuizRecordActivity extends BaseActivity {

    /**
     * Message codes posted by the request callbacks once quizRecordPage holds the parsed page: SET
     * replaces the list, ADD appends to it.
     */
    private static final int MSG_SET_QUIZ_RECORD = 0X01;
    private static final int MSG_ADD_QUIZ_RECORD = 0X02;

    private GhostHandler mHandler;

    private QuizRecordAdapter adapter;

    private View layoutBack;
    private TextView tvQuizRule;
    private PullToRefreshListView lvQuizRecord;

    /**
     * Written by the request callbacks and read by setQuizRecord and addQuizRecord when the
     * matching message is handled.
     */
    private QuizRecordListModel quizRecordPage;
    private List<QuizRecordModel> quizRecords;
    /**
     * Current page number, starting at 1; pull-down resets it, pull-up raises it, and a failed
     * further page lowers it again.
     */
    private int recordIndex = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_quiz_record);
        mHandler = new GhostHandler(this);
        initView();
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
        // Drops pending messages so no page is applied after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initView() {
        layoutBack = findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuizRecordActivity.this.finish();
            }
        });
        tvQuizRule = (TextView) findViewById(R.id.tvQuizRule);
        tvQuizRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        lvQuizRecord = (PullToRefreshListView) findViewById(R.id.lvQuizRecord);
        adapter = new QuizRecordAdapter(this);
        lvQuizRecord.setAdapter(adapter);
        // BOTH keeps pull-up enabled until a page reports that it is the last one.
        lvQuizRecord.setMode(PullToRefreshBase.Mode.BOTH);
        lvQuizRecord.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // getQuizRecord sends whatever recordIndex holds, so it must be reset here; the
                // field's initial value of 1 covers the first load.
                recordIndex = 1;
                QuizRecordActivity.this.getQuizRecord();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, with two pages shown, recordIndex goes from 2 to 3 and page 3 is
                // requested; a failure puts it back to 2.
                recordIndex++;
                QuizRecordActivity.this.loadQuizRecord();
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
        // Loads page one, since recordIndex is still 1 when this runs from onCreate.
        getQuizRecord();
    }

    @Override
    protected void setData() {
        // Reached through MSG_SET_QUIZ_RECORD, so it replaces the list instead of appending.
        setQuizRecord();
    }

    private void getQuizRecord() {
        int userId = AppConfig.getUserId(this);
        String token = AppConfig.getUserToken(this);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", userId);
        params.put("token", token);
        params.put("p", recordIndex);

        HttpHelper.getAsync(this, "/quiz/record", "https://api.app.example/api/quiz/record", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                if (response.isSucceed()) {
                    quizRecordPage = JSONObject.parseObject(response.getContent(), QuizRecordListModel.class);
                    // Only a signal is sent; setQuizRecord reads the page from the field.
                    mHandler.sendEmptyMessage(MSG_SET_QUIZ_RECORD);
                } else {
                    // No message is posted on this path, so the pull indicator is stopped here
                    // directly.
                    lvQuizRecord.onRefreshComplete();
                    ToastHelper.toast(QuizRecordActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                lvQuizRecord.onRefreshComplete();
                ToastHelper.toast(QuizRecordActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    private void loadQuizRecord() {
        int userId = AppConfig.getUserId(this);
        String token = AppConfig.getUserToken(this);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", userId);
        params.put("token", token);
        params.put("p", recordIndex);

        HttpHelper.getAsync(this, "/quiz/record", "https://api.app.example/api/quiz/record", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                if (response.isSucceed()) {
                    quizRecordPage = JSONObject.parseObject(response.getContent(), QuizRecordListModel.class);
                    mHandler.sendEmptyMessage(MSG_ADD_QUIZ_RECORD);
                } else {
                    // Undoes the increment from onPullUpToRefresh so the same page is retried on
                    // the next pull-up.
                    recordIndex--;
                    lvQuizRecord.onRefreshComplete();
                    ToastHelper.toast(QuizRecordActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                recordIndex--;
                lvQuizRecord.onRefreshComplete();
                ToastHelper.toast(QuizRecordActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }

    private void setQuizRecord() {
        // Stopped before the null check so a reload whose content parsed to null still ends the
        // pull animation.
        lvQuizRecord.onRefreshComplete();
        if (quizRecordPage == null) {
            return;
        }

        // The page's list becomes quizRecords itself, so addQuizRecord appends into it.
        quizRecords = quizRecordPage.getList();
        adapter.setQuizRecords(quizRecords);
        adapter.notifyDataSetChanged();

        // Restoring BOTH when this is not the last page re-enables pull-up that addQuizRecord may
        // have turned off.
        if (quizRecordPage.isLastPage()) {
            lvQuizRecord.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            lvQuizRecord.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private void addQuizRecord() {
        lvQuizRecord.onRefreshComplete();
        if (quizRecordPage == null) {
            return;
        }

        // Null when no first page has been applied yet.
        if (quizRecords == null) {
            quizRecords = new ArrayList<>();
        }
        quizRecords.addAll(quizRecordPage.getList());
        adapter.setQuizRecords(quizRecords);
        adapter.notifyDataSetChanged();

        // Only disables pull-up; setQuizRecord re-enables it on the next reload if more pages
        // remain.
        if (quizRecordPage.isLastPage()) {
            lvQuizRecord.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Holds the activity weakly and skips the message once it has been collected; each case then
     * calls methods on the enclosing instance.
     */
    private class GhostHandler extends Handler {
        private WeakReference<QuizRecordActivity> mOuter;

        public GhostHandler(QuizRecordActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            QuizRecordActivity outer = mOuter.get();
            if (outer == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SET_QUIZ_RECORD:
                    QuizRecordActivity.this.setData();
                    break;

                case MSG_ADD_QUIZ_RECORD:
                    QuizRecordActivity.this.addQuizRecord();
                    break;

                default:
                    break;
            }
        }
    }
}
