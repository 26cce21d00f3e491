/*
 * Shows one quiz: its header (two sides with logos and names, score, status and start time), its
 * bet option groups, and a paged comment list, with two tabs switching between the quiz pane and
 * the comment pane. The summary passed in the intent is painted at once, then requestData fetches
 * the full detail and page one of the comments. Each network callback hands its result to
 * GhostHandler, which calls setData, setComment or addComment. EventBus events re-run these
 * fetches after a login, a finished bet or a posted comment, or open the bet dialog. commentIndex
 * is shared by the pull listeners and loadComment's rollback.
 */
package com.selnedor.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.adapter.BetOptionGroupAdapter;
import com.selnedor.tv.adapter.CommentAdapter;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.event.FinishBetEvent;
import com.selnedor.tv.event.FinishCommentEvent;
import com.selnedor.tv.event.PrepareBetEvent;
import com.selnedor.tv.event.UserLoginEvent;
import com.selnedor.tv.event.UserRefreshEvent;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.BetOptionGroupModel;
import com.selnedor.tv.model.CommentListModel;
import com.selnedor.tv.model.CommentModel;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.QuizDetailModel;
import com.selnedor.tv.model.QuizSummaryModel;
import com.selnedor.tv.popup.BetDialog;
import com.selnedor.tv.popup.CommentDialog;
import com.selnedor.tv.utils.EnumUtils;
import com.welvivio.app.utils.ImageUtils;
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

public class QuizDetailActivity extends BaseActivity {
    /**
     * The caller must put a QuizSummaryModel under this key; handleIntent casts it, and initData,
     * requestData and getComment all read from it.
     */
    public static final String EXTRA_QUIZ = "quiz";

    /**
     * Network callbacks store their result in a field or in the message and then post one of these codes.
     * GhostHandler then applies the result to the views from its looper, which is the one onCreate
     * runs on.
     */
    private static final int MSG_SET_QUIZ_DETAIL = 0X01;
    private static final int MSG_SET_COMMENT = 0X02;
    private static final int MSG_ADD_COMMENT = 0X03;

    /**
     * Created in onCreate before any request is sent, since every network callback posts through
     * it.
     */
    private GhostHandler mHandler;
    private QuizSummaryModel quizSummary;
    private List<BetOptionGroupModel> betOptionGroups;
    /**
     * Last comment page received; GhostHandler writes it from the message object just before
     * setComment or addComment reads it.
     */
    private CommentListModel commentPage;
    /**
     * The list shown by commentAdapter; setComment replaces it with a page's own list and
     * addComment appends later pages to that same list.
     */
    private List<CommentModel> comments;

