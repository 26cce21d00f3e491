/*
 * Sets up an offers-wall SDK and reads one flag from the shared settings file. initOffersWall ties
 * the wall to the logged-in user's id, reports the app launch, sets the wall's title text and
 * title-bar colour, hides the points display and turns off point notifications and toasts.
 */
package com.welvivio.app.utils;

import android.content.SharedPreferences;

import com.norvatix.app.R;
import com.norvatix.app.core.AppContext;

import net.slidingmenu.tools.os.OffersBrowserConfig;
import net.slidingmenu.tools.os.OffersManager;
import net.slidingmenu.tools.os.PointsManager;

/**
 * 有米广告墙
 */
public class YoumiUtils {

	public static void initOffersWall(AppContext appContext) {
        OffersManager.setUsingServerCallBack(true);
        // 设置用户id
        OffersManager.getInstance(appContext).setCustomUserId("" + appContext.getLoginId());
        OffersManager.getInstance(appContext).onAppLaunch();

        // 设置积分墙title的文字
        OffersBrowserConfig.setBrowserTitleText("我要赚玖果币");
        // 隐藏积分显示
        OffersBrowserConfig.setPointsLayoutVisibility(false);

        // 积分墙标题栏背景色
        OffersBrowserConfig.setBrowserTitleBackgroundColor(appContext.getResources().getColor(R.color.active_bg));

        // 关闭对应用内积分变动的通知
        PointsManager.setEnableEarnPointsNotification(false);


        // 关闭对应用内积分变动的Toast提示
        PointsManager.setEnableEarnPointsToastTips(false);
    }

    /**
     * Reads "isPayModuleShown" from "setting.cfg", where mode 0 equals Context.MODE_PRIVATE;
     * returns false if the flag was never written.
     */
    public static boolean isShown(AppContext appContext) {
        SharedPreferences sp = appContext.getSharedPreferences("setting.cfg", 0);
        return sp.getBoolean("isPayModuleShown", false);
    }
}
