/*
 * Shows five round share icons that slide down from their layout positions with staggered distance
 * and duration. A tap anywhere on the root view closes the screen. The skin and colour hooks do
 * nothing here.
 */
package com.norvatix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.norvatix.app.R;
import com.norvatix.widget.CircleImageView;

public class ShareVertical extends BaseFragmentActivity {

    /**
     * Per-index duration step in milliseconds: icon i animates for i * 100 ms.
     */
    public static final int DUATION = 100;
    private static final String TAG = "Share";
    private CircleImageView mWeixinCircleImageView;
    private CircleImageView mFriendCircleImageView;
    private CircleImageView mWeiboCircleImageView;
    private CircleImageView mRenrenCircleImageView;
    private CircleImageView mQzoneCircleImageView;
    private CircleImageView[] circleImageViews;
    private TranslateAnimation[] animations;
    private int mScreenWidth;
    public final static int LANDSCAPE = 1;
    public final static int PORTRAIT = 0;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.page_share_vertical, null);
        setContentView(rootView);
        // Screen width in pixels sets the unit of the vertical slide distances.
        mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
        initView();
    }

    /**
     * 初始化布局 View
     */
    @Override
    public void initView() {
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareVertical.this.finish();
            }
        });
        mWeixinCircleImageView = (CircleImageView) findViewById(R.id.share_vertical_weixin);
        mQzoneCircleImageView = (CircleImageView) findViewById(R.id.share_vertical_qzone);
        mFriendCircleImageView = (CircleImageView) findViewById(R.id.share_vertical_pengyouquan);
        mWeiboCircleImageView = (CircleImageView) findViewById(R.id.share_vertical_weibo);
        mRenrenCircleImageView = (CircleImageView) findViewById(R.id.share_vertical_renren);

        // Array position is the index i below, which sets each icon's distance and duration:
        // weixin 0, friend 1, weibo 2, renren 3, qzone 4.
        circleImageViews = new CircleImageView[]{mWeixinCircleImageView,
                mFriendCircleImageView, mWeiboCircleImageView,
                mRenrenCircleImageView,mQzoneCircleImageView};
        /**
         * weixin friend sina renren qzone
         * */
        animations = new TranslateAnimation[5];


        for (int i = 0; i < 5; i++) {
            // Moves from (0,0) to (0, (width/13)*i), with integer division done first. For a 1080
            // px wide screen, 1080/13 = 83, so icon 3 moves 249 px down over 300 ms. Icon 0 does
            // not move and has zero duration.
            animations[i] = new TranslateAnimation(Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, (mScreenWidth / 13) * i);
            // Keeps the icon drawn at its end offset after the animation finishes. A view
            // animation does not change the view's layout position.
            animations[i].setFillAfter(true);
            animations[i].setDuration(i * DUATION);
        }
        for (int i = 0; i < 5; i++) {
            circleImageViews[i].startAnimation(animations[i]);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void changeSkin() {
    }

    @Override
    protected void changeColor() {
    }
}
