/*
 * Wraps the ShareSDK library for sharing and for third-party login. showShareVideo and the short
 * showShare overload fill in a link and a comment, then hand off to the full showShare, which
 * builds the share dialog and sends each result to postShareHandler. A completed share also calls
 * postShare, a GET that reports the share to the app's server and sends the server's verdict to
 * the same handler. thirdLogin instead authorizes one platform directly and posts a
 * ThirdLoginEvent on the default EventBus. The static appContext, set by showShare, is shared by
 * the callbacks, postShare and the handler.
 */
package com.welvivio.app.utils;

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
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatFavoriteNotSupportedException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.R;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppContext;
import com.norvatix.event.ThirdLoginEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class ShareUtils {


	private final static String TAG = "ShareUtils";

    /**
     * Platform names as the SDK defines them; any of these is a valid type for thirdLogin, which
     * looks the platform up by name.
     */
    public final static String SINAWEIBO = SinaWeibo.NAME;

    public final static String QZONE = QZone.NAME;

    public final static String RENREN = Renren.NAME;

    public final static String WECHAT = Wechat.NAME;

    public final static String WECHATMOMENTS = WechatMoments.NAME;

    public final static String QQ_2 = QQ.NAME;

    /**
     * Captured by showShare and read later by postShare, for login id and token, and by the
     * handler, for toasts; it stays null until showShare has run once.
     */
    private static AppContext appContext = null;

    /**
     * Builds the link by appending videoCheckId to a fixed video path, so id 42 gives
     * ".../share/video/42"; the comment text is fixed.
     */
    public static void showShareVideo(Context context, boolean silent, String path, int videoCheckId,String title) {
        showShare(context, silent, path,title,"http://tv.videoshare.example/share/video/" + videoCheckId,"玖果视频超好用的，还能抽奖哦！！");
    }

    /**
     * Same as showShareVideo but links to the site root rather than to one video.
     */
    public static void showShare(Context context, boolean silent, String path, String title) {
        showShare(context, silent, path,title,"http://www.videoshare.example/","玖果视频超好用的，还能抽奖哦！！");
    }

    /**
     * path is a local image file attached to the post; url is used as the title link, the content
     * link and the site link, and comment as both text and comment.
     */
    public static void showShare(final Context context, final boolean silent, final String path, final String title, final String url, final String comment) {
        // Must happen before the dialog opens, since the result callbacks, the customize callback
        // and postShare all read this static field.
        appContext = (AppContext)context.getApplicationContext();
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        // Results are not shown here; each outcome is turned into a message code for
        // postShareHandler.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, final Throwable t) {
                Log.i(TAG, "share on " + platform.getName() + " error, message: " + t.getMessage());
                String msg = null;
                // Only the three WeChat client exceptions get a specific text; any other error
                // leaves msg null, and the handler falls back to its generic failure toast.
                if (t instanceof WechatClientNotExistException
                        || t instanceof WechatTimelineNotSupportedException
                        || t instanceof WechatFavoriteNotSupportedException) {
                    msg = context.getString(R.string.wechat_client_inavailable);
                }
                android.os.Message message = postShareHandler.obtainMessage(-2,msg);
                postShareHandler.sendMessage(message);
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Log.i(TAG, "share on " + platform.getName() + " complete");
                // Reports the share asynchronously; its outcome arrives later as code 1 or -1,
                // separate from the code 2 sent next.
                postShare(appContext);
                postShareHandler.sendEmptyMessage(2);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // A cancelled share posts no message, so no toast appears.
                Log.i(TAG, "share on " + platform.getName() + " cancel");
            }
        });
        // Runs per platform just before sending and overrides the generic parameters set below.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if(Renren.NAME.equals(platform.getName())) {
                    paramsToShare.setTitle(appContext.getString(R.string.renren_share_title));
                }
                if(SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(comment + url);
                }
            }
        });


        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(comment);
        oks.setImagePath(path);
        oks.setUrl(url);        //微信分享需要url
        oks.setComment(comment);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.setSilent(silent);

        // 启动分享GUI
        oks.show(context);
    }

    /**
     * 第三方登录，直接获取授权数据
     * @param context
     * @param type
     * @param fromTag
     */
    public static void thirdLogin(final Context context, String type, final String fromTag) {
        ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
        // type must be a platform name such as one of the constants above; the account is
        // authorized directly rather than through the share dialog.
        Platform plat = ShareSDK.getPlatform(context, type);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, final Throwable t) {
                Log.i(TAG, "thirdLogin on " + platform.getName() + " error, message: " + t.getMessage());
                // Each outcome builds a new event with the platform name, a state code and fromTag
                // passed back unchanged; the states are 0 success, -1 cancelled and -2 error.
                ThirdLoginEvent event = new ThirdLoginEvent();
                if (t instanceof WechatClientNotExistException
                        || t instanceof WechatTimelineNotSupportedException
                        || t instanceof WechatFavoriteNotSupportedException) {
                    event.setErrorMsg(context.getString(R.string.wechat_client_inavailable));
                } else {
                    event.setErrorMsg("登录失败，内部错误！");
                }
                event.setType(platform.getName());
                event.setState(-2);
                event.setFromTag(fromTag);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Log.i(TAG, "thirdLogin on " + platform.getName() + " complete");
                ThirdLoginEvent event = new ThirdLoginEvent();
                event.setType(platform.getName());
                event.setState(0);
                // On success the user name, user id (sent as openId) and token are read from the
                // platform's stored authorization data.
                PlatformDb db = platform.getDb();
                event.setUserName(db.getUserName());
                event.setOpenId(db.getUserId());
                event.setToken(db.getToken());
                event.setFromTag(fromTag);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Log.i(TAG, "thirdLogin on " + platform.getName() + " cancel");
                ThirdLoginEvent event = new ThirdLoginEvent();
                event.setType(platform.getName());
                event.setState(-1);
                event.setErrorMsg("登录失败，用户取消！");
                event.setFromTag(fromTag);
                EventBus.getDefault().post(event);
            }
        });

        // The listener must be set before this call, because it is the only path by which the
        // result comes back.
        plat.authorize();
    }

    /**
     * 更新分享统计
     * @param context
     */
    private static void postShare(final Context context) {


        // Identifies the user by the login id and token of the static appContext, not by the
        // context argument.
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("user_id",appContext.getLoginId());
        params.put("user_token",appContext.getLoginToken());


        AppClient.get("https://api.videoshare.example/api/action=postshare", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Records one analytics event for each successful response.
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:postshare");
                boolean isSucess = false;
                String result = new String(bytes);
                JSONObject jsUser = JSON.parseObject(result);
                // The server reports success with "vaild" equal to 0; fastjson's getIntValue
                // returns 0 for a missing key, so a body without that key also counts as success.
                int type = jsUser.getIntValue("vaild");
                if (type == 0) {
                    isSucess = true;
                }

                // Codes 1 and -1 only write a log line.
                if(isSucess) {
                    postShareHandler.sendEmptyMessage(1);
                } else {
                    postShareHandler.sendEmptyMessage(-1);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });

    }

    /**
     * Codes: 1 and -1 for the stats result, 2 for a completed share, and -2 for a failed share,
     * with optional text in obj. Created with the no-argument constructor during class
     * initialization, so it binds to the Looper of the thread that first loads the class.
     */
    private static Handler postShareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.e(TAG,"分享统计成功");
                    break;
                case -1:
                    Log.e(TAG,"分享统计失败");
                    break;
                case 2:
                    if(appContext != null) {
                        appContext.toast("分享成功", Toast.LENGTH_SHORT);
                    }
                    break;
                case -2:
                    if(appContext != null) {
                        // obj is null when the error was not a WeChat client problem, which gives
                        // the generic failure text.
                        if (msg != null && msg.obj != null) {
                            String errorMsg = (String) msg.obj;
                            appContext.toast(errorMsg, Toast.LENGTH_SHORT);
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
