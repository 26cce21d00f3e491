// Stand-in for Youmi's interstitial (spot) ads: no ad service here, so no ad shows and showing answers failed.
package ff.gg.hh.st;

import android.content.Context;

public class SpotManager {

    public static final int ANIM_ADVANCE = 2;

    private static final SpotManager instance = new SpotManager();

    public static SpotManager getInstance(Context context) {
        return instance;
    }

    public void loadSpotAds() {
    }

    public void setAnimationType(int type) {
    }

    public void setSpotOrientation(int orientation) {
    }

    public void showSpotAds(Context context, SpotDialogListener listener) {
        if (listener != null) {
            listener.onShowFailed();
        }
    }

    /** No ad is ever open, so there is none to close and the back press goes on. */
    public boolean disMiss() {
        return false;
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
