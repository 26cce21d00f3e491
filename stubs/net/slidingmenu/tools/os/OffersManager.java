// Stand-in for Youmi's offers wall: no ad service here, so the wall never shows and grants no points.
package net.slidingmenu.tools.os;

import android.content.Context;

public class OffersManager {

    private static final OffersManager instance = new OffersManager();

    public static OffersManager getInstance(Context context) {
        return instance;
    }

    public static void setUsingServerCallBack(boolean serverCallBack) {
    }

    public void setCustomUserId(String userId) {
    }

    public void onAppLaunch() {
    }

    public void onAppExit() {
    }

    public void showOffersWall() {
    }
}
