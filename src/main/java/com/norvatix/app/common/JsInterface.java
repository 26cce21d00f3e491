/*
 * Bridges script in a WebView page to native screens, network calls and app state. Page code calls
 * the @JavascriptInterface methods, which Android runs on a WebView background thread; answers to
 * the page and toasts are posted as Messages to mHandler. The handler answers by loading
 * javascript:Jg.CallbackEvent(uuid, result), tagging each answer with the uuid the page passed in.
 * appContext, webView, fragmentManager and containerViewId must be set before the page calls in,
 * and the object must be built on a thread with a Looper.
 */
package com.norvatix.app.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.utils.ResolutionUtils;
import com.welvivio.app.utils.ShareUtils;
import com.welvivio.app.utils.Sign;
import com.norvatix.app.R;
import com.norvatix.app.bean.BlogUser;
import com.norvatix.app.bean.NewVideoUrl;
import com.norvatix.app.bean.UrlBean;
import com.norvatix.app.bean.User;
import com.norvatix.app.bean.Video;
import com.norvatix.app.core.AppClient;
import com.norvatix.app.core.AppContext;
import com.norvatix.app.core.AppException;
import com.norvatix.app.fragment.WebViewFragment;
import com.norvatix.app.ui.BlogCommentActivity;
import com.norvatix.app.ui.ImageViewerActivity;
import com.norvatix.app.ui.LoginActivity;
import com.norvatix.app.ui.SearchActivity;
import com.norvatix.app.ui.VideoDetailActivity;
import com.norvatix.app.ui.WebViewFragmentActivity;
import com.norvatix.event.JsEvent;
import com.norvatix.event.JsMsgEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

public class JsInterface {

    private static final String TAG = "JsInterface";

    /**
     * Separators encrypt uses to split a query into pairs; each pair is cut at its first '=' only.
     */
    private static final String PARAM_SPLIT = "&";
    private static final String PARAM_EQUAL = "=";

