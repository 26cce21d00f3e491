// Stand-in for Umeng's feedback SDK: no feedback service here; the user info is kept locally for the process.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

    private static UserInfo userInfo;

    public FeedbackAgent(Context context) {
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    /** There is no feedback service to sync replies from. */
    public void sync() {
    }

    /** The service's conversation screen is not here, so nothing opens. */
    public void startFeedbackActivity() {
    }
}
