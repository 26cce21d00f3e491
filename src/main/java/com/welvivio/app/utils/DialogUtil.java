/*
 * Builds and shows an AlertDialog with a message and two buttons, the positive one calling onYes
 * and the negative one calling onNo.
 */
package com.welvivio.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Yes/no confirmation dialogs.
 */
public class DialogUtil {

	/**
	 * "No" just closes the dialog.
	 */
	public static void dialog(Context context, String message, DialogInterface.OnClickListener onYes) {
		dialog(context, message, onYes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public static void dialog(Context context, String message, DialogInterface.OnClickListener onYes,
			DialogInterface.OnClickListener onNo) {
		// Either listener may be null, since an AlertDialog button closes the dialog after its
		// listener runs.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", onYes)
				.setNegativeButton("取消", onNo).show();
	}
}
