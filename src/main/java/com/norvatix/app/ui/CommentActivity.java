/*
 * Collects one piece of text and, by the mode read from the launching intent, either posts it over
 * EventBus as a barrage string or sends it to the server as a comment, a reply or a private
 * message. Taps on the send area pass a one-second debounce and then choose a path by mode. Each
 * network callback wraps its outcome in a CommonResponse and posts it to JgHandler, which shows a
 * toast, posts a ReloadCommentEvent on success and finishes the activity. A successful comment
 * with toId set is forwarded as a private message before the screen closes. The text watcher and
 * the same handler cap input at LIMITSIZE characters by truncating the text and swapping input
 * filters.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvatix.app.R;
import com.norvatix.app.bean.CommonResponse;
import com.norvatix.app.bean.MyMessage;
import com.norvatix.app.core.AppClient;
import com.norvatix.event.ReloadCommentEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class CommentActivity extends BaseFragmentActivity{

    private static final String TAG = "Comment";
    /**
     * Values of the "style" extra; only LANDSCAPE changes anything, in onResume.
     */
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;

    /**
     * Characters still allowed, recomputed as LIMITSIZE minus the current length on each text
     * change and clamped at 0.
     */
    private int left = 150;
    /**
     * True while the blocking input filter is installed, so the watcher sends MSG_LIMIT_NO only
     * when there is a filter to lift.
     */
    private boolean isLimited = false;
    /**
     * Cleared while the handler rewrites the text itself, so that setText does not run the
     * watcher's limit logic again.
     */
    private boolean isListener = true;
    /**
     * Latest text snapshot taken by the watcher; MSG_LIMIT_YES truncates this copy, not the live
     * field.
     */
    private String inputString;
    public final static int LIMITSIZE = 150;
    private View rootView;
    private String comment;
    private EditText mCommentEditText;
    /**
     * The value -1 means the extra was not given; replyto is only sent as the second half of
     * back_message.
     */
    private int replyto = -1;
    /**
     * When not -1, a successfully posted comment is also sent as a private message to this id.
     */
    private int toId = -1;
    private int screenType = PORTRAIT;
    /**
     * Target id of a comment; in message mode it is re-derived from the message's attach on every
     * send, and it is also sent in back_message.
     */
    private int checkId = -1;
    /**
     * One of the MODE_* constants, taken from the "mode" extra and defaulting to MODE_COMMENT.
     */
    private int mode = 0;
    private MyMessage message;
    /**
     * Shows the soft keyboard when it receives what == 1; it is created at the end of initView,
     * after the listeners that use it are attached.
     */
    private Handler imeHandler;

    // 普通评论
    public static final int MODE_COMMENT = 0;
    // 私信
    public static final int MODE_MESSAGE = 1;
    // 弹幕
    public static final int MODE_BARRAGE = 2;
    // 回复评论
    public static final int MODE_REPLY = 3;

    /**
     * The three MSG_POST_* codes carry a CommonResponse in obj; the two limit codes carry nothing.
     */
    private static final int MSG_POST_COMMENT = 1;
    private static final int MSG_POST_REPLAY = 2;
    private static final int MSG_POST_MESSAGE = 3;
    private static final int MSG_LIMIT_NO = 4;
    private static final int MSG_LIMIT_YES = 5;

    private JgHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = getLayoutInflater().inflate(R.layout.page_comment, null);

        setContentView(rootView);

        // Lets onEvent(String) receive posted strings; onDestroy unregisters, so the two calls
        // must stay paired.
        EventBus.getDefault().register(this);
        mHandler = new JgHandler(this);

        // The extras are read before the listeners are attached, and the listeners read mode and
        // the ids at click time.
        handleIntent();
        initView();
    }

    public void handleIntent(){
        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra("mode", 0);
            screenType = intent.getIntExtra("style", PORTRAIT);
            if (mode == MODE_MESSAGE) {
                // In message mode the MyMessage supplies both the reply target (fromId) and the
                // attach that yields checkId.
                message = (MyMessage) intent.getSerializableExtra("message");
            } else if (mode == MODE_COMMENT) {
                checkId = intent.getIntExtra("checkId", -1);
                replyto = intent.getIntExtra("replyto", -1);
                toId = intent.getIntExtra("toId", -1);
            } else {
                Log.e(TAG, "start comment activity args error");
            }
        }
    }

    @Override
    public void initView() {
        // A tap anywhere on the root view closes the screen without sending.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentActivity.this.finish();
            }
        });

        RelativeLayout mSendButtonRl = (RelativeLayout) findViewById(R.id.comment_post_rl);
        mSendButtonRl.setOnClickListener(new View.OnClickListener() {

            // Timestamp of the last accepted tap, kept per listener. A tap is ignored unless more
            // than 1000 ms have passed: taps at t, t+800 and t+1200 run the first and third only.
            private long onClickTime = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - onClickTime > 1000) {
                    onClickTime = System.currentTimeMillis();
                    if (mode == MODE_BARRAGE) {
                        comment = mCommentEditText.getText().toString();
                        if (comment != null && !comment.equals("")) {
                            // Barrage text never reaches the server; it is posted with the
                            // "commentReturn_" prefix to EventBus string subscribers, and the
                            // keyboard message is queued 500 ms ahead before the activity
                            // finishes.
                            EventBus.getDefault().post("commentReturn_" + comment);
                            imeHandler.sendEmptyMessageDelayed(1, 500);
                            finish();
                        } else {
                            appContext.toast("还没上膛，弹幕没法发射~射啊！！", Toast.LENGTH_SHORT);
                        }
                    } else if(mode == MODE_REPLY){
                        comment = mCommentEditText.getText().toString();
                        if (comment != null && !comment.equals("")) {
                            // The reply target comes from the "uid" extra, or -1 if it is absent,
                            // and is passed as rid; the screen closes without waiting for the
                            // result.
                            int rid = getIntent().getIntExtra("uid", -1);
                            postReply(rid, comment, 0);
                            finish();
                        } else {
                            appContext.toast("还没上膛，弹幕没法发射~射啊！！", Toast.LENGTH_SHORT);
                        }
                    }
                    else {
                        if (mode == MODE_MESSAGE) {
                            try {
                                // The attach is either "id@rest" or just "id", and the digits
                                // before the first @ become checkId: "42@7" and "42" both give 42.
                                // A null message or attach, or a non-numeric id, throws and is
                                // caught, leaving -1.
                                String attach = message.getAttach();
                                if (attach.indexOf("@") >= 0) {
                                    checkId = Integer.parseInt(attach.split("@")[0]);
                                } else {
                                    checkId = Integer.parseInt(attach);
                                }
                            } catch (Exception e) {
                                checkId = -1;
                            }
                        }
                        // With no valid target the screen closes and nothing is sent. Empty text
                        // in comment or message mode does nothing and leaves the screen open.
                        if (checkId != -1) {
                            comment = mCommentEditText.getText().toString();
                            if (comment != null && !comment.equals("")) {
                                if (mode == MODE_COMMENT) {
                                    postComment(checkId, comment, "", 0);
                                } else if (mode == MODE_MESSAGE) {
                                    // The reply goes to the original sender; checkId travels only
                                    // inside back_message.
                                    postMessage(message.getFromId(), comment);
                                }
                            }
                        } else {
                            Log.e(TAG, "video checkId is not set or right!");
                            finish();
                        }
                    }
                }
            }
        });

        mCommentEditText = (EditText) findViewById(R.id.comment_text);

        mCommentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action in barrage mode does anything. Unlike the button, it has no
                // debounce and does not queue the keyboard message, and returning true consumes
                // every editor action in every mode.
                if (actionId == EditorInfo.IME_ACTION_SEND && mode == MODE_BARRAGE) {
                    comment = mCommentEditText.getText().toString();
                    if (comment != null && !comment.equals("")) {
                        EventBus.getDefault().post("commentReturn_" + comment);
                        finish();
                    } else {
                        appContext.toast("还没上膛，弹幕没法发射~射啊！！", Toast.LENGTH_SHORT);
                    }
                }
                return true;
            }
        });

        mCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With LIMITSIZE 150, text of length 150 or 151 gives left 0 or -1, which clamps
                // to 0 and sends MSG_LIMIT_YES. Deleting back to 149 while the filter is on sends
                // MSG_LIMIT_NO.
                if (isListener) {
                    inputString = mCommentEditText.getText().toString();
                    left = LIMITSIZE - inputString.length();
                    if (left <= 0) {
                        left = 0;
                        // The truncation is posted to mHandler and runs after this callback
                        // returns, not inside it.
                        mHandler.sendEmptyMessage(MSG_LIMIT_YES);
                    } else {
                        if (isLimited) {
                            mHandler.sendEmptyMessage(MSG_LIMIT_NO);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mCommentEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves every key event to the default handling.
                return false;
            }
        });

        mCommentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.v(TAG, "focus changed");
                    // The keyboard is requested 300 ms after the field gains focus, through
                    // imeHandler.
                    imeHandler.sendEmptyMessageDelayed(1, 300);
                }
            }
        });

        // The no-argument Handler binds to the looper of the thread running initView, which is the
        // main thread here.
        imeHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mCommentEditText, InputMethodManager.SHOW_FORCED);
                }
            }
        };
    }

    /**
     * 发表评论
     */
    private void postComment(int tid, final String comment, String imgIds, int anonymous) {
        // tid is the target id; imgids and anonymous come from the caller, which passes "" and 0.
        Map<String,Object> params =  new HashMap<>();
        params.put("uid" , appContext.getmBlogUser().getUid());
        params.put("token", appContext.getmBlogUser().getToken());
        params.put("tid", tid);
        params.put("content", comment);
        params.put("imgids", imgIds);
        params.put("anonymous", anonymous);
        AppClient.get("https://api.comments.example/api/action=blogpubreply" ,
                params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogpubreply");
                        // The body is decoded with the platform default charset, and the server's
                        // "Code" and "Message" fields are copied as they are.
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(new String(bytes));
                        CommonResponse result = new CommonResponse();
                        result.setCode(jsonObject.getInteger("Code"));
                        result.setMessage(jsonObject.getString("Message"));
                        Message msg = mHandler.obtainMessage(MSG_POST_COMMENT,
                                result);
                        Bundle bundle = new Bundle();
                        // The posted text travels in the message's data bundle so the handler can
                        // forward it as a private message when toId is set.
                        bundle.putString("content",comment);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        CommonResponse result = new CommonResponse();
                        // A network failure becomes code -1 with local text, so the handler takes
                        // one path for both outcomes.
                        result.setCode(-1);
                        result.setMessage("评论失败，请检查网络后重试");
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_POST_COMMENT, result));
                    }
                });
    }

    /**
     * 回复评论
     */
    private void postReply(int rid, final String content, int anonymous) {
        // A reply is keyed by rid only, with no tid or image ids, and its result goes to
        // MSG_POST_REPLAY.
        Map<String,Object> params =  new HashMap<>();
        params.put("uid" , appContext.getmBlogUser().getUid());
        params.put("token", appContext.getmBlogUser().getToken());
        params.put("rid", rid);
        params.put("content", content);
        params.put("anonymous", anonymous);
        AppClient.get("https://api.comments.example/api/action=blogpubcomment" ,
                params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogpubcomment");
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(new String(bytes));
                        CommonResponse result = new CommonResponse();
                        result.setCode(jsonObject.getInteger("Code"));
                        result.setMessage(jsonObject.getString("Message"));
                        Message msg = mHandler.obtainMessage(MSG_POST_REPLAY,
                                result);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        CommonResponse result = new CommonResponse();
                        result.setCode(-1);
                        result.setMessage("回复失败，请检查网络后重试");
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_POST_REPLAY, result));
                    }
                });
    }

    /**
     * 发送私信
     */
    private void postMessage(int toId, final String message) {
        Map<String,Object> params =  new HashMap<>();
        // Unlike the other two calls, this one uses the login id and token, not the blog user's
        // uid and token.
        params.put("user_id" , appContext.getLoginId());
        params.put("user_token", appContext.getLoginToken());
        params.put("to_id", toId);
        params.put("message", message);
        // Built in the same "id@rest" form that the send handler parses from attach: checkId 42
        // and replyto -1 give "42@-1".
        params.put("back_message", checkId + "@" + replyto);
        AppClient.get("https://api.comments.example/api/action=postmessage" ,
                params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:postmessage");
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(new String(bytes));
                        CommonResponse result = new CommonResponse();
                        // A "success" of 1 maps to code 0. Anything else, including a missing
                        // field (read as 0 by getIntValue), maps to -1.
                        result.setCode(jsonObject.getIntValue("success") == 1 ? 0 : -1);
                        result.setMessage(jsonObject.getString("message"));
                        Message msg = mHandler.obtainMessage(MSG_POST_MESSAGE,
                                result);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        CommonResponse result = new CommonResponse();
                        result.setCode(-1);
                        result.setMessage("私信发送失败，请检查网络后重试");
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_POST_MESSAGE, result));
                    }
                });
    }

    /**
     * EventBus delivers every posted String here, including this screen's own "commentReturn_"
     * posts; only "editTextBack" closes it.
     */
    public void onEvent(String message) {
        if (message.equals("editTextBack")) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only forces landscape when the style is LANDSCAPE and the orientation is not already set
        // to it; portrait is never requested here.
        if (screenType == LANDSCAPE && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onDestroy() {
        // Drops queued handler messages, such as pending limit changes, before the activity is
        // torn down.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds the activity through a WeakReference and skips any message that arrives after the
     * reference has been cleared.
     */
    private class JgHandler extends Handler{
        private WeakReference<CommentActivity> mOuter;

        public JgHandler(CommentActivity activity){
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CommentActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    case MSG_LIMIT_YES:
                        isListener = false;
                        // Cuts the snapshot to exactly LIMITSIZE characters and puts the cursor at
                        // the end; isListener stays false during setText so the watcher skips this
                        // change.
                        mCommentEditText.setText(inputString.substring(0, LIMITSIZE));
                        mCommentEditText.setSelection(LIMITSIZE);
                        isListener = true;
                        mCommentEditText.setFilters(new InputFilter[]{new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                                       int dstart, int dend) {
                                // dstart < dend means a non-empty range of the text is being
                                // replaced, as in a deletion, and that is accepted. A plain
                                // insertion at the cursor keeps the text as it is when nothing is
                                // inserted and is dropped otherwise, so at the cap users can
                                // delete but not type.
                                if (dstart < dend) {
                                    return null;
                                } else {
                                    if (source.length() < 1) {
                                        return dest.subSequence(dstart, dend);
                                    }
                                    return "";
                                }
                            }
                        }});
                        isLimited = true;
                        break;
                    case MSG_LIMIT_NO:
                        // A filter that always returns null accepts every edit, replacing the
                        // blocking one.
                        mCommentEditText.setFilters(new InputFilter[] {new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                                       int dstart, int dend) {
                                return null;
                            }
                        }});
                        isLimited = false;
                        break;
                    case MSG_POST_REPLAY:
                        CommonResponse replayResult = (CommonResponse) msg.obj;
                        appContext.toast(replayResult.getMessage(), Toast.LENGTH_SHORT);
                        // Code 0 is success; the reply screen has already finished, so this only
                        // shows a toast and asks lists to reload.
                        if (replayResult.getCode() == 0) {
                            EventBus.getDefault().post(new ReloadCommentEvent());
                        }
                        break;
                    case MSG_POST_COMMENT:
                        CommonResponse result = (CommonResponse) msg.obj;
                        appContext.toast(result.getMessage(), Toast.LENGTH_SHORT);
                        if (result.getCode() == 0) { // 评论成功
                            EventBus.getDefault().post(new ReloadCommentEvent());
                            // On success with toId set, the comment is chained into postMessage,
                            // and MSG_POST_MESSAGE later finishes the activity; otherwise it
                            // finishes now.
                            if (toId != -1) {
                                Bundle bundle = msg.getData();
                                String comment = "";
                                if (bundle != null) {
                                    comment = bundle.getString("content");
                                }
                                postMessage(toId, comment);
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                        break;
                    case MSG_POST_MESSAGE:
                        CommonResponse messageResult = (CommonResponse) msg.obj;
                        // The toast is shown only in message mode, so the private message chained
                        // after a comment closes the screen silently.
                        if (mode == MODE_MESSAGE) {
                            appContext.toast(messageResult.getMessage(), Toast.LENGTH_SHORT);
                        }
                        finish();
                        break;
                }
            }
        }
    }
}
