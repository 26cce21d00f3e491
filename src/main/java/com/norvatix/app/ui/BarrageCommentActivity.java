/*
 * Collects one line of barrage text from an EditText, hands it to the rest of the app over the
 * default EventBus, and then closes. Sending works from the send icon or from a Done, Next or Go
 * editor action, and both paths post the same two events before finishing. The screen registers
 * with EventBus in onCreate and unregisters in onDestroy. A weak-reference handler shows the soft
 * keyboard shortly after each resume.
 */
package com.norvatix.app.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatix.app.R;
import com.norvatix.event.AddBarrageEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 弹幕评论
 */
public class BarrageCommentActivity extends BaseFragmentActivity {

    private ImageView backIv;
    private View rootView;
    private JgHandler mHandler;
    private EditText mCommentEditText;
    private ImageView mSendIv;
    private String comment;
    private static final String TAG = "BarrageComment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.page_barrage_comment, null);
        setContentView(rootView);
        // Registration comes before any post, so the activity also receives its own String events;
        // onEvent only reacts to "editTextBack".
        EventBus.getDefault().register(this);
        // 获取View组件
        initView();
        // Must exist before onResume runs, because onResume sends it a delayed message.
        mHandler = new JgHandler(this);
    }

    @Override
    protected void initView() {
        mSendIv = (ImageView) findViewById(R.id.comment_post);
        mSendIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text shows a toast and keeps the screen open instead of posting.
                comment = mCommentEditText.getText().toString();
                if (comment != null && !comment.equals("")) {
                    // Each send posts two events: a String prefixed with "commentReturn_" and an
                    // AddBarrageEvent holding the raw text. For "hi" the string is
                    // "commentReturn_hi".
                    EventBus.getDefault().post("commentReturn_" + comment);
                    EventBus.getDefault().post(new AddBarrageEvent(comment));
                    finish();
                } else {
                    appContext.toast("还没上膛，弹幕没法发射~射啊！！", Toast.LENGTH_SHORT);
                }
            }
        });

        backIv = (ImageView) findViewById(R.id.comment_back);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mCommentEditText = (EditText) findViewById(R.id.comment_text);
        mCommentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
                // Only these three IME actions send. Unlike the send icon, empty text here is
                // ignored and shows no toast.
                if (action == EditorInfo.IME_ACTION_DONE
                        || action == EditorInfo.IME_ACTION_NEXT
                        || action == EditorInfo.IME_ACTION_GO) {
                    comment = mCommentEditText.getText().toString();
                    if (comment != null && !comment.equals("")) {
                        EventBus.getDefault().post("commentReturn_" + comment);
                        EventBus.getDefault().post(new AddBarrageEvent(comment));
                        finish();
                    }
                }
                // Returning true for every action, including unmatched ones, consumes it so the
                // editor's default handling does not run.
                return true;
            }
        });
    }

    /**
     * EventBus delivery method for String events. Any other string, including this screen's own
     * commentReturn_ posts, is ignored.
     */
    public void onEvent(String message) {
        if (message.equals("editTextBack")) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mCommentEditText.requestFocus();
        // What 1 is the only code the handler acts on; after 300 ms it asks the input method to
        // show the keyboard for the comment field.
        mHandler.sendEmptyMessageDelayed(1, 300);
    }

    @Override
    public void onDestroy() {
        // Drops a still-pending keyboard message so it cannot run after the activity is torn down.
        mHandler.removeCallbacksAndMessages(null);

        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private class JgHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a finished activity reachable;
         * handleMessage returns early once the reference is cleared.
         */
        private WeakReference<BarrageCommentActivity> mOuter;
        public JgHandler(BarrageCommentActivity outer) {
            mOuter = new WeakReference<BarrageCommentActivity>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            BarrageCommentActivity outer = mOuter.get();
            if (outer == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.showSoftInput(mCommentEditText, 0);
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
