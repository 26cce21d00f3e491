// Stand-in for Youmi's points: the stand-in never grants points, so there is nothing to notify.
package net.slidingmenu.tools.os;

public class PointsManager {

    public static void setEnableEarnPointsNotification(boolean enable) {
    }

    public static void setEnableEarnPointsToastTips(boolean enable) {
    }
}