    /**
     * Delay in milliseconds, used only when getUserInfo answers from the cached user; the network
     * path posts at once.
     */
    private static final int DELAY_MILLIS = 50;
    /**
     * Message codes for mHandler. LOGIN, FINISH_POST and GET_USER_INFO end in a callback to the
     * page; ALERT and the video codes return early without calling back into the page.
     */
    private static final int MSG_LOGIN = 0;
    private static final int MSG_GET_USER_INFO = 1;
    private static final int MSG_GET_VIDEO_DETAIL = 2;
    private static final int MSG_GET_NET_VIDEO_SUCCESS = 3;
    private static final int MSG_GET_NET_VIDEO_FAILED = 4;
    private static final int MSG_GET_LIVE_VIDEO_SUCCESS = 5;
    private static final int MSG_GET_LIVE_VIDEO_FAILED = 6;
    private static final int MSG_ALERT = 7;
    private static final int MSG_FINISH_POST = 8;
    private String url;
    /**
     * Passed as the "name" extra when UILogin opens the login screen.
     */
    private String fragmentName;
    /**
     * Handed to the page unchanged by getParams; null until setParams is called.
     */
    private String params;
    /**
     * Fragment container for openWin; -1 makes openWin start a new activity instead. The field
     * starts at 0, not -1, so container mode is used unless setContainerViewId says otherwise.
     */
    private int containerViewId;
    /**
     * Target of every Jg.CallbackEvent call; mHandler dereferences it whenever a message reaches
     * the loadUrl step.
     */
    private WebView webView;
    /**
     * Used by openWin and closeWin to look up fragments, with the window name as the tag.
     */
    private FragmentManager fragmentManager;
    /**
     * Source of login state, cached users and toasts, and the context each activity here is
     * started from with FLAG_ACTIVITY_NEW_TASK.
     */
    private AppContext appContext;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * callbacks and toasts run there rather than on the JavaScript bridge thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages sent with only obj, or empty, have no bundle set; getData then returns an
            // empty one, uuid is null, and toJsString turns it into the text 'null'.
            Bundle b = msg.getData();
            String uuid = b.getString("uuid");
            // Example: uuid "ab-1" with a successful login ends up as
            // javascript:Jg.CallbackEvent('ab-1',0); once the result and closing text are
            // appended.
            String js = "javascript:Jg.CallbackEvent(" + toJsString(uuid) + ",";
            switch (msg.what) {
                case MSG_LOGIN:
                case MSG_FINISH_POST: {
                    // Success is reported as 0 and failure as 1; a missing flag reads as false and
                    // so also as 1.
                    boolean isSuccess = b.getBoolean("isSuccess");
                    js += isSuccess ? 0 : 1;
                    break;
                }
                case MSG_GET_USER_INFO: {
                    // Null both when sendUserInfoFailed sent the message without a user and when
                    // no cached user exists; the page then receives 0 instead of a JSON string.
                    User user = (User) b.getSerializable("user");
                    if (user != null) {
                        JSONObject object = new JSONObject();
                        object.put("user_id", user.getUserId());
                        object.put("user_name", user.getUserName());
                        object.put("user_email", user.getEmail());
                        object.put("user_gender", user.getGender());
                        object.put("user_token", user.getToken());
                        object.put("user_gold", user.getGold());
                        object.put("user_jggold", user.getJggold());
                        object.put("user_vip", user.getVip());
                        object.put("user_checkin", user.getCheckin());
                        object.put("user_lottery", user.getLottery());
                        object.put("user_type", user.getType());
                        object.put("user_subscribe", user.getSubscribe());
                        object.put("user_collect", user.getCollection());
                        object.put("ispush", user.getIspush());
                        object.put("level", user.getLevel());
                        object.put("blogscore", user.getScore());
                        object.put("bloglevel", user.getLevelname());
                        object.put("user_mobile", user.getMobile());
                        object.put("bindmobile", user.isBindMobile());
                        object.put("bindqq", user.isBindQQ());
                        object.put("bindwb", user.isBindWB());
                        object.put("bindwx", user.isBindWX());
                        // Blog account fields are added only when a blog user is held, so the
                        // blog_* keys are optional for the page.
                        BlogUser bUser = appContext.getmBlogUser();
                        if (bUser != null) {
                            object.put("blog_uid", bUser.getUid());
                            object.put("blog_token", bUser.getToken());
                            object.put("blog_nick", bUser.getNick());
                            object.put("blog_portrait", bUser.getPortrait());
                        }
                        // The JSON is sent as a quoted, escaped string literal, so the page
                        // receives text to parse rather than an object.
                        js += toJsString(object.toJSONString());
                    } else {
                        js += 0;
                    }
                    break;
                }
                case MSG_ALERT: {
                    // Shows the decoded text from UIAlert and returns before loadUrl, so no
                    // callback is made.
                    appContext.toast((String) msg.obj, Toast.LENGTH_SHORT);
                    return;
                }
                case MSG_GET_VIDEO_DETAIL: {
                    // obj is the Video parsed in UIVideoDetail; its checkId is the id the detail
                    // screen opens with.
                    Video video = (Video) msg.obj;
                    Intent it = new Intent(appContext, VideoDetailActivity.class);
                    it.putExtra("videoId", video.getCheckId());
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(it);
                    return;
                }
                case MSG_GET_NET_VIDEO_SUCCESS: {
                    // obj is the Integer that getNetVideo boxed from checkId; the cast unboxes it.
                    int videoId = (int) msg.obj;
                    Intent it = new Intent(appContext, VideoDetailActivity.class);
                    it.putExtra("videoId", videoId);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(it);
                    return;
                }
                case MSG_GET_NET_VIDEO_FAILED: {
                    appContext.toast("视频源错误，请稍后重试！", Toast.LENGTH_SHORT);
                    return;
                }
                case MSG_GET_LIVE_VIDEO_FAILED: {
                    appContext.toast("主播可能正在休息哦，不信再点一下", Toast.LENGTH_SHORT);
                    return;
                }
                case MSG_GET_LIVE_VIDEO_SUCCESS: {
                    return;
                }
                default:
                    break;
            }
            // Closes the call and runs it in the page; only the LOGIN, FINISH_POST and
            // GET_USER_INFO cases and unknown codes reach this step.
            js += ");";
            webView.loadUrl(js);
        }
    };

    private static String toJsString(String value) {
        String s = String.valueOf(value);
        // The capacity covers the quotes and unescaped text only; each escape takes six chars and
        // the builder grows as needed.
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getContainerViewId() {
        return containerViewId;
    }

    /**
     * Pass -1 to make openWin open pages in WebViewFragmentActivity instead of adding fragments.
     */
    public void setContainerViewId(int containerViewId) {
        this.containerViewId = containerViewId;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public AppContext getAppContext() {
        return appContext;
    }

    public void setAppContext(AppContext appContext) {
        this.appContext = appContext;
    }

    /**
     * Lets the page read the params string set on the native side; returns null if none was set.
     */
    @JavascriptInterface
    public String getParams() {
        return params;
    }

    /**
     * Expects JSON text with "name" and "url". With a container, a fragment already tagged with
     * name is removed and re-added in one transaction, keeping its current page, with no
     * back-stack entry and no use of url. Otherwise a new WebViewFragment loads the decoded url
     * under the assets path and is pushed on the back stack. Without a container, a new activity
     * gets the assets path plus url. Returns 0, or -1 if decoding fails.
     */
    @JavascriptInterface
    public int openWin(String arguments) {
        JSONObject json = JSONObject.parseObject(arguments);
        String name = json.getString("name");
        Log.d(TAG, "open win name: " + name);
        String url = json.getString("url");
        if (containerViewId != -1) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The animations apply to every add and remove in this transaction, including the
            // re-add of an existing fragment.
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            WebViewFragment fragment = (WebViewFragment) fragmentManager.findFragmentByTag(name);
            if (fragment != null) {
                ft.remove(fragment);
                ft.add(containerViewId, fragment, name);
            } else {
                fragment = new WebViewFragment();
                try {
                    // Example: a%2Fb.html becomes a/b.html before the assets path is put in front
                    // of it.
                    url = URLDecoder.decode(url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Returning here skips commit, so the transaction opened above is dropped and
                    // nothing is shown.
                    return -1;
                }
                fragment.setUrl(AppContext.getAssetsPath() + url);
                fragment.setName(name);
                fragment.setContainerViewId(containerViewId);
                ft.add(containerViewId, fragment, name);
                // Only new windows are pushed, so a back press or closeWin's popBackStack removes
                // the newest window opened this way.
                ft.addToBackStack(null);
            }
            ft.commit();
        } else {
            Intent intent = new Intent(appContext, WebViewFragmentActivity.class);
            // Here url is used as received, without the URL decoding applied to new fragments.
            intent.putExtra("url", AppContext.getAssetsPath() + url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
        return 0;
    }

    /**
     * Closes a window by name. "root" finishes the activity hosting that fragment; for any other
     * name that is found, popBackStack reverses the latest back-stack entry whatever name was
     * passed. A name with no fragment finishes the root fragment's activity if one exists, else
     * does nothing. Always returns 0.
     */
    @JavascriptInterface
    public int closeWin(String name) {
        Log.d(TAG, "close win name: " + name);
        WebViewFragment fragment = (WebViewFragment) fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            if (name.equals("root")) {
                // close activity
                fragment.getActivity().finish();
            } else {
                // close fragment
                fragmentManager.popBackStack();
            }
        } else {
            fragment = (WebViewFragment) fragmentManager.findFragmentByTag("root");
            if (fragment != null) {
                fragment.getActivity().finish();
            }
        }
        return 0;
    }

    @JavascriptInterface
    public boolean isLogin() {
        return appContext.isLogin();
    }

    /**
     * Sends user info to the page through the uuid callback. Nothing is sent when not logged in,
     * so the page gets no callback then. With isRefreshNet the user is fetched with the stored id
     * and token, saved, then sent, and a parse or HTTP failure sends 0 instead. Otherwise the
     * cached user is sent after DELAY_MILLIS.
     */
    @JavascriptInterface
    public void getUserInfo(final String uuid, boolean isRefreshNet) {
        boolean isLogin = appContext.isLogin();
        if (isLogin) {
            if (isRefreshNet) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("user_id", appContext.getLoginId());
                params.put("user_token", appContext.getLoginToken());
                AppClient.get("https://api.example/api/action=userinfo", params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Logged on any successful HTTP response before parsing, so responses that
                        // fail to parse are counted too.
                        MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:userinfo");
                        try {
                            User user = User.parseJson(new String(responseBody));
                            // Saved before replying, so the cached login info is updated before
                            // the page hears back.
                            appContext.saveLoginInfo(user);

                            Bundle b = new Bundle();
                            b.putString("uuid", uuid);
                            b.putSerializable("user", user);
                            Message msg = mHandler.obtainMessage(MSG_GET_USER_INFO);
                            msg.setData(b);
                            mHandler.sendMessage(msg);
                        } catch (AppException e) {
                            e.printStackTrace();
                            sendUserInfoFailed(uuid);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        sendUserInfoFailed(uuid);
                    }
                });
            } else {
                // May be null if nothing is cached; the handler then answers 0.
                User user = appContext.getLoggedInUser();
                Bundle b = new Bundle();
                b.putString("uuid", uuid);
                b.putSerializable("user", user);
                Message msg = mHandler.obtainMessage(MSG_GET_USER_INFO);
                msg.setData(b);
                mHandler.sendMessageDelayed(msg, DELAY_MILLIS);
            }
        }
    }

    /**
     * Opens the login screen only when not logged in, passing the page's uuid and fragmentName
     * along; when already logged in nothing happens and the page gets no callback. finishLogin can
     * later answer the page for that uuid.
     */
    @JavascriptInterface
    public void UILogin(String uuid) {
        boolean isLogin = appContext.isLogin();
        if (!isLogin) {
            Intent intent = new Intent(appContext, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("uuid", uuid);
            intent.putExtra("name", fragmentName);
            appContext.startActivity(intent);
        }
    }

    /**
     * Signs a query string for the page. The whole query is URL-decoded once and split on '&' into
     * key=value pairs, and each value is decoded again; pairs without '=' get an empty value and a
     * repeated key keeps its last value. The signature is appended to the once-decoded query, not
     * a re-encoded one. Example: a%3D1%26b%3D2 decodes to a=1&b=2, the map is {a=1, b=2}, and the
     * result is a=1&b=2&sign= followed by Sign.sign's output. Null or empty input returns an empty
     * string.
     */
    @JavascriptInterface
    public String encrypt(String query) {
        String result = "";
        if (query != null && !"".equals(query)) {
            try {
                query = URLDecoder.decode(query, "utf-8");
            } catch (UnsupportedEncodingException e1) {
                // If decoding fails, the query is used as received.
                e1.printStackTrace();
            }
            String[] array = query.split(PARAM_SPLIT);
            Map<String, Object> params = new HashMap<String, Object>();
            for (String str : array) {
                if (str != null && !"".equals(str)) {
                    int position = str.indexOf(PARAM_EQUAL);
                    // Cut at the first '=', so k=a=b gives key k and value a=b, and =x gives an
                    // empty key.
                    String key = position < 0 ? str : str.substring(0, position);
                    String value = position < 0 ? "" : str.substring(position + 1);
                    if (value != null && !"".equals(value)) {
                        try {
                            // A second decode: a value sent as %2541 becomes %41 after the first
                            // pass and A here.
                            value = URLDecoder.decode(value, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    params.put(key, value);
                }
            }
            String sign = Sign.sign(params);
            result = query + "&sign=" + sign;
        }
        return result;
    }

    /**
     * Decodes msg and shows it as a short toast through mHandler; null or empty text is ignored,
     * and no callback is made.
     */
    @JavascriptInterface
    public void UIAlert(String msg) {
        if (msg != null && !"".equals(msg)) {
            try {
                msg = URLDecoder.decode(msg, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Message m = mHandler.obtainMessage(MSG_ALERT, msg);
            mHandler.sendMessage(m);
        }
    }

    /**
     * Expects JSON with title, url and text, and opens the share UI with the app's share path;
     * nothing is reported back to the page.
     */
    @JavascriptInterface
    public void UIShare(String data) {
        JSONObject object = JSONObject.parseObject(data);
        String title = object.getString("title");
        String titleUrl = object.getString("url");
        String text = object.getString("text");
        ShareUtils.showShare(appContext, true, appContext.getSharePath(), title, titleUrl,
                text);
    }

    /**
     * Opens the comment screen. type, sid, tid and rid are numeric strings; missing or empty ones
     * default to -1, while non-numeric text makes Integer.valueOf throw NumberFormatException. The
     * uuid travels with the intent, and finishPost answers the page for a uuid.
     */
    @JavascriptInterface
    public void UIPosts(final String uuid, String data) {
        if (data != null && !"".equals(data)) {
            JSONObject object = JSONObject.parseObject(data);
            String typeStr = object.getString("type");
            String sidStr = object.getString("sid");
            String tidStr = object.getString("tid");
            String ridStr = object.getString("rid");
            int type = -1;
            if (typeStr != null && !"".equals(typeStr)) {
                type = Integer.valueOf(typeStr);
            }
            // map the page's post type to the comment screen's mode
            switch (type) {
                // Example: "1" selects TypeReply; a missing type stays -1 and, like any unlisted
                // value, falls to TypeComment.
                case 0:
                    type = BlogCommentActivity.TypeTopic;
                    break;
                case 1:
                    type = BlogCommentActivity.TypeReply;
                    break;
                case 2:
                    type = BlogCommentActivity.TypeComment;
                    break;
                default:
                    type = BlogCommentActivity.TypeComment;
            }

            int sid = -1;
            if (sidStr != null && !"".equals(sidStr)) {
                sid = Integer.valueOf(sidStr);
            }
            int tid = -1;
            if (tidStr != null && !"".equals(tidStr)) {
                tid = Integer.valueOf(tidStr);
            }
            int rid = -1;
            if (ridStr != null && !"".equals(ridStr)) {
                rid = Integer.valueOf(ridStr);
            }

            Intent intent = new Intent(appContext, BlogCommentActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("sid", sid);
            intent.putExtra("tid", tid);
            intent.putExtra("rid", rid);
            intent.putExtra("uuid", uuid);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    /**
     * Starts playback for a JSON request whose "video" field is itself JSON text. videoType 0,
     * which is also the default when absent, asks the server for a live stream via getLiveVideo; 2
     * opens the detail screen for checked_id through getNetVideo; other types are ignored. A
     * missing video shows the matching error toast.
     */
    @JavascriptInterface
    public void UIPlayer(final String data) {
        if (data != null && !"".equals(data)) {
            JSONObject object = JSONObject.parseObject(data);
            String videoTypeStr = object.getString("videoType");
            String videoStr = object.getString("video");
            int videoType = 0;
            if (videoTypeStr != null && !"".equals(videoTypeStr)) {
                videoType = Integer.valueOf(videoTypeStr);
            }
            JSONObject video = null;
            if (videoStr != null && !"".equals(videoStr)) {
                video = JSONObject.parseObject(videoStr);
            }
            switch (videoType) {
                case 0:
                    if (video == null) {
                        mHandler.sendEmptyMessage(MSG_GET_LIVE_VIDEO_FAILED);
                        return;
                    }
                    int liveId = video.getIntValue("LiveID");
                    String name = video.getString("Name");
                    String image = video.getString("Image");
                    getLiveVideo(liveId, name, image);
                    return;
                case 2:
                    if (video == null) {
                        mHandler.sendEmptyMessage(MSG_GET_NET_VIDEO_FAILED);
                        return;
                    }
                    int checkId = video.getIntValue("checked_id");
                    String title = video.getString("title");
                    String image2 = video.getString("image");
                    getNetVideo(checkId);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Takes a numeric video id, fetches its info with the login id and token, and opens the detail
     * screen from the parsed "info" object. A parse error or HTTP failure shows the video-source
     * error toast; null or empty input does nothing.
     */
    @JavascriptInterface
    public void UIVideoDetail(final String videoId) {
        if (videoId != null && !"".equals(videoId)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("video_checkedid", Integer.valueOf(videoId));
            params.put("user_id", appContext.getLoginId());
            params.put("user_token", appContext.getLoginToken());
            AppClient.get("https://api.example/api/action=videoinfo", params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:videoinfo");
                            String s = new String(responseBody);
                            JSONObject obj = JSON.parseObject(s);
                            try {
                                Video video = Video.parse(obj.getJSONObject("info"));
                                Message msg = mHandler.obtainMessage(MSG_GET_VIDEO_DETAIL, video);
                                mHandler.sendMessage(msg);
                            } catch (AppException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(MSG_GET_NET_VIDEO_FAILED);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            mHandler.sendEmptyMessage(MSG_GET_NET_VIDEO_FAILED);
                        }
                    });
        }
    }

    /**
     * Expects JSON whose imgUrls field is a JSON array given as text, parsed into strings; a
     * missing field gives an empty list. index is passed on as a string, not a number.
     */
    @JavascriptInterface
    public void UIPicture(String data) {
        JSONObject object = JSONObject.parseObject(data);
        String imgUrlsStr = object.getString("imgUrls");
        List<String> imgUrls = new ArrayList<String>();
        if (imgUrlsStr != null && !"".equals(imgUrlsStr)) {
            imgUrls = JSONArray.parseArray(imgUrlsStr, String.class);
        }
        String index = object.getString("index");
        Intent intent = new Intent(appContext, ImageViewerActivity.class);
        intent.putExtra("imageUrls", (Serializable) imgUrls);
        intent.putExtra("index", index);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * data must be a decimal integer string; it becomes the gtype extra, and other text throws
     * NumberFormatException.
     */
    @JavascriptInterface
    public void UISearch(final String data) {
        Intent intent = new Intent(appContext, SearchActivity.class);
        intent.putExtra("gtype", Integer.valueOf(data));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Posts event, with msg parsed as a JSON object, to the default EventBus, where native
     * subscribers to JsEvent receive it.
     */
    @JavascriptInterface
    public void sendEvent(String event, String msg) {
        // bus event; the page passes the payload as JSON text
        EventBus.getDefault().post(new JsEvent(event, JSON.parseObject(msg)));
    }

    /**
     * Passes msg to the default EventBus unparsed, as a JsMsgEvent.
     */
    @JavascriptInterface
    public void sendMsgToSystem(String msg) {
        EventBus.getDefault().post(new JsMsgEvent(msg));
    }

    /**
     * Not exposed to the page; answers the page callback for uuid with 0 on success or 1 on
     * failure, on the handler's thread.
     */
    public void finishLogin(String uuid, boolean isSuccess) {
        Message msg = mHandler.obtainMessage(MSG_LOGIN);
        Bundle b = new Bundle();
        b.putString("uuid", uuid);
        b.putSerializable("isSuccess", isSuccess);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * Same as finishLogin but under MSG_FINISH_POST; the page sees the same 0 or 1 result.
     */
    public void finishPost(String uuid, boolean isSuccess) {
        Message msg = mHandler.obtainMessage(MSG_FINISH_POST);
        Bundle b = new Bundle();
        b.putString("uuid", uuid);
        b.putSerializable("isSuccess", isSuccess);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * No request is made; checkId is boxed into msg.obj and the handler opens the detail screen
     * directly.
     */
    private void getNetVideo(int checkId) {
        Message msg = mHandler.obtainMessage(MSG_GET_NET_VIDEO_SUCCESS, checkId);
        mHandler.sendMessage(msg);
    }

    /**
     * Leaves out "user", so the handler reads null and answers the page with 0.
     */
    private void sendUserInfoFailed(String uuid) {
        Bundle b = new Bundle();
        b.putString("uuid", uuid);
        Message msg = mHandler.obtainMessage(MSG_GET_USER_INFO);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * Fetches the stream for a live room id. The response's url becomes the base address, and
     * allurl adds per-quality addresses when it has three parts. The result is posted as
     * MSG_GET_LIVE_VIDEO_SUCCESS with the title and image. An HTTP failure posts the live error
     * toast, while an empty url returns with no message at all.
     */
    private void getLiveVideo(final int id, final String name, final String image) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        AppClient.get("http://api.example/api/action=getliveurl", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getliveurl");
                String s = new String(responseBody);
                JSONObject obj = JSON.parseObject(s);
                String url = obj.getString("url");
                if (url == null || "".equals(url)) {
                    return;
                }
                NewVideoUrl nUrl = new NewVideoUrl();
                nUrl.setType(2);
                nUrl.setBaseURL(url);
                String allUrl = obj.getString("allurl");
                if (allUrl != null) {
                    // "allurl" lists super|high|normal quality streams
                    String[] strings = allUrl.split("\\|");
                    if (strings.length == 3) {
                        List<UrlBean> listUrls = new ArrayList<UrlBean>();
                        UrlBean normal = new UrlBean();
                        normal.setResolution(ResolutionUtils.Resolution.NORMAL.getKey());
                        normal.setUrl(strings[2]);
                        listUrls.add(normal);
                        UrlBean hd = new UrlBean();
                        hd.setResolution(ResolutionUtils.Resolution.HIGH.getKey());
                        hd.setUrl(strings[1]);
                        listUrls.add(hd);
                        UrlBean shd = new UrlBean();
                        shd.setResolution(ResolutionUtils.Resolution.SUPER.getKey());
                        shd.setUrl(strings[0]);
                        listUrls.add(shd);
                        nUrl.setListUrl(listUrls);
                    }
                }

                nUrl.setVideoId(id);
                nUrl.setTitle(name);
                // Message.obtain() has no target yet; mHandler.sendMessage sets it.
                Message msg = Message.obtain();
                msg.what = MSG_GET_LIVE_VIDEO_SUCCESS;
                Bundle b = new Bundle();
                b.putSerializable("url", nUrl);
                b.putString("imageUrl", image);
                msg.setData(b);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mHandler.sendEmptyMessage(MSG_GET_LIVE_VIDEO_FAILED);
            }
        });
    }
}
