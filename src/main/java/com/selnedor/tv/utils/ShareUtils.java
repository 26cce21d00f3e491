/*
 * Wraps ShareSDK to share links through its one-key share panel and to authorize QQ, WeChat and
 * Weibo logins. Share results arrive on SDK callbacks and are forwarded as messages to a static
 * Handler. The handler shows toasts through the AppContext saved by the latest showShare call.
 * Login results are posted on the default EventBus as a ThirdPartOAuthEvent with code 0, -1 or -2.
 * Both the share path and the login path initialize ShareSDK before using it.
 */
package com.selnedor.tv.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatFavoriteNotSupportedException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.selnedor.tv.core.AppContext;
import com.selnedor.tv.event.ThirdPartOAuthEvent;
import com.welvivio.app.utils.StringUtils;
import com.norvatix.app.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 分享与第三方登录工具类：分享到QQ,微信,微博，以及QQ,微信,微博登录
 */
public class ShareUtils {

    private static final String TAG = ShareUtils.class.getSimpleName();
    
    /**
     * Public copies of the SDK's platform names.
     */
    public static final String SINAWEIBO = SinaWeibo.NAME;
    
    public static final String WECHAT = Wechat.NAME;
    
    public static final String WECHATMOMENTS = WechatMoments.NAME;
    
    /**
     * Set on every showShare call and read by postShareHandler. While it is still null, the
     * handler skips its toasts.
     */
    private static AppContext appContext = null;
    
    /**
     * 视频分享
     *
     * @param isSilent 是否静默分享
     */
    public static void showShareVideo(Context context, boolean isSilent, String shareImageUrl, int videoId, String content) {
        // Builds the share link from the video id, so id 42 gives a share/video/42 address, and
        // uses a fixed slogan as the description.
        showShare(context, isSilent, shareImageUrl, content, "http://tv.share-site.example/share/video/" + videoId, "猴赛雷TV，游戏界的今日头条！");
    }

    /**
     * 基本分享，使用默认地址
     */
    public static void showShare(Context context, boolean isSilent, String shareImageUrl, String content) {
        // Same as the video variant, except that it links to the home address.
        showShare(context, isSilent, shareImageUrl, content, "http://home-site.example/", "猴赛雷TV，游戏界的今日头条！");
    }
    
