/*
 * Collects a feedback text and an optional contact string and posts them on a background thread.
 * The worker reports back to the main thread through postHandler: 1 for success and -1 for failure
 * or an exception. On success it shows a thank-you toast and closes the screen. On failure it
 * shows an error toast and re-enables the submit button so the user can try again. Skin images and
 * header text colours are applied once in onCreate.
 */
package com.norvatix.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;

@SuppressLint("HandlerLeak")
public class Setting_Opinion extends BaseFragmentActivity {

    /**
     * Receives only 1 (posted) or -1 (failed) from the worker thread in postFeedback.
     */
    private Handler postHandler;
    private static final String TAG = "Setting_Opinion";
    private View mBackView;
    private Button mSubmitButton;
    private EditText mFeedBackEditText;
    private EditText mContactEditText;
    private String feedback;
    private String contact;
    private AppContext appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_setting_opinion);
        appContext = (AppContext) getApplicationContext();
        // The no-argument Handler binds to the looper of the thread that creates it. onCreate runs
        // on the main thread, so handleMessage may safely touch views and call finish.
        postHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any value other than 1 counts as failure.
                if (msg.what == 1) {
                    appContext.toast("您的反馈我们会尽快处理，感谢您的支持！", Toast.LENGTH_SHORT);
                    finish();
                } else {
                    appContext.toast("反馈失败，请稍后再试！", Toast.LENGTH_SHORT);
                    mSubmitButton.setEnabled(true);
                }
            }
        };
        // appContext and postHandler are assigned above, before any click can reach the submit
        // listener or postFeedback.
        initView();
        changeSkin();
        changeColor();
    }

    @Override
    protected void initView() {
        mBackView = findViewById(R.id.opinion_setting_back);
        mBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFeedBackEditText = (EditText) findViewById(R.id.opinion_quesion_feedback);
        mContactEditText = (EditText) findViewById(R.id.opinion_quesion_contact);
        mSubmitButton = (Button) findViewById(R.id.opinion_setting_submit);
        mSubmitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline nothing is read or sent, and the button stays enabled.
                if (appContext.isNetworkConnected()) {
                    feedback = mFeedBackEditText.getText().toString();
                    contact = mContactEditText.getText().toString();
                    // Only an exactly empty string is rejected, so whitespace-only feedback is
                    // still sent. Contact is never checked and may be empty.
                    if (feedback == null || feedback.equals("")) {
                        appContext.toast("你还没有输入反馈，么么哒！", Toast.LENGTH_SHORT);
                    } else {
                        // Disabled before the thread starts, so a quick second tap cannot launch a
                        // second post.
                        mSubmitButton.setEnabled(false);
                        postFeedback(feedback, contact);
                    }
                } else {
                    appContext.toast("您的网络没有连上，请检查后重试！", Toast.LENGTH_SHORT);
                }
            }
        });

    }

    private void postFeedback(final String feedback, final String contact) {
        // The network call runs off the main thread. The submit button stays disabled until the
        // post fails, so only one post is in flight at a time.
        new Thread() {
            @Override
            public void run() {
                try {
                    // A false result and a thrown exception both lead to -1 and the same failure
                    // path.
                    if (AppClientV2.postFeedback(appContext, feedback, contact)) {
                        postHandler.sendEmptyMessage(1);
                    } else {
                        postHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    @Override
    protected void changeSkin() {
        // All three calls share one try. If an earlier call throws, the later ones are skipped and
        // those views keep their layout defaults.
        try {
            View view = findViewById(R.id.setting_opinion_header_skin_bg);
            ImageUtils.setCustomBackground(view, "bg_header", appContext);

            view = findViewById(R.id.setting_opinion_bg);
            ImageUtils.setCustomBackground(view, "home_bg", appContext);

            ImageView imageView = (ImageView) findViewById(R.id.opinion_setting_back_img);
            ImageUtils.setCustomImageView(imageView, "icon_menu_back",
                    appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void changeColor() {
        // As in changeSkin, a failure on the first title leaves the second title unstyled.
        try {
            TextView textView = (TextView) findViewById(R.id.opinion_setting_back_title);
            ImageUtils.setSkinColor(textView, "color_head_title");

            textView = (TextView) findViewById(R.id.opinion_setting_title);
            ImageUtils.setSkinColor(textView, "color_head_title");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
