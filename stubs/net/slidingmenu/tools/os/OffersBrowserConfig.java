// Stand-in for Youmi's offers wall look: the wall never shows, so the settings stay unused.
package net.slidingmenu.tools.os;

public class OffersBrowserConfig {

    public static void setBrowserTitleText(String text) {
    }

    public static void setPointsLayoutVisibility(boolean visible) {
    }

    public static void setBrowserTitleBackgroundColor(int color) {
    }
}
