/*
 * Shows an anchor page. onCreate inflates page_anchor and runs only initView, which makes the back
 * control finish the activity and looks up the header views. Just before the background image is
 * first drawn, initView replaces it with a blurred copy of its own rendered content. The lifecycle
 * overrides only forward to BaseActivity, which does the shared analytics, push and activity-stack
 * work. The data hooks have empty bodies, so no intent data or network content reaches the views
 * here.
 */
package com.selnedor.tv.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivio.app.utils.ImageUtils;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norvatix.app.R;

/**
 * 主播页面。
 */
public class AnchorActivity extends BaseActivity {

    /*----控件----*/
    // 返回
    private View layoutBack;

    // 背景图
    private ImageView ivBackground;
    // 主播头像
    private ImageView ivAnchor;
    // 主播名字
    private TextView tvAnchor;
    // 介绍
    private TextView tvDescribe;
    // 订阅按钮
    private Button btnSubscribe;
    // 订阅数量
    private TextView tvSubscribeNum;
    // 视频列表
    private PullToRefreshGridView gvVideo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_anchor);
        // initView is the only BaseActivity hook called here; handleIntent, initData, requestData
        // and setData are not invoked from onCreate.
        initView();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        layoutBack = findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivBackground = (ImageView) findViewById(R.id.ivBackground);
        // A pre-draw listener runs after layout, once the image view has its size and content, so
        // the drawing cache taken below holds what is actually rendered.
        ivBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the blur runs only once. setImageBitmap below causes another
                // draw, which would otherwise call this listener again and blur the already
                // blurred bitmap each time.
                ivBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                // Renders the view's current content into its drawing cache so getDrawingCache
                // returns it as a bitmap to feed into the blur.
                ivBackground.buildDrawingCache();
                // 获取图层内容
                Bitmap bitmap = ivBackground.getDrawingCache();
                // 改变背景
                ivBackground.setImageBitmap(ImageUtils.blur(AnchorActivity.this, ivBackground, bitmap, 15.0F));
                // Returning true lets the current draw pass go ahead.
                return true;
            }
        });

        ivAnchor = (ImageView) findViewById(R.id.ivAnchor);
        tvAnchor = (TextView) findViewById(R.id.tvAnchor);
        tvDescribe = (TextView) findViewById(R.id.tvDescribe);

        btnSubscribe = (Button) findViewById(R.id.btnSubscribe);
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        tvSubscribeNum = (TextView) findViewById(R.id.tvSubscribeNum);
    }

    @Override
    protected void handleIntent() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void requestData() {

    }

    @Override
    protected void setData() {

    }
}
