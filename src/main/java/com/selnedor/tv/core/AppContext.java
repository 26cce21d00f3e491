/*
 * Application subclass that builds process-wide state at launch and keeps it in step with network
 * and login events. onCreate runs a fixed order: register on the default EventBus, create the
 * handler, open the database, create folders, read the network type, start third-party SDKs,
 * restore the selected game type from the database, fetch the logged-in user, then start
 * DownloadService. Network changes update networkType and isNetworkLimited and may post
 * StopPlayAndDownloadEvent, while login, refresh and logout events reload or clear the user held
 * in memory and persisted through AppConfig.
 */
package com.selnedor.tv.core;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.db.DBManager;
import com.selnedor.tv.event.NetworkChangeEvent;
import com.selnedor.tv.event.StopPlayAndDownloadEvent;
import com.selnedor.tv.event.UserLoginEvent;
import com.selnedor.tv.event.UserLogoutEvent;
import com.selnedor.tv.event.UserRefreshEvent;
import com.selnedor.tv.event.UserRefreshFinishEvent;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.GameTypeModel;
import com.selnedor.tv.model.UserModel;
import com.selnedor.tv.service.DownloadService;
import com.selnedor.tv.utils.NetworkUtils;
import com.welvivio.app.utils.StringUtils;
import com.selnedor.tv.utils.ToastHelper;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppContext extends Application {
    /**
     * Only message type GhostHandler reacts to; it is sent when the network drops to type 1.
     */
    private static final int MSG_NETWORK_DISCONNECTED = 0x01;
    private static final String TAG = AppContext.class.getSimpleName();
    private DBManager dbManager;
    private List<GameTypeModel> gameTypes;
    private GameTypeModel curGameType;
    private UserModel user;
    private int userId;
    private String userToken;
    private GhostHandler mHandler;
    // network type: 1 = none, 2 = wifi, 3 = mobile
    private int networkType = 1;
    /**
     * Set true when there is no network or when on mobile with mobile data disabled in AppConfig,
     * false on wifi or on mobile with mobile data enabled.
     */
    private boolean isNetworkLimited = true;
    private FeedbackAgent agent;
    /**
     * These three flags stop each SDK from being initialized twice if initThirdPart runs again.
     */
    private boolean isPushInit;
    private boolean isUmengInit;
    private boolean isTestinInit;
    /**
     * A single Toast is reused so a new message replaces the one on screen instead of queuing
     * behind it.
     */
    private Toast toast = null;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public int getNetworkType() {
        return networkType;
    }

    public boolean isNetworkLimited() {
        return isNetworkLimited;
    }

    public GameTypeModel getCurGameType() {
        return curGameType;
    }

    /**
     * Also persists the id so the choice survives restart; the argument must be non-null because
     * its id is read immediately.
     */
    public void setCurGameType(GameTypeModel curGameType) {
        this.curGameType = curGameType;
        AppConfig.setGameTypeId(this, curGameType.getId());
    }

    public List<GameTypeModel> getGameTypes() {
        return gameTypes;
    }

    public void setGameTypes(List<GameTypeModel> gameTypes) {
        this.gameTypes = gameTypes;
    }

    public UserModel getLoggedInUser() {
        return user;
    }

    /**
     * Does nothing for a null or empty URL, leaving the view as it was without setting the
     * placeholder; otherwise Picasso shows resId until the converted URL loads.
     */
    @SuppressWarnings("deprecation")
    public void setImageView(AppContext appContext, int resId, String imageUrl, ImageView imageView) {
        if (imageUrl != null && !imageUrl.equals("")) {
            Picasso.with(this)
                    .load(
                    StringUtils.toBrowserCode(
                            imageUrl)
            )
                    .placeholder(resId)
                    .into(imageView);
        }
    }


    public void setUser(UserModel user) {
        this.user = user;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first so the onEvent handlers below receive events from the start.
        EventBus.getDefault().register(this);
        // The handler binds to the looper of the thread running onCreate, which is the main
        // thread, so handleMessage can show toasts.
        mHandler = new GhostHandler(this);
        // The database must exist before initGameType, which queries it.
        initDatabase();
        initFolder();
        initNetwork();
        initThirdPart();
        initGameType();
        initUser();
        // Started last, after the network state and user have been initialized.
        Intent intent = new Intent(this, DownloadService.class);
        startService(intent);
    }

    public DBManager getDbManager() {
        return dbManager;
    }

    /**
     * time is passed straight through as the Toast duration, so callers should use
     * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public void toast(String msg, int time) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, time);
        } else {
            toast.setText(msg);
            toast.setDuration(time);
        }

        toast.show();
    }

    public PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Never returns null: if the lookup fails, an empty PackageInfo with default field values
        // is returned.
        if (info == null) info = new PackageInfo();
        return info;
    }

    /**
     * Reacts only when the type actually changes, so repeated broadcasts for the same type do
     * nothing.
     */
    public void onEvent(NetworkChangeEvent event) {
        int networkType = NetworkUtils.getNetWorkType(this);
        if (networkType != this.networkType) {
            this.networkType = networkType;
            switch (networkType) {
                // No network: always show the disconnected toast, and post a stop event only if
                // the previous state was unlimited, so a drop from mobile with data disabled posts
                // nothing more.
                case 1:
                    mHandler.sendEmptyMessage(MSG_NETWORK_DISCONNECTED);
                    if (!isNetworkLimited) {
                        isNetworkLimited = true;
                        EventBus.getDefault().post(new StopPlayAndDownloadEvent());
                    }
                    break;
                case 2:
                    isNetworkLimited = false;
                    break;
                // Example: moving from wifi (limited false) to mobile with mobile data disabled
                // posts StopPlayAndDownloadEvent and sets limited true; with mobile data enabled
                // nothing is posted and limited stays false.
                case 3:
                    boolean isMobileDataEnabled = AppConfig.getMobileDataEnabled(this);
                    if (!isNetworkLimited) {
                        if (!isMobileDataEnabled) {
                            EventBus.getDefault().post(new StopPlayAndDownloadEvent());
                        }
                    }
                    isNetworkLimited = !isMobileDataEnabled;
                    break;
            }
        }
    }

    public void onEvent(UserLoginEvent event) {
        initUser();
    }

    public void onEvent(UserLogoutEvent event) {
        clearUser();
    }

    /**
     * Refresh re-fetches the user exactly like login does.
     */
    public void onEvent(UserRefreshEvent event) {
        initUser();
    }

    private void initDatabase() {
        dbManager = new DBManager(this);
    }

    /**
     * mkdirs creates missing parent directories too; its result is not checked, so later code
     * cannot assume the folders exist.
     */
    private void initFolder() {
        String[] folderPathList = new String[]{AppConfig.getDownloadFolder(this), AppConfig.getCacheFolder(this)};
        for (String folderPath : folderPathList) {
            File file = new File(folderPath);
            if (!file.exists()) file.mkdirs();
        }
    }

    private void initNetwork() {
        // Same mapping as the network change handler, but no stop event is posted because nothing
        // is playing yet; isNetworkLimited stays true for type 1.
        networkType = NetworkUtils.getNetWorkType(this);
        switch (networkType) {
            case 1:
                ToastHelper.toast(this, R.string.no_network, Toast.LENGTH_SHORT);
                break;
            case 2:
                isNetworkLimited = false;
                break;
            case 3:
                isNetworkLimited = !AppConfig.getMobileDataEnabled(this);
                break;
        }
    }

    private void initThirdPart() {
        if (!isTestinInit) {
            TestinAgent.init(this);
            isTestinInit = true;
        }
        boolean isPushEnabled = AppConfig.getPushEnabled(this);
        // Push is started only when enabled in AppConfig; if disabled at launch, enabling it later
        // has no effect until the process restarts.
        if (!isPushInit && isPushEnabled) {
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
            String pushId = JPushInterface.getRegistrationID(this);
            // The registration id may still be empty right after init, in which case any
            // previously saved id is kept.
            if (StringUtils.isNotEmpty(pushId)) {
                AppConfig.setPushId(this, pushId);
            }
            isPushInit = true;
        }
        // Umeng setup turns off automatic activity duration tracking, syncs feedback, and starts
        // and enables the Umeng push agent.
        if (!isUmengInit) {
            MobclickAgent.openActivityDurationTrack(false);
            agent = new FeedbackAgent(this);
            agent.sync();
            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.onAppStart();
            mPushAgent.enable();
            isUmengInit = true;
        }

    }

    /**
     * Picks the game type whose id matches the stored id; if the list is empty or null, or nothing
     * matches, curGameType stays null.
     */
    private void initGameType() {
        gameTypes = dbManager.queryAllGameTypes();
        int curGameTypeId = AppConfig.getGameTypeId(this);
        if (gameTypes != null && gameTypes.size() > 0) {
            for (GameTypeModel gameType : gameTypes) {
                if (gameType.getId() == curGameTypeId) {
                    curGameType = gameType;
                    break;
                }
            }
        }
    }

    /**
     * Reads the session from AppConfig rather than from the userId and userToken fields, then
     * fetches the user profile asynchronously.
     */
    private void initUser() {
        final int userId = AppConfig.getUserId(this);
        String userToken = AppConfig.getUserToken(this);

        // Skipped entirely when the stored id is -1, so user stays at whatever it was.
        if (AppConfig.isLogin(this)) {

            Map<String, Object> params = new HashMap<>();
            params.put("uid", userId);
            params.put("token", userToken);
            HttpHelper.getAsync(this, "/user/info", "https://videoapi.example/api/user/info", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                    // Only a succeeded response replaces user and posts UserRefreshFinishEvent; an
                    // unsucceeded response changes nothing and posts nothing.
                    if (response.isSucceed()) {
                        user = JSONObject.parseObject(response.getContent(), UserModel.class);
                        EventBus.getDefault().post(new UserRefreshFinishEvent());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastHelper.toast(AppContext.this, R.string.http_request_error, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Clears the in-memory user and the stored session, then posts UserRefreshFinishEvent so
     * listeners see the logged-out state.
     */
    private void clearUser() {
        user = null;
        AppConfig.setUserId(this, -1);
        // Passing null removes the token key, so getUserToken returns "" afterwards.
        AppConfig.setUserToken(this, null);
        EventBus.getDefault().post(new UserRefreshFinishEvent());
    }

    /**
     * Holds its owner through a WeakReference and ignores messages once that reference has been
     * cleared.
     */
    private class GhostHandler extends Handler {
        private WeakReference<AppContext> mOuter;

        public GhostHandler(AppContext context) {
            mOuter = new WeakReference<AppContext>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            AppContext context = mOuter.get();
            if (context != null) {
                switch (msg.what) {
                    case MSG_NETWORK_DISCONNECTED:
                        ToastHelper.toast(AppContext.this, R.string.network_disconnected, Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
