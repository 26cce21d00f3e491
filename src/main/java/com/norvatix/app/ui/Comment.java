/*
 * Hosts a single text box that composes a comment, a private message, a barrage line or a blog
 * reply, chosen by the "mode" intent extra. The send button branches on mode. Barrage text goes
 * out as a "commentReturn_"-prefixed String on EventBus. The other modes run network calls on
 * background threads, which hand a CommonResponse back to mHandler on the main thread, and
 * mHandler usually closes the activity. A TextWatcher caps input at LIMITSIZE characters by
 * swapping InputFilters through inputHandler. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;
import com.norvatix.app.bean.CommonResponse;
import com.norvatix.app.bean.MyMessage;
import com.norvatix.app.core.AppClientV2;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.AppException;
import com.norvatix.event.ReloadCommentEvent;

import de.greenrobot.event.EventBus;

public class Comment extends BaseFragmentActivity {

	private ImageView mSendButton;
	private AppContext appContext;
	/**
	 * Characters still allowed; onTextChanged recomputes it and clamps it at 0.
	 */
	private int left = LIMITSIZE;
	private EditText mCommentEditText;
	private Handler inputHandler;
	private Intent intent;
	private View rootView;
	private Handler imeHandler;
	private MyMessage message;
	private String replyStr;
	private String inputString;
	private String comment;
	/**
	 * True while the blocking filter from inputHandler message 1 is installed, so the watcher
	 * knows to lift it once text shrinks.
	 */
	private boolean isLimited = false;
	/**
	 * Cleared around programmatic setText so the TextWatcher ignores that change instead of
	 * re-triggering truncation.
	 */
	private boolean isListener = true;
	/**
	 * -1 means the extra was absent; replyto and checkId are joined into the attach string of
	 * postMessage.
	 */
	private int replyto = -1;
	private int toId = -1;

	private int screenType = 0;
	private int checkId = -1; // 目前可以是视频id或博客id
	private int mode = 0;
	static final public int LANDSCAPE = 1;
	static final public int PORTRAIT = 0;
	public static final int LIMIT_NO = 0;
	public static final int LIMIT_YES = 1;
	public static final int MODE_COMMENT = 0;
	public static final int MODE_MESSAGE = 1;
	public static final int MODE_BARRAGE = 2;
	public static final int MODE_REPLY = 3;

	public static final String REPLY_COMMENT = "replyComment";
	public static final int LIMITSIZE = 150;
	private static final String TAG = "Comment";
	private static final int MSG_POST_COMMENT = 1;
	private static final int MSG_POST_REPLAY = 2;
	private static final int MSG_POST_MESSAGE = 3;

	/**
	 * Runs on the main thread, taking results from the worker threads in postComment, postReply
	 * and postMessage; msg.obj is always a CommonResponse.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_POST_COMMENT:
				CommonResponse result = (CommonResponse) msg.obj;
				appContext.toast(result.getMessage(), Toast.LENGTH_SHORT);

				if (result.getCode() == 0) {
					EventBus.getDefault().post(new ReloadCommentEvent());
				} else {
					finish();
					break;
				}

				// When a recipient was given, the same text is also sent as a private message to
				// toId, and MSG_POST_MESSAGE then closes the activity.
				if (toId != -1) {
					Bundle bundle = msg.getData();
					String comment = "";
					if (bundle != null) {
						comment = bundle.getString("content");
					}
					postMessage(appContext.getLoginId(),
							appContext.getLoginToken(), toId, comment);

				} else {
					finish();
				}

				break;
			case MSG_POST_REPLAY:
				CommonResponse result1 = (CommonResponse) msg.obj;
				appContext.toast(result1.getMessage(), Toast.LENGTH_SHORT);
				// No finish here, since the send button already finished the activity right after
				// starting postReply.
				if (result1.getCode() == 0) {
					EventBus.getDefault().post(new ReloadCommentEvent());
				}
				break;

			case MSG_POST_MESSAGE:
				CommonResponse result2 = (CommonResponse) msg.obj;
				// In comment mode this is the chained message, so its toast is suppressed and only
				// the comment's toast is shown.
				if (mode == Comment.MODE_MESSAGE) {
					appContext.toast(result2.getMessage(), Toast.LENGTH_SHORT);
				}
				finish();
			}
			;
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = getLayoutInflater().inflate(R.layout.page_comment, null);
		setContentView(rootView);
		EventBus.getDefault().register(this);
		appContext = (AppContext) getApplicationContext();
		intent = getIntent();
		handleIntent(intent);
		initView();

		inputHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 0 restores free input: an InputFilter returning null accepts the edit
				// unchanged.
				if (msg.what == 0) {
					InputFilter[] filters = new InputFilter[1];
					filters[0] = new InputFilter() {

						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							return null;
						}

					};
					mCommentEditText.setFilters(filters);
					isLimited = false;
				} else if (msg.what == 1) {
					// Message 1 cuts the text to its first LIMITSIZE characters, puts the cursor
					// at the end, then installs a filter that blocks further typing.
					Log.v(TAG, inputString);
					isListener = false;
					mCommentEditText.setText(inputString.substring(0, LIMITSIZE));
					mCommentEditText.setSelection(LIMITSIZE);
					isListener = true;
					InputFilter[] filters = new InputFilter[1];
					filters[0] = new InputFilter() {

						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							// Deletions and replacements (dstart < dend) pass through, so the user
							// can still shorten the text.
							if (dstart < dend) {
								return null;
							}
							if (source.length() < 1)
								return dest.subSequence(dstart, dend);

							// Returning an empty string drops any inserted characters.
							return "";

						}

					};
					mCommentEditText.setFilters(filters);
					isLimited = true;

				}

			}

		};
	}

	public void handleIntent(Intent intent) {
		if (intent != null) {
			// Both extras default to 0, which is MODE_COMMENT and PORTRAIT.
			mode = intent.getIntExtra("mode", 0);
			screenType = intent.getIntExtra("style", 0);
			if (mode == MODE_MESSAGE) {
				message = (MyMessage) intent.getSerializableExtra("message");
			} else if (mode == MODE_BARRAGE) {
				// 弹幕模式不需要额外参数
			} else if (mode == MODE_COMMENT) {
				// Only comment mode reads checkId, replyto and toId; the other modes keep their -1
				// defaults.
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

		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSendButton = (ImageView) findViewById(R.id.comment_post);

		RelativeLayout mSendButtonRl = (RelativeLayout) findViewById(R.id.comment_post_rl);

		// Each listener instance keeps its own onClickTime, so clicks less than 1000 ms apart are
		// ignored.
		mSendButtonRl.setOnClickListener(new View.OnClickListener() {
			private long onClickTime = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - onClickTime > 1000) {
					onClickTime = System.currentTimeMillis();
					if (mode == MODE_BARRAGE) {
						comment = mCommentEditText.getText().toString();

						if (comment != null && !comment.equals("")) {

							EventBus.getDefault().post("commentReturn_"+comment);
							// Schedules the soft keyboard 500 ms later, although finish follows
							// right away.
							imeHandler
									.sendEmptyMessageDelayed(1, 500);
							finish();
						} else {
							appContext.toast("还没上膛，弹幕没法发射~射啊！！",
									Toast.LENGTH_SHORT);
						}
					} else if (mode == MODE_REPLY) {
						comment = mCommentEditText.getText().toString();
						if (comment != null && !comment.equals("")) {
							// The "uid" extra is passed to postReply as its rid; the page closes
							// without waiting for the result.
							int uid = intent.getIntExtra("uid", -1);
							postReply(
									uid,
									comment,
									0);
							finish();
						} else {
							appContext.toast("还没上膛，弹幕没法发射~射啊！！", Toast.LENGTH_SHORT);
						}

					} else {
						if (mode == MODE_MESSAGE) {
							try {
								// The attach value is parsed into checkId, e.g. "12@5" or "12"
								// both give 12. A null attach or non-numeric text falls into the
								// catch and gives -1, which closes the page below.
								String attach = message.getAttach();
								if (attach.indexOf("@") >= 0) {
									checkId = Integer.parseInt(attach
											.split("@")[0]);
								} else {
									checkId = Integer.parseInt(attach);
								}
							} catch (Exception e) {
								checkId = -1;
							}

						}

						if (checkId != -1) {
							comment = mCommentEditText.getText().toString();
							// Empty text does nothing here, with no toast, unlike the barrage and
							// reply branches.
							if (comment != null && !comment.equals("")) {
								if (mode == MODE_COMMENT) {
									// No image ids and privacy 0 are sent; the activity stays open
									// until mHandler gets the result.
									postComment(
											checkId,
											comment,
											"",
											0);
								} else if (mode == MODE_MESSAGE) {

									postMessage(appContext.getLoginId(),
											appContext.getLoginToken(),
											message.getFromId(), comment);
								}

							}
						} else {// 如果校验不成，关闭页面
							Log.e(TAG, "video checkId is not set or right!");
							finish();
						}
					}
				}

			}
		});
		mCommentEditText = (EditText) findViewById(R.id.comment_text);
		if (replyStr != null) {
			mCommentEditText.setText(replyStr);

			// Colours the span from "@" up to the first ":" after it, e.g. "@Ann: hi" gives
			// startIndex 0 and len 4, so "@Ann" turns blue. A missing colon gives len -1 and no
			// span.
			int startIndex = replyStr.indexOf("@");
			if (startIndex >= 0) {
				int len = replyStr.substring(startIndex).indexOf(":");
				if (len > 0) {
					SpannableString spanStr = new SpannableString(replyStr);
					spanStr.setSpan(new ForegroundColorSpan(Color.rgb(2, 123,
							254)), startIndex, startIndex + len,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mCommentEditText.setText(spanStr);
				}
			}
		}

		mCommentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME send action in barrage mode posts; there is no debounce here,
				// unlike the send button.
				if (actionId == EditorInfo.IME_ACTION_SEND && mode == MODE_BARRAGE) {
					comment = mCommentEditText.getText().toString();
					if (comment != null && !comment.equals("")) {

						EventBus.getDefault().post("commentReturn_"+comment);

						finish();
					} else {
						appContext.toast("还没上膛，弹幕没法发射~射啊！！", Toast.LENGTH_SHORT);
					}
				}
				// Returning true consumes every editor action, including ones this listener
				// ignores.
				return true;
			}
		});
		mCommentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (isListener) {
					inputString = mCommentEditText.getText().toString();
					left = LIMITSIZE - inputString.length();

					// E.g. 152 characters gives left -2, which is clamped to 0, and message 1
					// trims the text to 150. Deleting back to 149 gives left 1 and, if limited,
					// message 0 lifts the block.
					if (left <= 0) {
						left = 0;
						inputHandler.sendEmptyMessage(1);
					} else if (isLimited) {
						inputHandler.sendEmptyMessage(0);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mCommentEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				return false;
			}
		});

		mCommentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Log.v(TAG, "focus changed");
					// The short delay lets the view take focus before the keyboard is forced open.
					imeHandler.sendEmptyMessageDelayed(1, 300);
				}
			}
		});

		// Assigned after the listeners above are created; they read the field only when they fire.
		imeHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(mCommentEditText, InputMethodManager.SHOW_FORCED);
				}
			}
		};
	}

	/**
	 * 发布评论的线程对象
	 * 
	 * @param RefId
	 *            评论引用的适配项的Id
	 * @param content
	 *            评论的内容
	 * @param imgids
	 *            图片id
	 * @param privacy
	 *            是否匿名
	 */
	private void postComment(final int RefId, final String content,
			final String imgids, final int privacy) {
		// Network calls run off the main thread, and only Messages cross back to mHandler. The
		// content travels in a Bundle so mHandler can forward it to toId.
		new Thread() {
			public void run() {
				CommonResponse result = new CommonResponse();
				try {
					result = AppClientV2.pubBlogReply(appContext, RefId,
							content, imgids, privacy);
					Message msg = mHandler.obtainMessage(MSG_POST_COMMENT,
							result);
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					result.setMessage("发送失败");
					Message msg = mHandler.obtainMessage(MSG_POST_COMMENT,
							result);
					mHandler.sendMessage(msg);
					;
				}
			}
		}.start();
	}

	/**
	 * 博客回复
	 * 
	 * @param rid
	 * @param msg
	 * @param privacy
	 */
	private void postReply(final int rid, final String msg, final int privacy) {
		new Thread() {
			public void run() {
				CommonResponse result = new CommonResponse();
				try {
					// Signs into the blog service first when the app session exists but the blog
					// session does not.
					if (!appContext.isBlogLogin() && appContext.isLogin()) {
						AppClientV2.loginBlog(appContext);
					}
					result = AppClientV2.pubBlogComment(appContext, rid, msg,
							privacy);

					Message postReplayMsg = mHandler.obtainMessage(
							MSG_POST_REPLAY, result);
					mHandler.sendMessage(postReplayMsg);
				} catch (AppException e) {
					result.setMessage("发送失败");
					Message postReplayMsg = mHandler.obtainMessage(
							MSG_POST_REPLAY, result);
					mHandler.sendMessage(postReplayMsg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void postMessage(final int userId, final String userToken,
			final int toId, final String message) {
		new Thread() {
			public void run() {
				CommonResponse result = new CommonResponse();
				try {
					result = AppClientV2.postMessage(appContext, userId,
							userToken, toId, message, checkId + "@" + replyto);
					Message msg = mHandler.obtainMessage(MSG_POST_MESSAGE,
							result);
					mHandler.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
					result.setMessage("发送失败");
					Message msg = mHandler.obtainMessage(MSG_POST_MESSAGE,
							result);
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * EventBus delivers every posted String here, including this activity's own "commentReturn_"
	 * posts, which match nothing and are ignored.
	 */
	public void onEvent(String detailBox) {
		if (detailBox.equals("editTextBack")) {
			finish();
		}
	}

	
	@Override
	protected void changeColor() {
		
	}

	@Override
	public void changeSkin() {
		// Applies the named skin backgrounds to the text box and to the comment_ll container.
		ImageUtils.setCustomBackground(mCommentEditText, "detail_send_text_bg",
				appContext);; 
		
		View view = findViewById(R.id.comment_ll);
		ImageUtils.setCustomBackground(view, "detail_send_bg",
				appContext);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The style extra locks the page to landscape, and it is requested only when it is not
		// already set, avoiding repeated orientation requests.
		if (screenType == LANDSCAPE
				&& getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate so the finished activity stops receiving String
		// events.
		EventBus.getDefault().unregister(this);
	}
}
