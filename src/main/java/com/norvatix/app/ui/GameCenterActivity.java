/*
 * Shows a game center page with a back button and a download button that hands a fixed web address
 * to the system through a VIEW intent.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivio.app.utils.ImageUtils;
import com.norvatix.app.R;

public class GameCenterActivity extends BaseFragmentActivity {
    private ImageButton backButton;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_gamecenter);
        // initView runs first because changeColor styles title, which initHeadView assigns.
        initView();
        changeSkin();
        changeColor();
    }

    @Override
    protected void changeSkin() {
        View view=findViewById(R.id.blog_header_skin_bg);
        ImageUtils.setCustomBackground(view, "bg_header", appContext);
        // Looks up the same view that initHeadView stores in backButton and applies the back icon
        // skin to it.
        ImageView imageView = (ImageView)findViewById(R.id.blog_back);
        ImageUtils.setCustomImageView(imageView, "icon_menu_back", appContext);
    }

    @Override
    protected void changeColor() {
        ImageUtils.setSkinColor(title, "color_head_title");
    }

    @Override
    protected void initView() {
        initHeadView();
        ImageView downloadBt=(ImageView)findViewById(R.id.game_head_title_download);
        downloadBt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The address is opened with ACTION_VIEW, so the system chooses which app handles
                // it.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://downloads.example/apk/taijixiongmao.apk"));
                startActivity(intent);
            }
        });
    }

    private void initHeadView() {
        backButton=(ImageButton)findViewById(R.id.blog_back);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Back goes through onBackPressed, so the activity's normal back handling applies.
                onBackPressed();
            }
        });
        title=(TextView)findViewById(R.id.blog_title);
        title.setText("游戏中心");
    }
}
