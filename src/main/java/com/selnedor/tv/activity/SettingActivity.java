/*
 * Builds the settings screen. initView looks up each row and attaches its click or switch handler.
 * initData then fills the switches, the version label, the cache size and the logout button's
 * visibility from AppConfig and the app context. Switch toggles write straight back to AppConfig,
 * and the cache row empties the cache directory and measures it again. Two rows open the feedback
 * screen with the stored user id attached, and logout is announced over the default EventBus
 * before the screen closes.
 */
package com.selnedor.tv.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.core.AppContext;
import com.selnedor.tv.event.UserLogoutEvent;
import com.welvivio.app.utils.FileUtils;
import com.norvatix.app.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity {
    private View layoutBack;
    private View layoutUser;
    private SwitchButton btnPush;
    private SwitchButton btnMobileData;
    private SwitchButton btnAutoPlay;
    private View layoutCache;
    private TextView tvCache;
    private View layoutUpdate;
    private View layoutAbout;
    private TextView tvVersion;
    private View mFeedbackView;
    private Button btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_setting);
        // Assigned before initView and initData, because initData reads the package info and cache
        // directory from it and the click handlers use it when tapped.
        appContext = (AppContext) getApplicationContext();
        initView();
        initData();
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
        mFeedbackView = findViewById(R.id.layoutFeedback);
        mFeedbackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The feedback agent is built on the first click of either feedback row and then
                // reused by both.
                if(agent == null){
                    agent = new FeedbackAgent(SettingActivity.this);
                }
                appContext.getLoggedInUser();
                // Existing user info and its contact map are kept when present, so only the
                // loginId entry is replaced and any other contact entries survive.
                UserInfo info = agent.getUserInfo();
                if (info == null){
                    info = new UserInfo();
                }
                Map<String,String> contact = info.getContact();
                if (contact == null){
                    contact = new HashMap<String, String>();
                }
                // The empty-string prefix turns whatever getLoggedInUser returns into text, so a null
                // becomes the string "null".
                contact.put("loginId", "" + AppConfig.getUserId(SettingActivity.this));
                info.setContact(contact);
                // The updated info is set on the agent before the feedback screen starts, so that
                // screen receives the loginId.
                agent.setUserInfo(info);
                agent.startFeedbackActivity();
            }
        });
        layoutBack = findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.finish();
            }
        });
        layoutUser = findViewById(R.id.layoutUser);
        layoutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        btnPush = (SwitchButton) findViewById(R.id.btnPush);
        btnPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written to AppConfig at once, with no separate save step.
                // initData reads these same values back the next time the screen is built.
                AppConfig.setPushEnabled(SettingActivity.this, isChecked);
            }
        });
        btnMobileData = (SwitchButton) findViewById(R.id.btnMobileData);
        btnMobileData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.setMobileDataEnabled(SettingActivity.this, isChecked);
            }
        });
        btnAutoPlay = (SwitchButton) findViewById(R.id.btnAutoPlay);
        btnAutoPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.setAutoPlayEnabled(SettingActivity.this, isChecked);
            }
        });
        layoutCache = findViewById(R.id.layoutCache);
        layoutCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cache directory is deleted and then the same directory is measured again
                // rather than assumed empty, so the label shows whatever remains after deletion.
                FileUtils.delFolder(appContext.getCacheDir().getAbsolutePath());
                tvCache.setText(FileUtils.formatSize(FileUtils.getDirSize(appContext.getCacheDir())));
            }
        });
        // tvCache is looked up after the cache listener is created. The listener reads the field
        // only when clicked, which is after initView has returned.
        tvCache = (TextView) findViewById(R.id.tvCache);
        layoutUpdate = findViewById(R.id.layoutUpdate);
        layoutUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The about row gets the same feedback handler as the feedback row. mFeedbackView is
        // reassigned here, so afterwards it refers to the about row.
        mFeedbackView = findViewById(R.id.layoutAbout);
        mFeedbackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(agent == null){
                    agent = new FeedbackAgent(SettingActivity.this);
                }
                appContext.getLoggedInUser();
                UserInfo info = agent.getUserInfo();
                if (info == null){
                    info = new UserInfo();
                }
                Map<String,String> contact = info.getContact();
                if (contact == null){
                    contact = new HashMap<String, String>();
                }
                contact.put("loginId", "" + AppConfig.getUserId(SettingActivity.this));
                info.setContact(contact);
                agent.setUserInfo(info);
                agent.startFeedbackActivity();
            }
        });
        btnLogout = (Button) findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen clears no login state itself: it only posts UserLogoutEvent for
                // subscribers and then closes.
                EventBus.getDefault().post(new UserLogoutEvent());
                SettingActivity.this.finish();
            }
        });
        tvVersion = (TextView) findViewById(R.id.tvVersion);
    }

    @Override
    protected void handleIntent() {

    }

    @Override
    protected void initData() {
        // When no user is logged in, the logout button uses GONE rather than INVISIBLE, so it
        // takes up no space in the layout.
        if(AppConfig.isLogin(this)){
            btnLogout.setVisibility(View.VISIBLE);
        }else{
            btnLogout.setVisibility(View.GONE);
        }

        boolean isPushEnabled = AppConfig.getPushEnabled(this);
        btnPush.setChecked(isPushEnabled);
        boolean isMobileDataEnabled = AppConfig.getMobileDataEnabled(this);
        btnMobileData.setChecked(isMobileDataEnabled);
        boolean isAutoPlay = AppConfig.getAutoPlayEnabled(this);
        btnAutoPlay.setChecked(isAutoPlay);
        String appName = getResources().getString(R.string.app_name);
        // For example, a versionName of 2.1 produces the app name followed by a space and V2.1.
        String version = "V" + appContext.getPackageInfo().versionName;
        tvVersion.setText(appName + " " + version);
        // Only getCacheDir is measured, here and after the cache row clears it.
        long cacheSize = FileUtils.getDirSize(appContext.getCacheDir());
        String cacheSizeStr = FileUtils.formatSize(cacheSize);
        tvCache.setText(cacheSizeStr);
    }

    @Override
    protected void requestData() {

    }

    @Override
    protected void setData() {

    }
}
