// Stand-in for ShareSDK's AuthorizeAdapter, the hook into its web authorization page: the stand-in opens no such page.
package cn.sharesdk.framework.authorize;

import android.app.Activity;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /** No authorization page is ever open, so there is none to hold the parts below. */
    public Activity getActivity() {
        return null;
    }

    public TitleLayout getTitleLayout() {
        return null;
    }

    public String getPlatformName() {
        return null;
    }

    public void hideShareSDKLogo() {
    }
}
