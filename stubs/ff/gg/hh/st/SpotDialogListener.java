// Stand-in for Youmi's interstitial ad listener.
package ff.gg.hh.st;

public interface SpotDialogListener {
    void onShowSuccess();

    void onShowFailed();

    void onSpotClosed();

    void onSpotClick(boolean isWebPath);
}
