/*
 * Builds and publishes one of four kinds of blog post, picked by the "type" intent extra: a new
 * topic, a reply, a comment, or a reply to a post. The text can carry emoji, and a topic can also
 * carry photos. The send click checks the input and calls one pub method, which makes a GET
 * request and hands the parsed result to mHandler after 100 ms; the handler hides the loading
 * view, clears isSending and, on code 0, finishes the activity and posts events. For a topic with
 * new photos, each photo is first saved as a JPEG and uploaded, and upload messages record server
 * ids until no photo is left with id -1, which triggers the topic request. The emoji panel is a
 * ViewPager whose first page is blank, so pager positions sit one above the emoji adapter indexes.
 */
package com.norvatix.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.DialogUtil;
import com.welvivio.app.utils.HttpAssist;
import com.welvivio.app.utils.ImageUtils;
import com.welvivio.app.utils.StringUtils;
import com.norvatix.app.R;
import com.norvatix.app.adapter.BlogCommentImgAdapter;
import com.norvatix.app.bean.CommentImg;
import com.norvatix.app.bean.CommonResponse;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.JGConstant;
import com.norvatix.app.emoji.ChatEmoji;
import com.norvatix.app.emoji.EmojiPagerAdapter;
import com.norvatix.app.emoji.FaceAdapter;
import com.norvatix.app.emoji.FaceConversionUtil;
import com.norvatix.event.UIPostEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlogCommentActivity extends BaseFragmentActivity implements
		OnItemClickListener {
	/**
	 * Target ids read from the intent in onCreate; only those needed by the current type are set,
	 * and a missing extra becomes -1 while the others stay 0.
	 */
	private int mTid, mRid, mCid, mSid, toUid;
	private String uuid;
	/**
	 * Request codes passed to startActivityForResult and told apart in onActivityResult.
	 */
	public static final int REQUEST_CODE_CAPTURE_CAMERA = 0x1;
	public static final int REQUEST_CODE_PICK_IMAGE = 0x2;
	private RelativeLayout emojiRL;
	private EditText contentEt, titleEt;
	private TextView titleTv, cameraNewPhoto, cameraStorePhoto, cameraCancel;
	private GridView contentGv;
	private ImageView emojiBT, cameraBT, anonymousBT, backBT, sendBT, emoji_del;
	private LinearLayout cameraRL,layout_point;
	private BlogCommentImgAdapter imgAdapter;
	/**
	 * Photos attached to the post, shared by the grid adapter, the send path and the upload
	 * handler; an id of -1 marks a photo not yet uploaded.
	 */
	private List<CommentImg> imgs;
	private ExecutorService service;
	/**
	 * Upper bound on the content's String length, checked before any request is sent.
	 */
	protected static final int MAXSIZE = 255;
	private ArrayList<View> pageViews;
	private List<FaceAdapter> faceAdapters;
	private ArrayList<ImageView> pointViews;
	private List<List<ChatEmoji>> emojis;
	private InputMethodManager manager;
	private ViewPager vp_face;
	/**
	 * Index into faceAdapters of the emoji page being shown, always the pager position minus one
	 * because page 0 is blank.
	 */
	private int current;
	private LayoutInflater mLayoutInflater;
	private View mLoadingView;

	/**
	 * Sent as the "anonymous" parameter; the anonymous button toggles it between 0 and 1.
	 */
	private int isAnonymous = 0;
	/**
	 * Post kind; the four constants below pick the intent extras, the visible views, the checks
	 * and which pub method runs on send.
	 */
	private int type = TypeTopic;
	public static final int TypeTopic = 17;
	public static final int TypeReply = 18;
	public static final int TypeComment = 19;
	public static final int TypePostReply = 20;
	
	private String caller;
	/**
	 * Set when a request starts and cleared by the MSG_POST_TOPIC and MSG_POST_REPLAY handlers, so
	 * a second tap while waiting only gives a toast.
	 */
	private boolean isSending = false;
	/**
	 * Time of the last "sent N photos" toast, used to show it at most once per second.
	 */
	private long toastTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The emoji lists have to be loaded before initView, because Init_viewPager builds its
		// pages from FaceConversionUtil's emojiLists.
		FaceConversionUtil.getInstace().getFileText(getApplicationContext());
		mLayoutInflater = getLayoutInflater();
		Intent intent = getIntent();
		type = intent.getIntExtra("type", TypeTopic);
		uuid = intent.getStringExtra("uuid");
		caller = intent.getStringExtra("caller");
		// Each type reads only the ids its request needs. A post reply may carry tid or cid, and
		// pubPostReply uses tid == -1 to choose between them.
		switch (type) {
		case TypeTopic:
			mSid = intent.getIntExtra("sid", -1);
			break;
		case TypeReply:
			mTid = intent.getIntExtra("tid", -1);
			break;
		case TypeComment:
			mRid = intent.getIntExtra("rid", -1);
			break;
		case TypePostReply:
			mTid = intent.getIntExtra("tid", -1);
			mRid = intent.getIntExtra("rid", -1);
			mCid = intent.getIntExtra("cid", -1);
			toUid = intent.getIntExtra("touid", -1);
			break;
		}
		service = Executors.newFixedThreadPool(5);
		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.blog_comment_layout);
		initView();
		// The loading view is added on top of the content, centred and hidden; the LoadingShow and
		// LoadingHide handler messages toggle it.
		if (mLoadingView == null) {
			mLoadingView = mLayoutInflater.inflate(R.layout.page_loading, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			mLoadingView.setVisibility(View.GONE);
			addContentView(mLoadingView, params);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		emojiBT = ((ImageView) findViewById(R.id.blog_comment_emoji_bt));
		cameraBT = ((ImageView) findViewById(R.id.blog_comment_camera_bt));
		anonymousBT = ((ImageView) findViewById(R.id.blog_comment_anonymous_bt));
		emojiRL = ((RelativeLayout) findViewById(R.id.blog_comment_emoji));
		cameraRL = ((LinearLayout) findViewById(R.id.blog_comment_camera));
		contentEt = ((EditText) findViewById(R.id.blog_comment_content_et));
		backBT = ((ImageView) findViewById(R.id.blog_comment_back));
		sendBT = ((ImageView) findViewById(R.id.blog_comment_send));
		titleEt = ((EditText) findViewById(R.id.blog_comment_title_et));
		titleTv = ((TextView) findViewById(R.id.blog_comment_title));
		cameraNewPhoto = ((TextView) findViewById(R.id.blog_new_photo));
		cameraStorePhoto = ((TextView) findViewById(R.id.blog_store_photo));
		cameraCancel = ((TextView) findViewById(R.id.blog_photo_cancel));
		contentGv = ((GridView) findViewById(R.id.blog_comment_content_gv));
		// The adapter gets mHandler so it can send DeleteImg messages when a photo is removed from
		// the grid.
		imgs = new ArrayList<CommentImg>();
		imgAdapter = new BlogCommentImgAdapter(appContext, mLayoutInflater,
				imgs, mHandler);
		contentGv.setAdapter(imgAdapter);
		// One listener handles every clickable view, switching on the view id.
		OnClickListener mOnclickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.blog_comment_back:
					BlogCommentActivity.this.onBackPressed();
					break;
				case R.id.blog_comment_camera_bt:
					// The camera and emoji panels take turns: opening one hides the other, swaps
					// both button icons and hides the keyboard.
					cameraRL.setVisibility(View.VISIBLE);
					emojiRL.setVisibility(View.GONE);
					emojiBT.setImageResource(R.drawable.blog_emoji_unselected);
					cameraBT.setImageResource(R.drawable.blog_photo_selected);
					hideKeyboard();
					break;
				case R.id.blog_comment_emoji_bt:
					cameraRL.setVisibility(View.GONE);
					emojiRL.setVisibility(View.VISIBLE);
					emojiBT.setImageResource(R.drawable.blog_emoji_selected);
					cameraBT.setImageResource(R.drawable.blog_photo_unselected);
					hideKeyboard();
					break;
				case R.id.blog_comment_anonymous_bt:
					if (isAnonymous == 0) {
						anonymousBT
								.setImageResource(R.drawable.blog_anonymous_selected);
						isAnonymous = 1;
					} else {
						anonymousBT
								.setImageResource(R.drawable.blog_anonymous_unselected);
						isAnonymous = 0;
					}
					break;
				// The checks run before anything is sent. A topic needs a title, needs text or at
				// least one photo, and allows at most 8 photos; it then falls through into the
				// shared length check.
				case R.id.blog_comment_send:
					switch (type) {
					case TypeTopic:
						if (StringUtils
								.isEmpty(titleEt.getText().toString())) {
							appContext.toast("没有填写标题呀", Toast.LENGTH_SHORT);
							return;
						}
						if (StringUtils.isEmpty(contentEt.getText().toString())
								&& imgs.size() == 0) {
							appContext.toast("没有填写内容和图片呀",
									Toast.LENGTH_SHORT);
							return;
						}
						if (imgs.size() > 8) {
							appContext.toast("请删除部分图片，最多选择8张",
									Toast.LENGTH_SHORT);
							return;
						}
					case TypeReply:
					case TypeComment:
					case TypePostReply:
						// The type test stops a topic that has photos but no text from being
						// rejected here, since the topic already passed its own check above.
						if (type != TypeTopic && StringUtils
								.isEmpty(contentEt.getText().toString())) {
							appContext.toast("没有填写内容呀", Toast.LENGTH_SHORT);
							return;
						}
						String comment = contentEt.getText().toString();
						if (comment != null && comment.length() > MAXSIZE) {
							appContext.toast("字数最多255个,字数已超过",
									Toast.LENGTH_SHORT);
							return;
						}
					}
					// show the loading view
					mHandler.sendEmptyMessage(JGConstant.LoadingShow);
					if (isSending) {
						appContext.toast("正在发送，请不要着急", Toast.LENGTH_SHORT);
						break;
					}
					isSending = true;
					// A topic with no new photos is published at once with an empty image id list.
					// Otherwise each new photo is uploaded, and the JGUploadMess or
					// JGUploadMessFailed handler publishes the topic once none is left pending.
					switch (type) {
					case TypeTopic:
						List<CommentImg> sendlist = new ArrayList<CommentImg>();
						for (CommentImg img : imgs) {
							if (img.getId() == -1) {
								sendlist.add(img);
							}
						}

						if (sendlist.size() == 0) {
							pubTopic(titleEt.getText().toString(), contentEt
									.getText().toString(), "");
							break;
						}

						for (CommentImg img : sendlist) {
							sendCommentImg(img);
						}
						break;
					case TypeReply:
						pubReply(contentEt.getText().toString(), "");
						break;
					case TypeComment:
						pubComment(contentEt.getText().toString());
						break;
					case TypePostReply:
						pubPostReply(contentEt.getText().toString());
						break;
					}
					break;
				// Tapping the text field closes both panels so the keyboard has room.
				case R.id.blog_comment_content_et:
					cameraRL.setVisibility(View.GONE);
					emojiRL.setVisibility(View.GONE);
					emojiBT.setImageResource(R.drawable.blog_emoji_unselected);
					cameraBT.setImageResource(R.drawable.blog_photo_unselected);
					break;
				case R.id.blog_new_photo: {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMERA);
				}
				break;
				case R.id.blog_store_photo: {
					// Opens a multi-pick screen through a custom action; its result is read from
					// the "all_path" string array in onActivityResult.
					Intent i = new Intent("norvatix.ACTION_MULTIPLE_PICK");
					startActivityForResult(i, REQUEST_CODE_PICK_IMAGE);
				}
					break;
				case R.id.blog_photo_cancel:{
					cameraRL.setVisibility(View.GONE);
					emojiRL.setVisibility(View.GONE);
				}
					break;
				}
			}
		};
		anonymousBT.setOnClickListener(mOnclickListener);
		emojiBT.setOnClickListener(mOnclickListener);
		cameraBT.setOnClickListener(mOnclickListener);
		contentEt.setOnClickListener(mOnclickListener);
		backBT.setOnClickListener(mOnclickListener);
		sendBT.setOnClickListener(mOnclickListener);
		cameraNewPhoto.setOnClickListener(mOnclickListener);
		cameraStorePhoto.setOnClickListener(mOnclickListener);
		cameraCancel.setOnClickListener(mOnclickListener);
		// Only a topic shows an editable title. The other types show a fixed title view and hide
		// the camera button, so only topics gather photos.
		switch (type) {
		case TypeTopic:
			titleEt.setVisibility(View.VISIBLE);
			titleTv.setVisibility(View.GONE);
			break;
		case TypeReply:
		case TypeComment:
		case TypePostReply:
			titleEt.setVisibility(View.GONE);
			titleTv.setVisibility(View.VISIBLE);
			cameraBT.setVisibility(View.GONE);
			break;
		}
		// Order matters: Init_Point makes one dot per page built by Init_viewPager, and Init_Data
		// needs both the pages and the dots.
		Init_View();
		Init_viewPager();
		Init_Point();
		Init_Data();
	}

	private void hideKeyboard() {
		// Skips the call when the window's soft input mode is the hidden state, or when no view
		// has focus to give a window token.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Sends a reply to a post, addressed from the current user to toUid. A missing tid (-1) sends
	 * rid and cid; otherwise it sends tid and rid. The result is routed to MSG_POST_REPLAY.
	 */
	private void pubPostReply(String content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fmuid", appContext.getmBlogUser().getUid());
		params.put("touid", toUid);
		params.put("content", content);
		params.put("anonymous", isAnonymous);
		if(mTid == -1){
			params.put("rid", mRid);
			params.put("cid", mCid);
		}else {
			params.put("tid", mTid);
			params.put("rid", mRid);
		}
		AppClient.get("http://api.sample.example/api/action=blogpostreply", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
						MobclickAgent.onEvent(appContext,
								"NetWorkRequest_Action:blogpostreply");
						// The body is parsed as JSON, and its "Code" and "Message" fields become
						// the CommonResponse that the handler reads on the main thread.
						JSONObject jsonObject = JSON.parseObject(new String(
								responseBody));
						CommonResponse result = new CommonResponse();
						result.setCode(jsonObject.getInteger("Code"));
						result.setMessage(jsonObject.getString("Message"));
						Message msg = mHandler.obtainMessage(MSG_POST_REPLAY, result);
						mHandler.sendMessageDelayed(msg, 100L);
					}

					@Override
					public void onFailure(int statusCode,
							cz.msebera.android.httpclient.Header[] headers, byte[] responseBody,
							Throwable error) {
						// Network failure is reported as code -1, so the handler takes the same
						// non-zero branch as a server-side rejection.
						CommonResponse result = new CommonResponse();
						result.setCode(-1);
						result.setMessage("发送失败");
						Message msg = mHandler.obtainMessage(MSG_POST_REPLAY, result);
						mHandler.sendMessageDelayed(msg, 100L);
					}
				});
	}

	/**
	 * Publishes a topic in section mSid. imgids is the "|"-joined id list built by the upload
	 * handler, or empty when there are no photos.
	 */
	public void pubTopic(String title, final String content, String imgids) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", appContext.getmBlogUser().getUid());
		params.put("token", appContext.getmBlogUser().getToken());
		params.put("sid", mSid);
		params.put("title", title);
		params.put("content", content);
		params.put("imgids", imgids);
		params.put("anonymous", isAnonymous);
		AppClient.get("https://api.sample.example/api/action=blogpubtopic", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
						MobclickAgent.onEvent(appContext,
								"NetWorkRequest_Action:blogpubtopic");
						JSONObject jsonObject = JSON.parseObject(new String(
								responseBody));
						CommonResponse result = new CommonResponse();
						result.setCode(jsonObject.getInteger("Code"));
						result.setMessage(jsonObject.getString("Message"));
						// The new topic id is stored in the response extras only when the server
						// reports success (code 0).
						if (result.getCode() == 0) {
							result.getExtras().put("tid",
									jsonObject.getIntValue("tid"));
						}
						Message msg = mHandler.obtainMessage(MSG_POST_TOPIC, result);
						mHandler.sendMessageDelayed(msg, 100L);
					}

					@Override
					public void onFailure(int statusCode,
							cz.msebera.android.httpclient.Header[] headers, byte[] responseBody,
							Throwable error) {
						CommonResponse result = new CommonResponse();
						result.setCode(-1);
						result.setMessage("发送失败");
						Message msg = mHandler.obtainMessage(MSG_POST_TOPIC, result);
						mHandler.sendMessageDelayed(msg, 100L);
					}
				});
	}

	/**
	 * Publishes a reply to topic mTid; the send path always passes an empty imgids, because
	 * replies cannot attach photos.
	 */
	public void pubReply(String content, String imgids) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", appContext.getmBlogUser().getUid());
		params.put("token", appContext.getmBlogUser().getToken());
		params.put("tid", mTid);
		params.put("content", content);
		params.put("imgids", imgids);
		params.put("anonymous", isAnonymous);
		AppClient.get("https://api.sample.example/api/action=blogpubreply", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
						MobclickAgent.onEvent(appContext,
								"NetWorkRequest_Action:blogpubreply");
						JSONObject jsonObject = JSON.parseObject(new String(
								responseBody));
						CommonResponse result = new CommonResponse();
						result.setCode(jsonObject.getInteger("Code"));
						result.setMessage(jsonObject.getString("Message"));
						Message msg = mHandler.obtainMessage(MSG_POST_REPLAY, result);
						mHandler.sendMessageDelayed(msg, 100L);
					}

					@Override
					public void onFailure(int statusCode,
							cz.msebera.android.httpclient.Header[] headers, byte[] responseBody,
							Throwable error) {
						CommonResponse result = new CommonResponse();
						result.setCode(-1);
						result.setMessage("发送失败");
						Message msg = mHandler.obtainMessage(MSG_POST_REPLAY, result);
						mHandler.sendMessageDelayed(msg, 100L);
					}
				});
	}

	/**
	 * Publishes a comment on reply mRid. It is the only request that attaches its content to the
	 * handler message, and the handler then posts caller + content on the event bus.
	 */
	public void pubComment(final String content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", appContext.getmBlogUser().getUid());
		params.put("token", appContext.getmBlogUser().getToken());
		params.put("rid", mRid);
		params.put("content", content);
		params.put("anonymous", isAnonymous);
		AppClient.get("https://api.sample.example/api/action=blogpubcomment", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
						MobclickAgent.onEvent(appContext,
								"NetWorkRequest_Action:blogpubcomment");
						JSONObject jsonObject = JSONObject.parseObject(new String(
								responseBody));
						CommonResponse result = new CommonResponse();
						result.setCode(jsonObject.getInteger("Code"));
						result.setMessage(jsonObject.getString("Message"));
						Message msg = mHandler.obtainMessage(MSG_POST_REPLAY, result);
						Bundle bundle = new Bundle();
						bundle.putString("content", content);
						msg.setData(bundle);
						mHandler.sendMessageDelayed(msg, 100L);
					}

					@Override
					public void onFailure(int statusCode,
							cz.msebera.android.httpclient.Header[] headers, byte[] responseBody,
							Throwable error) {
						CommonResponse result = new CommonResponse();
						result.setCode(-1);
						result.setMessage("发送失败");
						Message msg = mHandler.obtainMessage(MSG_POST_REPLAY, result);
						mHandler.sendMessageDelayed(msg, 100L);
					}
				});
	}

	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A camera result needs mounted external storage. It takes the bitmap returned in the
		// "data" extra as the photo and adds it with no id, so it waits for upload.
		case REQUEST_CODE_CAPTURE_CAMERA:
			switch (resultCode) {
			case Activity.RESULT_OK:
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Log.v("TestFile",
							"SD card is not avaiable/writeable right now.");
					return;
				}
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				CommentImg commentImg = new CommentImg();
				commentImg.setBitmap(bitmap);
				imgs.add(commentImg);
				imgAdapter.notifyDataSetChanged();
				break;
			}
			break;
		case REQUEST_CODE_PICK_IMAGE: {
			// 相册选取
			if (resultCode == RESULT_OK) {
				// Each picked path becomes a thumbnail bitmap, and the grid is refreshed once
				// after the loop.
				String[] all_path = data.getStringArrayExtra("all_path");
				for (String string : all_path) {
					Bitmap bitmap = ImageUtils.createImageThumbnail(string);
					CommentImg commentImg = new CommentImg();
					commentImg.setBitmap(bitmap);
					imgs.add(commentImg);
				}
				imgAdapter.notifyDataSetChanged();
			}
		}
			break;
		}
	}

	/**
	 * Saves one photo as a JPEG under the app's image path and uploads it on a new thread. The
	 * saved file name is stored on the photo, so the handler can match upload replies back to it.
	 */
	public void sendCommentImg(final CommentImg commentImg) {
		Bitmap bitmap = commentImg.getBitmap();
		if (bitmap != null) {
			// Scaling to the bitmap's own width and height gives a copy of the same size.
			Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap,
					bitmap.getWidth(), bitmap.getHeight(), true);
			FileOutputStream out = null;
			File file = new File(appContext.getSaveImagePath());
			if (file != null && !file.exists()) {
				file.mkdirs();
			}
			String str = "";
			// The file name is the current milliseconds, an underscore, a random UUID and ".jpg",
			// so names are unique even within the same millisecond.
			str += System.currentTimeMillis() + "_" + UUID.randomUUID();
			String localFile = appContext.getSaveImagePath() + str + ".jpg";
			boolean saved = false;
			try {
				out = new FileOutputStream(localFile);
				scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				saved = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// The name is set even when saving failed, because the failure handler finds and
			// removes the photo by this name.
			final File savedFile = new File(localFile);
			commentImg.setImgFile(savedFile.getName());
			// A failed save is reported as a failed upload, so the topic can still be published
			// with the photos that did upload.
			if (!saved) {
				Message failMsg = mHandler.obtainMessage(JGConstant.JGUploadMessFailed);
				Bundle failData = new Bundle();
				failData.putString("filename", savedFile.getName());
				failMsg.setData(failData);
				mHandler.sendMessage(failMsg);
			} else if (savedFile.exists()) {
				new Thread() {
					@Override
					public void run() {
						HttpAssist.uploadFile(savedFile, mHandler,
								"http://upload.sample.example/api/action=blogupload"
										+ "uid="
										+ appContext.getmBlogUser().getUid());
						MobclickAgent.onEvent(appContext,
								"NetWorkRequest_Action:blogupload");
					}

				}.start();
			}
		}
	}

	/**
	 * 处理Handler
	 */
	private static final int MSG_POST_REPLAY = 34;
	/**
	 * The "what" codes for request results; both are handled by the handler below, next to the
	 * JGConstant codes.
	 */
	private static final int MSG_POST_TOPIC = 35;
	/**
	 * Created on the thread that builds the activity, so handleMessage runs there too. The network
	 * callbacks, upload messages and adapter deletes all come back through it.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A topic result ends the send. On code 0 it marks the list for refresh, finishes, and
			// posts a success UIPostEvent tagged with the caller's uuid; otherwise it posts a
			// failure event and the screen stays open.
			case MSG_POST_TOPIC:
				CommonResponse result = (CommonResponse) msg.obj;
				mHandler.sendEmptyMessage(JGConstant.LoadingHide);
				isSending = false;
				appContext.toast(result.getMessage(), Toast.LENGTH_SHORT);
				if (result.getCode() == 0) {
					GeneralFragmentActivity.isNeedToRefresh = true;
					finish();
					EventBus.getDefault().post(new UIPostEvent(uuid, true));
				} else {
					EventBus.getDefault().post(new UIPostEvent(uuid, false));
				}
				break;
			// Reply, comment and post-reply results share this branch. A successful one also posts
			// the caller string joined with the content, which is present only for comments.
			case MSG_POST_REPLAY:
				result = (CommonResponse) msg.obj;
				mHandler.sendEmptyMessage(JGConstant.LoadingHide);
				isSending = false;
				appContext.toast(result.getMessage(), Toast.LENGTH_SHORT);
				if (result.getCode() == 0) {
					Bundle bundle = msg.getData();
					String content = "";
					if(bundle != null){
						content = bundle.getString("content");
					}
					EventBus.getDefault().post(caller+content);
					GeneralFragmentActivity.isNeedToRefresh = true;
					finish();
					EventBus.getDefault().post(new UIPostEvent(uuid, true));
				} else {
					EventBus.getDefault().post(new UIPostEvent(uuid, false));
				}
				break;
			// hide the loading view
			case JGConstant.LoadingHide:
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
				break;
			// show the loading view
			case JGConstant.LoadingShow:
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				break;
			// an image was removed from the adapter
			case JGConstant.DeleteImg: {
				CommentImg commentImg = (CommentImg) msg.obj;
				imgs.remove(commentImg);
				imgAdapter.notifyDataSetChanged();
			}
				break;
			// an image upload finished
			case JGConstant.JGUploadMess: {
				// Fills in the server id and url of the photo whose saved file name matches. It
				// then counts uploaded photos and collects those still at -1. For example, ids 12
				// and 15 with none pending publish the topic with "12|15".
				synchronized (imgs) {
					String response = msg.getData().getString("response");
					String filename = msg.getData().getString("filename");
					JSONObject jsonObject = JSONObject.parseObject(response);
					String url = jsonObject.getString("url");
					int imageid = jsonObject.getIntValue("imageid");
					for (CommentImg img : imgs) {
						if (img.getImgFile().equals(filename)) {
							img.setId(imageid);
							img.setImgUrl(url);
						}
					}

					List<CommentImg> sendlist = new ArrayList<CommentImg>();
					int counter = 0;
					for (CommentImg img : imgs) {
						if (img.getId() == -1) {
							sendlist.add(img);
						} else {
							counter++;
						}
					}

					if (System.currentTimeMillis() - toastTime > 1000L) {
						appContext.toast("已发送" + counter + "张" + "图片",
								Toast.LENGTH_SHORT);
						toastTime = System.currentTimeMillis();
					}

					// Runs only once the last pending photo is done. The joined ids follow the
					// order of imgs, not the order uploads finished.
					if (sendlist.size() == 0) {
						String imgsSt = "";
						for (CommentImg img : imgs) {
							if (imgsSt.equals("")) {
								imgsSt += img.getId();
							} else {
								imgsSt += "|" + img.getId();
							}
						}
						pubTopic(titleEt.getText().toString(), contentEt
								.getText().toString(), imgsSt);
					}
				}
			}
				break;
			// an image upload failed
			case JGConstant.JGUploadMessFailed: {
				synchronized (imgs) {
					// Drops the first photo with that file name. The loop breaks at once so it
					// does not keep going over the list it just changed.
					String filename = msg.getData().getString("filename");
					for (CommentImg img : imgs) {
						if (img.getImgFile().equals(filename)) {
							imgs.remove(img);
							break;
						}
					}
					List<CommentImg> sendlist = new ArrayList<CommentImg>();
					for (CommentImg img : imgs) {
						if (img.getId() == -1) {
							sendlist.add(img);
						}
					}
					// If the failed photo was the last one pending, the topic is published with
					// the ids of the photos that did upload.
					if (sendlist.size() == 0) {
						String imgsSt = "";
						for (CommentImg img : imgs) {
							if (imgsSt.equals("")) {
								imgsSt += img.getId();
							} else {
								imgsSt += "|" + img.getId();
							}
						}
						pubTopic(titleEt.getText().toString(), contentEt
								.getText().toString(), imgsSt);
					}
				}
			}
				break;
			}
		}
	};
	
	/** 返回键 */
	@Override
	public void onBackPressed() {
		// Leaves at once only when the title, the content and the photo list are all empty;
		// otherwise a dialog asks before finishing.
		if(StringUtils.isEmpty(titleEt.getText().toString()) && StringUtils.isEmpty(contentEt.getText().toString()) && imgs.size() == 0){
			super.onBackPressed();
		}else{
			DialogUtil.dialog(this, "是否返回", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
		}
	}

	private void Init_View() {
		vp_face = (ViewPager) findViewById(R.id.vp_contains);
		layout_point = (LinearLayout) findViewById(R.id.iv_image);
		emoji_del = ((ImageView) findViewById(R.id.emoji_del));
		emoji_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the emoji code before the cursor as a whole. For "hi[smile]" with the
				// cursor at 9, the last character is "]" and the last "[" is at 2, so 2..9 is
				// removed and "hi" is left. Otherwise one character is deleted.
				int selectionStart = contentEt.getSelectionStart();
				String body = contentEt.getText().toString();
				if (selectionStart > 0) {
					String tempStr = body.substring(selectionStart - 1, selectionStart);
					int start = body.lastIndexOf("[", selectionStart - 1);
					if ("]".equals(tempStr) && start >= 0) {
						int end = selectionStart;
						contentEt.getText().delete(start, end);
					} else {
						contentEt.getText().delete(selectionStart - 1,
								selectionStart);
					}
				}
			}
		});
	}

	/**
	 * Page 0 is a transparent blank view, then one 4-column grid per emoji list. Every grid shares
	 * this activity's onItemClick, so the grids are told apart through current.
	 */
	private void Init_viewPager() {
		pageViews = new ArrayList<View>();
		View nullView1 = new View(appContext);
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);
		faceAdapters = new ArrayList<FaceAdapter>();
		emojis = FaceConversionUtil.getInstace().emojiLists;
		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(appContext);
			FaceAdapter adapter = new FaceAdapter(appContext, emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(this);
			view.setNumColumns(4);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

	}

	/**
	 * Makes one 8×8 dot per page. The dot for blank page 0 is hidden, and dot 1 starts highlighted
	 * to match the first emoji page.
	 */
	private void Init_Point() {
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(appContext);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			layout_point.addView(imageView, layoutParams);
			if (i == 0) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(imageView);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is looked up in the adapter of the page being shown. An emoji with an empty
		// character is ignored, and any other is appended as a span that FaceConversionUtil builds
		// from its id and character.
		ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(
				position);
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.addFace(appContext, emoji.getId(), emoji.getCharacter());
			contentEt.append(spannableString);
		}
	}

	private void Init_Data() {
		this.vp_face.setAdapter(new EmojiPagerAdapter(pageViews));
		// Starts on the first emoji page, pager position 1, which is adapter index 0.
		vp_face.setCurrentItem(1);
		current = 0;

		vp_face.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Reaching blank page 0 by swiping jumps straight back to page 1 and highlights
				// its dot, so the blank page is never left on screen.
				current = position - 1;
				draw_Point(position);
				if (position == 0) {
					if (position == 0) {
						vp_face.setCurrentItem(position + 1);
						pointViews.get(1).setBackgroundResource(R.drawable.d2);
					} else {
						vp_face.setCurrentItem(position - 1);
						pointViews.get(position - 1).setBackgroundResource(
								R.drawable.d2);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 绘制游标背景
	 */
	public void draw_Point(int index) {
		// Starts at 1 because dot 0 belongs to the hidden blank page. It highlights the dot for
		// index and resets every other one.
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}

		}
	}
}
