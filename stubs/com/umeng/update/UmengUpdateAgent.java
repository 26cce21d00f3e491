// Stand-in for Umeng's update SDK: no update service here, so every check answers "no update" (status 1).
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;

    public static void setDefault() {
    }

    public static void setDeltaUpdate(boolean delta) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    /** No update is ever found, so no update dialog shows and its buttons never answer. */
    public static void setDialogListener(UmengDialogButtonListener listener) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void forceUpdate(Context context) {
        if (updateListener != null) {
            updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
        }
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