    private View layoutBack;
    private TextView tvTitle;
    private TextView tvQuizRecord;
    private ImageView ivALogo;
    private TextView tvAName;
    private ImageView ivBLogo;
    private TextView tvBName;
    private TextView tvScore;
    private TextView tvState;
    private TextView tvTime;
    private TextView tvQuiz;
    private View layoutQuiz;
    private ListView lvBetOptionGroup;
    private BetOptionGroupAdapter betOptionGroupAdapter;
    private BetDialog betDialog;
    private TextView tvComment;
    private View layoutComment;
    private PullToRefreshListView lvComment;
    private CommentAdapter commentAdapter;
    private View layoutSendComment;
    private CommentDialog commentDialog;
    /**
     * Page number of the comment list, starting at 1; pull-down and getComment reset it, pull-up
     * raises it, and loadComment lowers it again when that page fails.
     */
    private int commentIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_quiz_detail);
        // Registered before any request so events posted by the dialogs reach the onEvent methods;
        // it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        mHandler = new GhostHandler(this);
        // initView must run first because initData writes to the views and to commentDialog;
        // handleIntent must precede initData and requestData, which both read quizSummary.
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
        // Pending messages are dropped so no network result is applied to the views after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        comments = null;
        betOptionGroups = null;
    }

    @Override
    protected void initView() {
        layoutBack = findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuizDetailActivity.this.finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvQuizRecord = (TextView) findViewById(R.id.tvQuizRecord);
        tvQuizRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(QuizDetailActivity.this, QuizRecordActivity.class);
                QuizDetailActivity.this.startActivity(it);
            }
        });

        ivALogo = (ImageView) findViewById(R.id.ivALogo);
        tvAName = (TextView) findViewById(R.id.tvAName);
        ivBLogo = (ImageView) findViewById(R.id.ivBLogo);
        tvBName = (TextView) findViewById(R.id.tvBName);
        tvScore = (TextView) findViewById(R.id.tvScore);
        tvState = (TextView) findViewById(R.id.tvState);
        tvTime = (TextView) findViewById(R.id.tvTime);

        tvQuiz = (TextView) findViewById(R.id.tvQuiz);
        tvQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuizDetailActivity.this.showQuiz();
            }
        });
        layoutQuiz = findViewById(R.id.layoutQuiz);
        lvBetOptionGroup = (ListView) findViewById(R.id.lvBetOptionGroup);
        betOptionGroupAdapter = new BetOptionGroupAdapter(this);
        betDialog = new BetDialog(this);
        lvBetOptionGroup.setAdapter(betOptionGroupAdapter);
        tvComment = (TextView) findViewById(R.id.tvComment);
        tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuizDetailActivity.this.showComment();
            }
        });
        layoutComment = findViewById(R.id.layoutComment);
        lvComment = (PullToRefreshListView) findViewById(R.id.lvComment);
        commentAdapter = new CommentAdapter(this);
        lvComment.setAdapter(commentAdapter);
        // BOTH lets pull-down reload page one and pull-up fetch the next page; setComment and
        // addComment switch to PULL_FROM_START once the server reports the last page.
        lvComment.setMode(PullToRefreshBase.Mode.BOTH);
        lvComment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                commentIndex = 1;
                getComment();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request so loadComment sends the next page: on page 1 a
                // pull-up asks for p=2, and if that fails loadComment sets it back to 1, so the
                // next pull-up asks for 2 again.
                commentIndex++;
                loadComment();
            }
        });
        layoutSendComment = findViewById(R.id.layoutSendComment);
        layoutSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentDialog.show();
            }
        });
        // The click listener above reads this field only when clicked, so creating the dialog
        // after registering the listener still works; its content id is set later in initData.
        commentDialog = new CommentDialog(this);
        commentDialog.setType(EnumUtils.ContentType.QUIZ.getKey());
    }

    @Override
    protected void handleIntent() {
        Intent it = getIntent();
        quizSummary = (QuizSummaryModel) it.getSerializableExtra(EXTRA_QUIZ);
    }

    @Override
    protected void initData() {
        // Paints the header from the intent's summary right away, before the detail request
        // returns; setData later repaints the same views from the server's copy.
        tvTitle.setText(quizSummary.getTitle());
        ImageUtils.setImage(this, ivALogo, quizSummary.getALogo());
        tvAName.setText(quizSummary.getAName());
        ImageUtils.setImage(this, ivBLogo, quizSummary.getBLogo());
        tvBName.setText(quizSummary.getBName());
        tvScore.setText(quizSummary.getScore());
        // The status key is mapped to its display text by EnumUtils.
        tvState.setText(EnumUtils.QuizStatus.getValueByKey(quizSummary.getStatus()));
        tvTime.setText(quizSummary.getStartDate());
        // The comment dialog needs the quiz id before the user can open it from layoutSendComment.
        commentDialog.setContentId(quizSummary.getId());
    }

    @Override
    protected void requestData() {
        // Login values are read on each call, so rerunning this after UserLoginEvent sends the new
        // user's id and token.
        int uid = AppConfig.getUserId(this);
        String token = AppConfig.getUserToken(this);
        Map<String, Object> params = new HashMap<>();
        params.put("ctid", quizSummary.getId());
        params.put("uid", uid);
        params.put("token", token);

        HttpHelper.getAsync(this, "/quiz/detail", "https://api.app.example/api/quiz/detail", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                if (response.isSucceed()) {
                    QuizDetailModel quizDetail = JSONObject.parseObject(response.getContent(), QuizDetailModel.class);
                    if (quizDetail != null) {
                        // The server's competition replaces the intent's summary, so later comment
                        // requests and the bet dialog use its id.
                        quizSummary = quizDetail.getCompetition();
                        betOptionGroups = quizDetail.getList();
                        // Only a signal is posted; setData reads quizSummary and betOptionGroups
                        // from the fields.
                        mHandler.sendEmptyMessage(MSG_SET_QUIZ_DETAIL);
                    } else {
                        // A successful response whose content parses to null is reported the same
                        // way as a failed request.
                        ToastHelper.toast(QuizDetailActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastHelper.toast(QuizDetailActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastHelper.toast(QuizDetailActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });

        // Comments are requested alongside the detail, not after it, so the two results may arrive
        // in either order.
        this.getComment();
    }

    @Override
    protected void setData() {
        tvTitle.setText(quizSummary.getTitle());
        ImageUtils.setImage(this, ivALogo, quizSummary.getALogo());
        tvAName.setText(quizSummary.getAName());
        ImageUtils.setImage(this, ivBLogo, quizSummary.getBLogo());
        tvBName.setText(quizSummary.getBName());
        tvScore.setText(quizSummary.getScore());
        tvState.setText(EnumUtils.QuizStatus.getValueByKey(quizSummary.getStatus()));
        tvTime.setText(quizSummary.getStartDate());
        // Beyond what initData paints, this pushes the status and the option groups into the
        // adapter and the quiz id into the bet dialog.
        betOptionGroupAdapter.setQuizStatus(quizSummary.getStatus());
        betOptionGroupAdapter.setBetOptionGroups(betOptionGroups);
        betOptionGroupAdapter.notifyDataSetChanged();
        betDialog.setCtId(quizSummary.getId());
    }

    public void onEvent(UserLoginEvent event) {
        this.requestData();
    }

    public void onEvent(PrepareBetEvent event) {
        // Without a login the bet dialog is not shown and the login screen opens instead; after
        // logging in, UserLoginEvent reloads the detail.
        if (AppConfig.isLogin(this)) {
            betDialog.setIsAdditional(event.getIsAdditional());
            betDialog.setBetOption(event.getBetOption());
            betDialog.show();
        } else {
            Intent it = new Intent(this, LoginActivity.class);
            this.startActivity(it);
        }
    }

    public void onEvent(FinishBetEvent event) {
        // Reloads the detail after a bet and posts UserRefreshEvent for any other subscribers.
        this.requestData();
        EventBus.getDefault().post(new UserRefreshEvent());
    }

    public void onEvent(FinishCommentEvent event) {
        // Goes back to page one and replaces the whole list rather than appending to it.
        this.getComment();
    }

    /**
     * Selects the quiz tab: highlights tvQuiz, dims tvComment and shows only layoutQuiz;
     * showComment is its mirror image.
     */
    private void showQuiz() {
        tvComment.setTextColor(getResources().getColor(R.color.color_dark_gray));
        tvComment.setBackgroundResource(R.color.color_transparent);
        layoutComment.setVisibility(View.GONE);
        tvQuiz.setTextColor(getResources().getColor(R.color.color_yellow));
        tvQuiz.setBackgroundResource(R.drawable.bg_text_view_selected_yellow);
        layoutQuiz.setVisibility(View.VISIBLE);
    }

    private void showComment() {
        tvComment.setTextColor(getResources().getColor(R.color.color_yellow));
        tvComment.setBackgroundResource(R.drawable.bg_text_view_selected_yellow);
        layoutComment.setVisibility(View.VISIBLE);
        tvQuiz.setTextColor(getResources().getColor(R.color.color_dark_gray));
        tvQuiz.setBackgroundResource(R.color.color_transparent);
        layoutQuiz.setVisibility(View.GONE);
    }

    /**
     * Sends the same request as loadComment, but always for page one, and posts a different message:
     * MSG_SET_COMMENT replaces the list, while loadComment's message appends to it.
     */
    private void getComment() {
        // The page is reset here as well as in the pull-down listener, so callers such as the
        // FinishCommentEvent handler need not set it.
        commentIndex = 1;
        Map<String, Object> params = new HashMap<>();
        params.put("type", EnumUtils.ContentType.QUIZ.getKey());
        params.put("id", quizSummary.getId());
        params.put("p", commentIndex);

        HttpHelper.getAsync(this, "/comment/list", "http://api.app.example/api/comment/list", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                if (response.isSucceed()) {
                    mHandler.obtainMessage(MSG_SET_COMMENT, JSONObject.parseObject(response.getContent(), CommentListModel.class)).sendToTarget();
                } else {
                    // A null page makes setComment stop the refresh indicator and keep the current
                    // list.
                    mHandler.obtainMessage(MSG_SET_COMMENT, null).sendToTarget();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastHelper.toast(QuizDetailActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                mHandler.obtainMessage(MSG_SET_COMMENT, null).sendToTarget();
            }
        });
    }

    private void loadComment() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", EnumUtils.ContentType.QUIZ.getKey());
        params.put("id", quizSummary.getId());
        params.put("p", commentIndex);

        HttpHelper.getAsync(this, "/comment/list", "http://api.app.example/api/comment/list", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                if (response.isSucceed()) {
                    mHandler.obtainMessage(MSG_ADD_COMMENT, JSONObject.parseObject(response.getContent(), CommentListModel.class)).sendToTarget();
                } else {
                    // Rolls back the increment from onPullUpToRefresh so the same page is
                    // requested again on the next pull-up.
                    commentIndex--;
                    mHandler.obtainMessage(MSG_ADD_COMMENT, null).sendToTarget();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastHelper.toast(QuizDetailActivity.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                commentIndex--;
                mHandler.obtainMessage(MSG_ADD_COMMENT, null).sendToTarget();
            }
        });
    }

    private void setComment() {
        // Called before the null check so the pull indicator stops even when the request failed.
        lvComment.onRefreshComplete();
        if (commentPage == null) {
            return;
        }
        // The page's own list becomes comments, so later addComment calls append into it.
        comments = commentPage.getComments();

        commentAdapter.setComments(comments);
        commentAdapter.notifyDataSetChanged();


        // On the last page pull-up is turned off; otherwise BOTH is restored, which also
        // re-enables pull-up after a reload if addComment had turned it off.
        if (commentPage.getIsLastPage()) {
            lvComment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            lvComment.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private void addComment() {
        lvComment.onRefreshComplete();
        if (commentPage == null) {
            return;
        }
        // comments is still null when no first page has been applied yet, or after onDestroy
        // cleared it.
        if (comments == null) {
            comments = new ArrayList<>();
        }
        comments.addAll(commentPage.getComments());

        commentAdapter.setComments(comments);
        commentAdapter.notifyDataSetChanged();

        // Only turns pull-up off; setComment turns it back on when the list is reloaded and more
        // pages remain.
        if (commentPage.getIsLastPage()) {
            lvComment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Holds the activity weakly and returns when it has been collected; each case then works on
     * the enclosing instance's fields and methods.
     */
    private class GhostHandler extends Handler {
        private WeakReference<QuizDetailActivity> mOuter;

        public GhostHandler(QuizDetailActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            QuizDetailActivity outer = mOuter.get();
            if (outer == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SET_QUIZ_DETAIL:
                    QuizDetailActivity.this.setData();
                    break;

                case MSG_SET_COMMENT:
                    // The page travels in msg.obj and is stored before the call, since setComment
                    // and addComment read commentPage.
                    QuizDetailActivity.this.commentPage = (CommentListModel) msg.obj;
                    QuizDetailActivity.this.setComment();
                    break;

                case MSG_ADD_COMMENT:
                    QuizDetailActivity.this.commentPage = (CommentListModel) msg.obj;
                    QuizDetailActivity.this.addComment();
                    break;

                default:
                    break;
            }
        }
    }
}
