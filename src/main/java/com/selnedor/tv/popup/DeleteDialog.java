/*
 * Bottom sheet dialog with delete and cancel labels that asks for confirmation, then removes a
 * download, a subscription or a favorite. The labels and message must be set before the dialog is
 * first shown, because onCreate reads them through initView; action, contentId and type are read
 * only when the user confirms. On confirm, action picks the path: when it is empty, the download
 * record is looked up through dbManager and posted as DeleteDownloadEvent, while the two user
 * paths send a GET request and, on a successful reply, dismiss the dialog and post an event on the
 * default EventBus.
 */
package com.selnedor.tv.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.event.DeleteCollectionEvent;
import com.selnedor.tv.event.DeleteDownloadEvent;
import com.selnedor.tv.event.DeleteSubscribeEvent;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.VideoDownloadModel;
import com.welvivio.app.utils.StringUtils;
import com.selnedor.tv.utils.ToastHelper;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class DeleteDialog extends BaseDialog {

	private String deleteLabel;
	private String cancelLabel;
	private int messageResource;
	/**
	 * Chooses the delete path: empty goes to deleteDownload, while /user/delsub and /user/delfav
	 * go to their requests; any other value does nothing on confirm.
	 */
	private String action;
	/**
	 * Sent as subID or favId, or used to look up the download record.
	 */
	private int contentId;
	/**
	 * Sent with both requests and carried by DeleteSubscribeEvent.
	 */
	private int type;

	public void setLabel(String deleteLabel, String cancelLabel) {
		this.deleteLabel = deleteLabel;
		this.cancelLabel = cancelLabel;
	}
	
	public void setMessageResource(int messageResource){
		this.messageResource = messageResource;
	}
	
	public void setAction(String action){
		this.action = action;
	}
	
	public void setContentId(int contentId){
		this.contentId = contentId;
	}
	
	public void setType(int type){
		this.type = type;
	}

	private TextView tvDelete;
	private TextView tvCancel;
	private AlertDialog alertDialog;

	public DeleteDialog(Context context) {
		super(context, R.style.Theme_Dialog_SlideFromBottom);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_delete);

		initView();

		// Anchors the window to the bottom and clears the decor padding so the content can reach
		// the screen edges; the attributes ask for full width and content height.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void initView() {
		tvDelete = (TextView) findViewById(R.id.tvDelete);
		tvDelete.setText(deleteLabel);
		tvDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				
				// Nothing is deleted here; the confirmation dialog built below runs the delete.
				alertDialog.show();
			}
		});

		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvCancel.setText(cancelLabel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				DeleteDialog.this.dismiss();
			}
		});

		// Built once in initView, using messageResource as it is at that moment. AlertDialog
		// closes itself after either button, and the negative handler also dismisses it; both
		// leave this bottom dialog open.
		alertDialog = new AlertDialog.Builder(mContext).setMessage(messageResource).setPositiveButton("确认", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				
				if(StringUtils.isEmpty(action)){
					deleteDownload();
				}
				else{
					if(action.equals("/user/delsub")){
						deleteSubscribe();
					}
					else if(action.equals("/user/delfav")){
						deleteCollection();
					}
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		}).create();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setData() {

	}

	@Override
	protected void resetView() {

	}
	
	private void deleteSubscribe(){
		int userId = AppConfig.getUserId(mContext);
		String userToken = AppConfig.getUserToken(mContext);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("token", userToken);
		params.put("subID", contentId);
		params.put("type", type);
		HttpHelper.getAsync(mContext, "/user/delsub", "https://api.example/api/user/delsub", params, new TextHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The server message is shown whether or not the call succeeded; only a successful
				// reply closes this dialog and posts DeleteSubscribeEvent with the type.
				CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
				ToastHelper.toast(mContext, response.getMessage(), Toast.LENGTH_SHORT);
				if (response.isSucceed()) {
					DeleteDialog.this.dismiss();
					EventBus.getDefault().post(new DeleteSubscribeEvent(type));
				}
			}

			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Network or HTTP errors show a generic string and leave the dialog open.
				ToastHelper.toast(mContext, R.string.http_request_error, Toast.LENGTH_SHORT);
			}
			
		});
	}
	
	private void deleteCollection(){
		int userId = AppConfig.getUserId(mContext);
		String userToken = AppConfig.getUserToken(mContext);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		params.put("token", userToken);
		params.put("favId", contentId);
		params.put("type", type);
		HttpHelper.getAsync(mContext, "/user/delfav", "https://api.example/api/user/delfav", params, new TextHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Handled the same way as deleteSubscribe, but posts DeleteCollectionEvent, which
				// carries no data.
				CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
				ToastHelper.toast(mContext, response.getMessage(), Toast.LENGTH_SHORT);
				if (response.isSucceed()) {
					DeleteDialog.this.dismiss();
					EventBus.getDefault().post(new DeleteCollectionEvent());
				}
			}

			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastHelper.toast(mContext, R.string.http_request_error, Toast.LENGTH_SHORT);
			}
		});
	}
	
	private void deleteDownload(){
		// No network call: the record for contentId comes from the local database and is posted as
		// DeleteDownloadEvent.
		VideoDownloadModel download = dbManager.queryVideoDownloadByVideoId(contentId);
		EventBus.getDefault().post(new DeleteDownloadEvent(download));
	}
}
