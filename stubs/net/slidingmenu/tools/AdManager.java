// Stand-in for Youmi's ad SDK: no ad service here; the app id and secret stay unused.
package net.slidingmenu.tools;

import android.content.Context;

public class AdManager {

    private static final AdManager instance = new AdManager();

    public static AdManager getInstance(Context context) {
        return instance;
    }

    public void init(String appId, String appSecret) {
    }

    public void setUserDataCollect(boolean collect) {
    }
}
