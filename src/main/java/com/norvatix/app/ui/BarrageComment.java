/*
 * Collects a short text comment and hands it back over EventBus as one string, "commentReturn_"
 * followed by the text, then closes. The send button and the keyboard's done, next and go actions
 * post the same event, and both ignore empty text. Each resume focuses the edit field and has
 * imeHandler force the soft keyboard open after a short delay. The activity stays registered on
 * EventBus from onCreate to onDestroy, and a posted "editTextBack" string also closes it.
 */
package com.norvatix.app.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatix.app.R;
import com.norvatix.app.core.AppContext;

import de.greenrobot.event.EventBus;

public class BarrageComment extends Activity {
	private AppContext appContext;
	private static final String TAG = "BarrageComment";
	private View rootView;
	private ImageView mSendIv;
	private ImageView backIv;
	private EditText mCommentEditText;
	private Handler imeHandler;
	private String comment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	rootView = getLayoutInflater().inflate(R.layout.page_barrage_comment, null);
	    setContentView(rootView);
	    // Registering here lets onEvent receive String events for as long as the activity lives;
	    // onDestroy removes it.
	    EventBus.getDefault().register(this);
	    appContext = (AppContext)getApplicationContext();
	    initView();
    }
	public void initView(){
		mSendIv = (ImageView) findViewById(R.id.comment_post);
		mSendIv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The comment field is shared by both send paths and is read when the user acts.
				// Empty text only shows a toast and leaves the page open.
				comment = mCommentEditText.getText().toString();
				if(comment==null || comment.equals("")){
					appContext.toast("还没上膛，弹幕没法发射~射啊！！", Toast.LENGTH_SHORT);
				}else{
					Log.i(TAG, "onClick for commentReturn");	
					// Receivers get a single string and must strip the prefix: typing "hi" posts
					// "commentReturn_hi".
					EventBus.getDefault().post("commentReturn_"+comment);
					finish();
				}
			}
		});
		backIv = (ImageView) findViewById(R.id.comment_back);
		backIv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCommentEditText = (EditText)findViewById(R.id.comment_text);
		mCommentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE ||  
                        actionId == EditorInfo.IME_ACTION_NEXT ||  
                        actionId == EditorInfo.IME_ACTION_GO) {
					comment = mCommentEditText.getText().toString();
					if(comment!=null && !comment.equals("")){
						EventBus.getDefault().post("commentReturn_"+comment);
						finish();
					}					
				}
				// Returning true consumes every editor action, including other action ids and
				// actions on empty text.
				return true;
			}
		});
		// Built on the main thread, so handleMessage runs there; only what == 1 does anything.
		imeHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(mCommentEditText, InputMethodManager.SHOW_FORCED);
				}
			}
		};
	}
	/**
	 * EventBus delivers every posted String here, including this page's own "commentReturn_..."
	 * posts; only an exact "editTextBack" closes it.
	 */
	public void onEvent(final String strEvent){
		if(strEvent.equals("editTextBack")){
	           finish();
	        }		
	}
    public void onResume(){
		super.onResume();
		mCommentEditText.requestFocus();
		// Focus is requested first, and the keyboard is forced open 300 ms later; every resume
		// queues another message.
		imeHandler.sendEmptyMessageDelayed(1, 300);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}

}
