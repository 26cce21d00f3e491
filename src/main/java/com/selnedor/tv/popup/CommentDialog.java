/*
 * A bottom-sheet dialog for writing a comment. The caller sets type and contentId, then shows it.
 * Send trims the text and rejects it if empty; otherwise it sends the stored user id and token,
 * type, id and text through HttpHelper.getAsync. On a success reply it clears the box, closes, and
 * posts FinishCommentEvent. On a reply that is not a success, the box is left as typed so the user
 * can retry.
 */
package com.selnedor.tv.popup;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.event.FinishCommentEvent;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.utils.ToastHelper;
import com.welvivio.app.utils.StringUtils;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a comment on a video, news or quiz (type: EnumUtils.ContentType key) and posts
 * FinishCommentEvent once the server has it.
 */
public class CommentDialog extends BaseDialog {

	private int type;
	private int contentId;
	private EditText etComment;

	public void setType(int type) {
		this.type = type;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	/**
	 * Uses the slide-from-bottom dialog theme; the window is pinned to the bottom in onCreate.
	 */
	public CommentDialog(Context context) {
		super(context, R.style.Theme_Dialog_SlideFromBottom);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_comment);
		initView();
		// Runs after setContentView so the window is set up; the dialog spans the full width and
		// is as tall as its content.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void initView() {
		etComment = (EditText) findViewById(R.id.etComment);
		findViewById(R.id.tvSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = etComment.getText().toString().trim();
				// The check runs on the trimmed text, so an input of only spaces becomes "" and is
				// refused with a toast, with no request sent.
				if (StringUtils.isEmpty(content)) {
					ToastHelper.toast(mContext, R.string.input_comment_empty, Toast.LENGTH_SHORT);
				} else {
					sendComment(content);
				}
			}
		});
	}

	private void sendComment(String content) {
		Map<String, Object> params = new HashMap<>();
		// type and contentId are ints left at 0 unless their setters ran before Send.
		params.put("uid", AppConfig.getUserId(mContext));
		params.put("token", AppConfig.getUserToken(mContext));
		params.put("type", type);
		params.put("id", contentId);
		params.put("content", content);
		HttpHelper.getAsync(mContext, "/comment/pub", "https://api.example/api/comment/pub", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
				ToastHelper.toast(mContext, response.getMessage(), Toast.LENGTH_SHORT);
				// The server's message is shown either way, but only a success clears the text,
				// closes the dialog and then notifies listeners. Listeners therefore react after
				// the dialog is gone.
				if (response.isSucceed()) {
					resetView();
					dismiss();
					EventBus.getDefault().post(new FinishCommentEvent());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On a transport failure, the generic request-error toast replaces the server
				// message, and the typed text is kept.
				ToastHelper.toast(mContext, R.string.http_request_error, Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setData() {
	}

	@Override
	protected void resetView() {
		etComment.setText("");
	}
}