    /**
     * 具体分享的内部逻辑：初始化
     *
     * @param description 分享的内容
     */
    public static void showShare(Context context, boolean isSilent, String shareImageUrl, String content, String url, String description) {
        // Kept in a static field so that the static handler can toast after the share finishes.
        // The application context lives as long as the app, unlike an activity.
        appContext = ((AppContext) context.getApplicationContext());
        //使用前需先初始化ShareSDK
        ShareSDK.initSDK(context);
        // A new panel is created on each call. The callback below reports on whichever platform
        // the user picks.
        final OnekeyShare oks = new OnekeyShare();
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i(TAG, "share on " + platform.getName() + " error, message: " + throwable.getMessage());
                String msg = null;
                // Only these three WeChat exceptions get the localized client-unavailable text.
                // Any other error sends a null object, and the handler then falls back to its
                // generic failure toast.
                if (throwable instanceof WechatClientNotExistException || throwable instanceof WechatTimelineNotSupportedException || throwable instanceof WechatFavoriteNotSupportedException) {
                    msg = context.getString(R.string.wechat_client_inavailable);
                }
                // The callbacks do not toast here. They pass a what code to the handler, and -2
                // means failure there.
                Message m = postShareHandler.obtainMessage(-2, msg);
                postShareHandler.sendMessage(m);
            }
            
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i(TAG, "share on " + platform.getName() + " complete");
                // What code 2 makes the handler show the success toast.
                postShareHandler.sendEmptyMessage(2);
            }
            
            @Override
            public void onCancel(Platform platform, int i) {
                // A cancelled share sends no message, so no toast appears.
                Log.i(TAG, "share on " + platform.getName() + " cancel");
                
            }
        });
        // content becomes the title. description becomes both the text and the comment. url fills
        // the title link, the link and the site link.
        oks.setTitle(content);
        oks.setTitleUrl(url);
        oks.setText(description);
        oks.setImagePath(shareImageUrl);
        oks.setUrl(url);
        oks.setComment(description);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.setSilent(isSilent);
        oks.show(context);
    }
    
    /**
     * QQ快速登录
     */
    public static void fastLoginQQ(Context mContext) {
        // Each fast-login method only chooses the platform name and passes it to thirdPartLogin.
        thirdPartLogin(mContext, QQ.NAME);
    }

    /**
     * 微信快速登录
     */
    public static void fastLoginWechat(Context mContext) {
        thirdPartLogin(mContext, Wechat.NAME);
    }
    
    /**
     * 微博快速登录
     */
    public static void fastLoginWeibo(Context mContext) {
        thirdPartLogin(mContext, SinaWeibo.NAME);
    }
    
    /**
     * 第三方登录的内部逻辑：初始化
     *
     * @param platform 登录平台：QQ，微信和微博
     */
    private static void thirdPartLogin(final Context context, String platform) {
        //使用前需先初始化ShareSDK
        ShareSDK.initSDK(context);
        // Looks up the platform by name. The listener must be set before authorize so that its
        // callbacks reach the EventBus.
        Platform plat = ShareSDK.getPlatform(context, platform);
        plat.setPlatformActionListener(new PlatformActionListener() {
            
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i(TAG, "thirdLogin on " + platform.getName() + " error, message: " + throwable.getMessage());
                // Code -2 reports an error. The exception itself is only logged.
                EventBus.getDefault().post(new ThirdPartOAuthEvent(-2));
            }
            
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i(TAG, "thirdLogin on " + platform.getName() + " complete");
                
                // After authorization, the platform's local store holds the user id, token,
                // nickname, avatar and gender read below.
                PlatformDb db = platform.getDb();
                String uid = db.getUserId();
                String token = db.getToken();
                String nick = db.getUserName();
                String logo = db.getUserIcon();
                String gender = db.getUserGender();
                // Gender "m" maps to 0 and "f" maps to 1. An empty gender or any other value maps
                // to -1.
                int sex = -1;
                if (StringUtils.isNotEmpty(gender)) {
                    if (gender.equals("m")) {
                        sex = 0;
                    } else if (gender.equals("f")) {
                        sex = 1;
                    } else {
                        sex = -1;
                    }
                }
                
                // 将第三方授权获取的信息传递出去
                ThirdPartOAuthEvent event = new ThirdPartOAuthEvent(0, uid, token, nick, logo, sex,
                        platform.getName());
                // Code 0 carries the user details and the platform name to subscribers of the
                // default bus.
                EventBus.getDefault().post(event);
            }
            
            @Override
            public void onCancel(Platform platform, int i) {
                Log.i(TAG, "thirdLogin on " + platform.getName() + " cancel");
                EventBus.getDefault().post(new ThirdPartOAuthEvent(-1));// 用户取消授权
            }
        });
        // Starts authorization. Results arrive later through the listener set above.
        plat.authorize();
    }

    /**
     * 分享的回调方法
     */
    private static Handler postShareHandler = new Handler() {
        // Cases 2 and -2 come from the share callback and toast only when appContext has been set.
        // Cases -1 and 1 only log, and any other code is ignored. The no-argument Handler
        // constructor binds this handler to the looper of the thread that first initializes
        // ShareUtils.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:// 统计异常
                    Log.e(TAG, "分享统计失败");
                    break;
                case 1:
                    Log.e(TAG, "分享统计成功");
                    break;
                case 2:
                    if (appContext != null) {
                        appContext.toast("分享成功", Toast.LENGTH_SHORT);
                    }
                    break;
                case -2:
                    if (appContext != null) {
                        // A non-null obj carries the WeChat client text set in onError.
                        if (msg.obj != null) {
                            appContext.toast((String) msg.obj, Toast.LENGTH_SHORT);
                        } else {
                            appContext.toast("分享失败", Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
