/*
 * A static client for the app's HTTP API. Each method builds a GET URL from an action name and its
 * arguments, fetches it with HttpHelper, reads the JSON body with fastjson into beans, lists or
 * plain values, and records an analytics event through MobclickAgent when the call succeeds. Most
 * requests send their parameters twice: once encoded into the query by formatInput, and once raw
 * into a map whose Sign.sign result is appended as the sign parameter. A parameter added to one of
 * these must be added to the other. Login, registration and getUser also run the blog login, which
 * stores a BlogUser on AppContext; the blog methods read their uid and token from
 * AppContext.getmBlogUser(). The class holds only two constants, so all per-user state comes from
 * the arguments or from AppContext.
 */
package com.norvatix.app.core;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.HttpHelper;
import com.welvivio.app.utils.MD5;
import com.selnedor.tv.utils.ResolutionUtils;
import com.welvivio.app.utils.Sign;
import com.igexin.sdk.PushManager;
import com.norvatix.app.bean.AlipayTrade;
import com.norvatix.app.bean.Barrage;
import com.norvatix.app.bean.BlogCommentBean;
import com.norvatix.app.bean.BlogHomeBean;
import com.norvatix.app.bean.BlogMessBean;
import com.norvatix.app.bean.BlogReplyBean;
import com.norvatix.app.bean.BlogTopicBean;
import com.norvatix.app.bean.BlogUser;
import com.norvatix.app.bean.BonusResult;
import com.norvatix.app.bean.ChannelItemV2;
import com.norvatix.app.bean.ChannelVideo;
import com.norvatix.app.bean.CommentOfDetail;
import com.norvatix.app.bean.CommonResponse;
import com.norvatix.app.bean.DetailCommentsOfDetail;
import com.norvatix.app.bean.ExchangeResult;
import com.norvatix.app.bean.GameType;
import com.norvatix.app.bean.HomeModule;
import com.norvatix.app.bean.HotAllV3;
import com.norvatix.app.bean.MallInfo;
import com.norvatix.app.bean.Mission;
import com.norvatix.app.bean.NewActiveBean;
import com.norvatix.app.bean.NewActiveInfo;
import com.norvatix.app.bean.NewActivePrizeShowBean;
import com.norvatix.app.bean.NewActiveTradeBean;
import com.norvatix.app.bean.NewVideoUrl;
import com.norvatix.app.bean.PayProduct;
import com.norvatix.app.bean.Portrait;
import com.norvatix.app.bean.QuizRank;
import com.norvatix.app.bean.SteamUser;
import com.norvatix.app.bean.SubChannel;
import com.norvatix.app.bean.Theme;
import com.norvatix.app.bean.TopChannel;
import com.norvatix.app.bean.UrlBean;
import com.norvatix.app.bean.User;
import com.norvatix.app.bean.Video;
import com.norvatix.app.bean.WeXinTrade;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppClientV2 {
    /**
     * Log tag, used only by buyTheme's verbose log line.
     */
    public static final String TAG = "AppClientV2";
    /**
     * Sent as platform by login, register, postFeedback and setPush, and as fromapp by the two
     * trade requests.
     */
    private static final String PLATFORM = "Android";

    /**
     * Logs in with the credential set that type selects and returns the full User, or null. Every
     * credential field is sent whatever the type. A null argument becomes an empty value in the
     * query, since formatInput maps null to "", but it stays null in the signed map. Success needs
     * valid == 0 and both user_id and user_token in the body. The User itself then comes from a
     * second request through getUser.
     */
    public static User login(AppContext appContext, int type, String user_mail, String user_mobile, String user_name
            , String password, String qq_uid, String qq_token, String wb_uid, String wb_token, String wx_uid, String wx_token) {
        User user = null;
        // The push SDK's client id goes out as uuid, both in the query and in the signed map.
        String uuid = PushManager.getInstance().getClientid(appContext);
        String url = "https://api.videoclub.example/api/action=login" + "type=" + type + "&user_mail=" + formatInput(user_mail)
                + "&user_mobile=" + formatInput(user_mobile) + "&user_name=" + formatInput(user_name) +
                "&qq_uid=" + formatInput(qq_uid) + "&qq_token=" + formatInput(qq_token)
                + "&password=" + formatInput(password) + "&wb_uid=" + formatInput(wb_uid) + "&wb_token="
                + formatInput(wb_token) + "&wx_uid=" + formatInput(wx_uid) + "&wx_token=" + formatInput(wx_token)
                + "&platform=" + PLATFORM + "&uuid=" + formatInput(uuid);
        // The signed map repeats every query parameter with its raw, unencoded value. Keep its
        // keys in step with the URL when adding or renaming a parameter.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("platform", PLATFORM);
        params.put("uuid", uuid);
        params.put("user_mail", user_mail);
        params.put("user_mobile", user_mobile);
        params.put("user_name", user_name);
        params.put("password", password);
        params.put("qq_uid", qq_uid);
        params.put("qq_token", qq_token);
        params.put("wb_uid", wb_uid);
        params.put("wb_token", wb_token);
        params.put("wx_uid", wx_uid);
        params.put("wx_token", wx_token);
        // The signature is computed over the raw map and appended last, after every other query
        // parameter.
        url += "&sign=" + Sign.sign(params);

        try {
            String response = HttpHelper.get(url, "utf-8");
            // A null or empty body returns null at once, without parsing.
            if (response == null || "".equals(response))
                return user;
            JSONObject resultObj = JSON.parseObject(response);
            if (resultObj.containsKey("valid")) {
                int valid = resultObj.getIntValue("valid");
                // All three conditions must hold: valid equals 0, user_id is present and
                // user_token is present. If any one is missing, user stays null and no profile
                // request is made.
                if (valid == 0 && resultObj.containsKey("user_id")) {
                    int userId = resultObj.getIntValue("user_id");
                    if (resultObj.containsKey("user_token")) {
                        String userToken = resultObj.getString("user_token");
                        // getUser makes its own userinfo request and then a bloglogin request, so
                        // one successful login costs three HTTP calls in total.
                        user = getUser(appContext, userId, userToken);
                        // The User keeps the MD5 digest of the plain password, not the password
                        // itself. If getUser returned null, this call throws and the catch still
                        // returns null.
                        user.setPassword(MD5.getMessageDigest(password.getBytes()));
                        MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:login");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Creates an account and returns its User, or null on any failure. The response handling
     * matches login: valid == 0 plus user_id and user_token. The difference is that the blog login
     * is called explicitly before the profile is fetched.
     */
    public static User register(AppContext appContext, int type, String user_mail, String user_name
            , String password, String qq_uid, String qq_token, String wb_uid, String wb_token, String wx_uid, String wx_token) {
        User user = null;
        String uuid = PushManager.getInstance().getClientid(appContext);
        // The fields shared by every type (type, uuid, platform, user_name and password) go into
        // the query and the signed map first. The switch below then adds the type-specific ones.
        String url = "https://api.videoclub.example/api/action=register" + "type=" + type + "&uuid="
                + formatInput(uuid) + "&platform=" + PLATFORM + "&user_name=" + formatInput(user_name)
                + "&password=" + formatInput(password);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("uuid", uuid);
        params.put("platform", PLATFORM);
        params.put("user_name", user_name);
        params.put("password", password);
        switch (type) {
        // For type 5 the user_mail argument is sent under the key user_mobile, and none of the
        // qq_, wb_ or wx_ fields are sent.
        case 5:
            url += "&user_mobile=" + formatInput(user_mail);
            params.put("user_mobile", user_mail);
            break;

        // Every other type sends user_mail together with the qq_uid/qq_token, wb_uid/wb_token and
        // wx_uid/wx_token pairs, whether or not they are null.
        default:
            url += "&user_mail=" + formatInput(user_mail) + "&qq_uid=" + formatInput(qq_uid) + "&qq_token="
                    + formatInput(qq_token) + "&wb_uid=" + formatInput(wb_uid) + "&wb_token=" + formatInput(wb_token)
                    + "&wx_uid=" + formatInput(wx_uid) + "&wx_token=" + formatInput(wx_token);
            params.put("user_mail", user_mail);
            params.put("qq_uid", qq_uid);
            params.put("qq_token", qq_token);
            params.put("wb_uid", wb_uid);
            params.put("wb_token", wb_token);
            params.put("wx_uid", wx_uid);
            params.put("wx_token", wx_token);
            break;
        }
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response)) {
                return user;
            }
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.containsKey("valid")) {
                int valid = jsonObject.getIntValue("valid");
                if (valid == 0 && jsonObject.containsKey("user_id")) {
                    int userId = jsonObject.getIntValue("user_id");
                    if (jsonObject.containsKey("user_token")) {
                        String userToken = jsonObject.getString("user_token");
                        // The blog login runs here and again inside getUser. A successful
                        // registration therefore issues two bloglogin requests and saves the blog
                        // identity twice.
                        loginBlog(appContext, userId, userToken);
                        user = getUser(appContext, userId, userToken);
                        MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:register");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Changes the password and returns true only when the server answers valid == 0. The old and
     * new passwords are sent as given, without hashing: encoded in the query and raw in the signed
     * map.
     */
    public static boolean changePwd(AppContext appContext, int userId, String userToken, String userOldPwd,
                                    String userNewPwd) {
        boolean isSuccess = false;
        try {
            String url = "https://api.videoclub.example/api/action=changepw" + "user_id=" + userId + "&user_token="
                    + formatInput(userToken) + "&user_oldpw=" + formatInput(userOldPwd) + "&user_newpw="
                    + formatInput(userNewPwd);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            params.put("user_oldpw", userOldPwd);
            params.put("user_newpw", userNewPwd);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            // An empty body counts as failure, and the method returns false.
            if (response == null || "".equals(response))
                return isSuccess;
            JSONObject object = JSON.parseObject(response);
            if (object.containsKey("valid")) {
                if (object.getIntValue("valid") == 0) {
                    isSuccess = true;
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:changepw");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Fetches the profile for an id and token and parses the whole body with User.parse. After any
     * non-empty response the blog login is attempted as well, so every caller of getUser also
     * refreshes the blog identity on appContext. That login's boolean result is ignored.
     */
    public static User getUser(AppContext appContext, int userId, String userToken) {
        User user = null;
        String url = "https://api.videoclub.example/api/action=userinfo" + "user_id=" + userId + "&user_token="
                + formatInput(userToken);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("user_token", userToken);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return user;
            user = User.parseJson(response);
            // This runs even when User.parse produced an object for an account the server
            // rejected. Only an exception thrown by User.parse skips it.
            loginBlog(appContext, userId, userToken);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:userinfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Returns the valid, success and user_gold fields joined by underscores, or null. For example,
     * valid 0, success 1 and user_gold 120 give "0_1_120". An absent key gives the text "null" in
     * its slot, because getString returns null and string concatenation prints it.
     */
    public static String postCheck(AppContext appContext, int userId, String userToken) {
        String checkStr = null;
        JSONObject object;
        try {
            String url = "https://api.videoclub.example/api/action=postcheck" + "user_id=" + userId + "&user_token="
                    + formatInput(userToken);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return checkStr;
            // The body is parsed in the first try and formatted in the second. A request or parse
            // failure returns null from the first catch; a failure while building the string
            // resets checkStr in the second.
            object = JSON.parseObject(response);
        } catch (Exception e) {
            e.printStackTrace();
            return checkStr;
        }
        try {
            checkStr = object.getString("valid") + "_" + object.getString("success") + "_"
                    + object.getString("user_gold");
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:postcheck");
        } catch (Exception e) {
            checkStr = null;
        }
        return checkStr;
    }

    /**
     * Returns the Video described by the info sub-object of the body, or null on an empty body or
     * any exception. The video id goes out under the key video_checkedid.
     */
    public static Video getVideoInfo(AppContext appContext, int videoId, int userId, String userToken) {
        Video video = null;
        String url = "https://api.videoclub.example/api/action=videoinfo" + "video_checkedid=" + videoId + "&user_id=" + userId
                + "&user_token=" + formatInput(userToken);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("video_checkedid", videoId);
        params.put("user_id", userId);
        params.put("user_token", userToken);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return video;
            video = Video.parse(JSON.parseObject(response).getJSONObject("info"));
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:videoinfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return video;
    }

    /**
     * Recommended videos come from the nested recommend object. Its count field sets how many
     * entries of contents are parsed, so any extra array entries are ignored. The long videoId is
     * used unchanged in both the query and the signed map.
     */
    public static List<Video> getRecommandVideos(AppContext appContext, long videoId) {
        List<Video> videos = null;
        try {
            String url = "http://api.videoclub.example/api/action=recommendvideo" + "video_checkedid=" + videoId;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("video_checkedid", videoId);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return videos;
            JSONObject object = JSON.parseObject(response).getJSONObject("recommend");
            int count = object.getIntValue("count");
            JSONArray array = object.getJSONArray("contents");
            videos = new ArrayList<Video>();
            // If count is larger than the contents array, getString throws partway through. The
            // catch then returns the list holding the entries parsed so far, not null.
            for (int i = 0; i < count; ++i) {
                videos.add(Video.parse(array.getString(i)));
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:recommendvideo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    /**
     * type is sent as client_type, and the logged-in id from appContext as user_id. The whole body
     * is handed to HotAllV3.parse.
     */
    public static HotAllV3 getHotInfo2(AppContext appContext, int type) {
        HotAllV3 hotAllV3 = null;
        try {
            String url = "http://api.videoclub.example/api/action=hot2" + "client_type=" + type + "&user_id=" +
                    appContext.getLoginId();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("client_type", type);
            params.put("user_id", appContext.getLoginId());
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return hotAllV3;
            JSONObject object = JSON.parseObject(response);
            hotAllV3 = HotAllV3.parse(object);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:hot2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hotAllV3;
    }

    /**
     * Asks the app's own endpoint for a playable URL in the requested format. The parsed result is
     * tagged type 1 and flagged new; getYoukuUrl's result carries the same type but is flagged not
     * new once its second request succeeds. If the body cannot be parsed, the exception is printed
     * and null is returned.
     */
    public static NewVideoUrl getNewYoukuUrl(AppContext appContext, int checkedId, String format) {
        NewVideoUrl youkuUrl = null;
        String url = "http://api.videoclub.example/api/action=supervideourl" + "?video_checkedid=" + checkedId + "&format=" +
                formatInput(format) + "&user_id=" + appContext.getLoginId();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("video_checkedid", checkedId);
        params.put("format", format);
        params.put("user_id", appContext.getLoginId());
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return youkuUrl;
            youkuUrl = NewVideoUrl.parse(response);
            youkuUrl.setType(1);
            youkuUrl.setNew(true);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:newvideourl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return youkuUrl;
    }

    /**
     * Makes two requests in order. The external play-list endpoint first supplies ip, ep and the
     * stream sizes, then the app's videourl action, given that ip and ep, returns the real base
     * URL. The NewVideoUrl is created after the first non-empty response, so a failure in the
     * second step still returns it, with its stream list but no base URL.
     */
    public static NewVideoUrl getYoukuUrl(AppContext appContext, Long videoId, int checkId) {
        String youku_ip = null, youku_ep = null;
        NewVideoUrl youkuUrl = null;
        try {
            // 获取视频播放信息
            String url = "http://v.youku.com/player/getPlayList/VideoIDS/" + videoId + "/Pf/4/ctype/12/ev/1";
            String response = HttpHelper.get(url, "utf-8");
            JSONArray dataJsonArray;
            JSONObject dataObject;
            if (response == null || "".equals(response))
                return youkuUrl;
            youkuUrl = new NewVideoUrl();
            youkuUrl.setType(1);
            JSONObject object = JSON.parseObject(response);
            if (object.containsKey("data")) {
                dataJsonArray = object.getJSONArray("data");
                // Only the first element of the data array is read.
                dataObject = dataJsonArray.getJSONObject(0);
                youku_ip = dataObject.getString("ip");
                youku_ep = dataObject.getString("ep");
                UrlBean urlBean;
                // Without streamsizes the list of streams is never set.
                if (dataObject.containsKey("streamsizes")) {
                    JSONObject segsJsonObject = dataObject.getJSONObject("streamsizes");
                    List<UrlBean> urlBeans = new ArrayList<UrlBean>();
                    // Each present format becomes one UrlBean, always in the order flv, mp4, hd2,
                    // hd3, mapped to NORMAL, HIGH, SUPER and BLUE. Absent formats are skipped, so
                    // the list can hold from zero to four beans.
                    if (segsJsonObject.containsKey("flv")) {
                        urlBean = new UrlBean();
                        // Sizes arrive as byte counts in strings and are cut to whole mebibytes by
                        // two integer divisions. For example, "52428800" gives 50 and "5000000"
                        // gives 4. A non-numeric string throws NumberFormatException, which the
                        // outer catch absorbs.
                        urlBean.setSize((int)(Long.parseLong(segsJsonObject.getString("flv")) / 1024L / 1024L));
                        urlBean.setType("flv");
                        urlBean.setResolution(ResolutionUtils.Resolution.NORMAL.getKey());
                        urlBeans.add(urlBean);
                    }
                    if (segsJsonObject.containsKey("mp4")) {
                        urlBean = new UrlBean();
                        urlBean.setSize((int)(Long.parseLong(segsJsonObject.getString("mp4")) / 1024L / 1024L));
                        urlBean.setType("mp4");
                        urlBean.setResolution(ResolutionUtils.Resolution.HIGH.getKey());
                        urlBeans.add(urlBean);
                    }
                    if (segsJsonObject.containsKey("hd2")) {
                        urlBean = new UrlBean();
                        urlBean.setSize((int)(Long.parseLong(segsJsonObject.getString("hd2")) / 1024L / 1024L));
                        urlBean.setType("hd2");
                        urlBean.setResolution(ResolutionUtils.Resolution.SUPER.getKey());
                        urlBeans.add(urlBean);
                    }
                    if (segsJsonObject.containsKey("hd3")) {
                        urlBean = new UrlBean();
                        urlBean.setSize((int)(Long.parseLong(segsJsonObject.getString("hd3")) / 1024L / 1024L));
                        urlBean.setType("hd3");
                        urlBean.setResolution(ResolutionUtils.Resolution.BLUE.getKey());
                        urlBeans.add(urlBean);
                    }
                    youkuUrl.setListUrl(urlBeans);
                }
            }
            // 获取播放真实地址
            int userId = appContext.getLoginId();
            String userToken = appContext.getLoginToken();
            url = "https://api.videoclub.example/api/action=videourl" + "user_id=" + userId + "&user_token=" + formatInput(userToken)
                    + "&video_id=" + videoId + "&video_checkedid=" + checkId + "&iphone=" + false
                    + "&youku_ip=" + formatInput(youku_ip) + "&youku_ep=" + formatInput(youku_ep);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            params.put("video_id", videoId);
            params.put("video_checkedid", checkId);
            // The query and the signed map both carry iphone as the text false.
            params.put("iphone", false + "");
            params.put("youku_ip", youku_ip);
            params.put("youku_ep", youku_ep);

            url += "&sign=" + Sign.sign(params);
            response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return youkuUrl;
            object = JSON.parseObject(response);
            // Only valid == 0 fills in the URLs. Any other value returns the object with its
            // stream sizes but no base URL.
            if (object.containsKey("valid")) {
                int valid = object.getIntValue("valid");
                if (valid == 0) {
                    String videoUrl = object.getString("url");
                    youkuUrl.setBaseURL(videoUrl);
                    youkuUrl.setNew(false);
                    youkuUrl.setId(videoId);
                    // Each stream bean gets the base URL with its type substituted. A base of
                    // "...&type=mp4&v=7" and a bean of type hd2 give "...&type=hd2&v=7". If the
                    // base has no "type=mp4", every bean receives the base unchanged.
                    List<UrlBean> urlBeans = youkuUrl.getListUrl();
                    // each stream type shares the base url, only the type parameter differs
                    for (UrlBean tmpUrl : urlBeans)
                        tmpUrl.setUrl(youkuUrl.getBaseURL().replace("type=mp4", "type=" + tmpUrl.getType()));

                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:videourl");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return youkuUrl;
    }

    /**
     * Posts one barrage text with its color at the given video time and returns true only when
     * success == 1. Color and text are encoded for the query and kept raw in the signed map.
     */
    public static boolean postBarrage(AppContext appContext, int userId, String userToken, int checkId, int videoTime,
                                      String color, String barrage) {
        boolean isSuccess = false;
        try {
            String url = "https://api.videoclub.example/api/action=postbarrage" + "user_id=" + userId +
                    "&user_token=" + formatInput(userToken)
                    + "&video_checkedid=" + checkId + "&barrage_videotime=" + videoTime + "&color=" + formatInput(color)
                    + "&barrage=" + formatInput(barrage);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            params.put("video_checkedid", checkId);
            params.put("barrage_videotime", videoTime);
            params.put("color", color);
            params.put("barrage", barrage);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return isSuccess;
            JSONObject object = JSON.parseObject(response);
            if (object.containsKey("success")) {
                if (object.getIntValue("success") == 1) {
                    isSuccess = true;
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:postbarrage");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Fetches the barrages of a checked video. Unlike the Video lists, each contents entry is
     * bound to Barrage by fastjson's field mapping rather than by a hand-written parser. count
     * sets how many entries are read.
     */
    public static List<Barrage> getBarrages(AppContext appContext, int checkId) {
        List<Barrage> barrages = null;
        try {
            String url = "http://api.videoclub.example/api/action=getbarrage" + "video_checkedid=" + checkId;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("video_checkedid", checkId);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return barrages;
            JSONObject object = JSON.parseObject(response);
            int count = object.getIntValue("count");
            JSONArray array = object.getJSONArray("contents");
            barrages = new ArrayList<Barrage>();
            for (int i = 0; i < count; ++i) {
                barrages.add(JSONObject.parseObject(array.getString(i), Barrage.class));
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getbarrage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return barrages;
    }

    /**
     * Fetches one page of comments for tid, starting after nextRid, as seen by uid. The result
     * holds the parsed list and the server's count, or is null on an empty body or any failure.
     */
    public static DetailCommentsOfDetail getCommentOfDetail(AppContext appContext, int tid, int nextRid, int uid) {
        DetailCommentsOfDetail detailCommentsOfDetail = null;
        // A nextRid of -1 is sent as 0, so callers can pass -1 for the first page.
        if (nextRid == -1) {
            nextRid = 0;
        }
        String url = "http://api.videoclub.example/api/action=getcommentnext" + "tid=" + tid + "&nextrid=" + nextRid +
                "&uid=" + uid;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tid", tid);
        params.put("nextrid", nextRid);
        params.put("uid", uid);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return detailCommentsOfDetail;
            JSONObject object = JSON.parseObject(response);
            int count = object.getIntValue("count");
            JSONArray array = object.getJSONArray("list");
            List<CommentOfDetail> commentsOfDetail = new ArrayList<CommentOfDetail>();
            // This loop walks the whole list array, not count. count is only stored on the result.
            for (int i = 0; i < array.size(); ++i) {
                commentsOfDetail.add(CommentOfDetail.parse(array.getString(i)));
            }
            detailCommentsOfDetail = new DetailCommentsOfDetail();
            detailCommentsOfDetail.setCommentsOfDetail(commentsOfDetail);
            detailCommentsOfDetail.setCount(count);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getcommentnext");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detailCommentsOfDetail;
    }

    /**
     * Adds a checked video to the user's collection and returns true only when success == 1.
     */
    public static boolean postCollect(AppContext appContext, int userId, String userToken, int checkId) {
        boolean isSuccess = false;
        try {
            String url = "https://api.videoclub.example/api/action=postcollect" + "user_id=" + userId
                    + "&user_token=" + formatInput(userToken) + "&video_checkedid=" + checkId;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            params.put("video_checkedid", checkId);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return isSuccess;
            JSONObject object = JSON.parseObject(response);
            if (object.containsKey("success")) {
                if (object.getIntValue("success") == 1) {
                    isSuccess = true;
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:postcollect");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Fetches the user's collected videos. count sets how many contents entries are parsed.
     * Returns null on an empty body or an exception before the list is created.
     */
    public static List<Video> getCollectVideos(AppContext appContext, int user_id, String user_token) {
        List<Video> videos = null;
        String url = "https://api.videoclub.example/api/action=getcollect" + "user_id=" + user_id + "&user_token="
                + formatInput(user_token);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user_id);
        params.put("user_token", user_token);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return videos;
            JSONObject object = JSON.parseObject(response);
            int count = object.getIntValue("count");
            JSONArray array = object.getJSONArray("contents");
            videos = new ArrayList<Video>();
            for (int i = 0; i < count; ++i) {
                videos.add(Video.parse(array.getString(i)));
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getcollect");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    /**
     * Removes one checked video from the collection and returns true only when success == 1.
     */
    public static boolean deleteCollect(AppContext appContext, int userId, String userToken, int checkId) {
        boolean isSuccess = false;
        try {
            String url = "https://api.videoclub.example/api/action=delcollect" + "user_id=" + userId + "&user_token="
                    + formatInput(userToken) + "&video_checkedid=" + checkId;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            params.put("video_checkedid", checkId);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return isSuccess;
            JSONObject object = JSON.parseObject(response);
            if (object.containsKey("success")) {
                if (object.getIntValue("success") == 1) {
                    isSuccess = true;
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:delcollect");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Removes every collected video of the user in one request, with the same success == 1 rule.
     */
    public static boolean deleteAllCollect(AppContext appContext, int userId, String userToken) {
        boolean isSuccess = false;
        try {
            String url = "https://api.videoclub.example/api/action=delallcollect" + "user_id=" + userId + "&user_token="
                    + formatInput(userToken);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return isSuccess;
            JSONObject object = JSON.parseObject(response);
            if (object.containsKey("success")) {
                if (object.getIntValue("success") == 1) {
                    isSuccess = true;
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:delallcollect");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Subscribes the user to posterId and returns true only when success == 1.
     */
    public static boolean postSubscribe(AppContext appContext, int userId, String userToken, int posterId) {
        boolean isSuccess = false;
        try {
            String url = "https://api.videoclub.example/api/action=postsubscribe" + "user_id=" + userId + "&user_token="
                    + formatInput(userToken) + "&posterid=" + posterId;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            params.put("posterid", posterId);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return isSuccess;
            JSONObject object = JSON.parseObject(response);
            if (object.containsKey("success")) {
                if (object.getIntValue("success") == 1) {
                    isSuccess = true;
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:postsubscribe");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Drops the subscription to posterId, with the same success == 1 rule.
     */
    public static boolean deleteSubscribe(AppContext appContext, int userId, String userToken, int posterId) {
        boolean isSuccess = false;
        try {
            String url = "https://api.videoclub.example/api/action=delsubscribe" + "user_id=" + userId + "&user_token="
                    + formatInput(userToken) + "&posterid=" + posterId;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            params.put("posterid", posterId);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return isSuccess;
            JSONObject object = JSON.parseObject(response);
            if (object.containsKey("success")) {
                if (object.getIntValue("success") == 1) {
                    isSuccess = true;
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:delsubscribe");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Fetches videos from the user's subscriptions. padding is sent as given in the query and the
     * signed map, and count sets how many contents entries are parsed.
     */
    public static List<Video> getSubscribeVideos(AppContext appContext, int user_id, String user_token, int padding) {
        List<Video> videos = null;
        try {
            String url = "https://api.videoclub.example/api/action=getsubscribe" + "user_id=" + user_id + "&user_token="
                    + formatInput(user_token) + "&padding=" + padding;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", user_id);
            params.put("user_token", user_token);
            params.put("padding", padding);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return videos;
            JSONObject object = JSON.parseObject(response);
            int count = object.getIntValue("count");
            JSONArray array = object.getJSONArray("contents");
            videos = new ArrayList<Video>();
            for (int i = 0; i < count; ++i) {
                videos.add(Video.parse(array.getString(i)));
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getsubscribe");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    /**
     * Fetches the list of skins. Each skin_info entry is parsed and marked bought when its
     * available field is 1; all entries are kept either way.
     */
    public static List<Theme> getThemes(AppContext appContext, int user_id, String user_token) {
        List<Theme> themes = null;
        try {
            String url;
            Map<String, Object> params = new HashMap<String, Object>();
            // A user_id of -1 takes the anonymous branch.
            if (user_id != -1) {
                url = "https://api.videoclub.example/api/action=userskin" + "user_id=" + user_id + "&user_token="
                        + formatInput(user_token);
                params.put("user_id", user_id);
                params.put("user_token", user_token);
            } else {
                // In the anonymous branch the query carries no user fields, while the signed map
                // holds empty strings for user_id and user_token.
                url = "http://api.videoclub.example/api/action=userskin";
                params.put("user_id", "");
                params.put("user_token", "");
            }
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response)) {
                return themes;
            }
            JSONArray themeArray = JSON.parseObject(response).getJSONArray("skin_info");
            int count = themeArray.size();
            themes = new ArrayList<Theme>();
            for (int i = 0; i < count; ++i) {
                Theme tempTheme = Theme.parse(themeArray.getJSONObject(i));
                if (tempTheme.getAvailable() == 1) {
                    tempTheme.setBuy(true);
                }
                themes.add(tempTheme);
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:userskinios");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return themes;
    }

    /**
     * Returns exactly the first three strings of the contents array, with no signature and no
     * empty-body check. The array is created before the reads, so if contents holds fewer than
     * three entries the exception is caught and the array comes back with null from the first
     * missing slot on.
     */
    public static String[] getThemebanners(AppContext appContext) {
        String[] banners = null;
        try {
            String response = HttpHelper.get("http://api.videoclub.example/api/action=recommendskin", "utf-8");
            JSONArray array = JSON.parseObject(response).getJSONArray("contents");
            banners = new String[3];
            banners[0] = array.getString(0);
            banners[1] = array.getString(1);
            banners[2] = array.getString(2);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:recommendskin");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return banners;
    }

    /**
     * Buys skinId for the user and returns true only when success == 1. The skin id is logged at
     * verbose level before the body is parsed. A null or empty body is not checked first; it is
     * left to the parser and the catch.
     */
    public static boolean buyTheme(AppContext appContext, int userId, String userToken, int skinId) {
        boolean isSuccess = false;
        try {
            String url = "https://api.videoclub.example/api/action=buyskin" + "user_id=" + userId + "&user_token="
                    + formatInput(userToken) + "&skin_id=" + skinId;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            params.put("skin_id", skinId);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            Log.v(TAG, "buyTheme--" + skinId);
            JSONObject object = JSON.parseObject(response);
            if (object.containsKey("success")) {
                if (object.getIntValue("success") == 1) {
                    isSuccess = true;
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:buyskin");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Returns the raw response text, unparsed, including null or an empty string. The analytics
     * event is recorded only for a non-empty body.
     */
    public static String getAdvertisements(AppContext appContext, int gtype) {
        String ad = null;
        try {
            String url = "http://api.videoclub.example/api/action=advertisement" + "client_type=" + gtype;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("client_type", gtype);
            url += "&sign=" + Sign.sign(params);
            ad = HttpHelper.get(url, "utf-8");
            if (ad != null && !"".equals(ad))
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:advertisement");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ad;
    }

    /**
     * Searches videos by keyword for a client type. keyword and order are URL-encoded, while
     * padding and desc go out as integers. The list is presized to count, and count also bounds
     * the parse loop.
     */
    public static List<Video> getSearchVideos(AppContext appContext, String keyword, int gtype, int padding, String order, int desc) {
        List<Video> videos = null;
        try {
            String url = "http://api.videoclub.example/api/action=search" + "keyword=" + formatInput(keyword)
                    + "&client_type=" + gtype + "&padding=" + padding + "&order=" + formatInput(order) + "&desc=" + desc;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("keyword", keyword);
            params.put("client_type", gtype);
            params.put("padding", padding);
            params.put("order", order);
            params.put("desc", desc);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return videos;

            JSONObject object = JSON.parseObject(response);
            int count = object.getIntValue("count");
            JSONArray array = object.getJSONArray("contents");
            videos = new ArrayList<Video>(count);
            for (int i = 0; i < count; ++i) {
                videos.add(Video.parse(array.getString(i)));
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:search");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    /**
     * Returns a three-slot array holding result, lottery and nextgold when valid == 0, and null
     * otherwise. For example, {valid:0,result:2,lottery:5,nextgold:30} gives [2,5,30].
     */
    public static int[] getBonus(AppContext appContext, int userId, String userToken) {
        int[] result = null;
        try {
            String url = "https://api.videoclub.example/api/action=bonus2" + "user_id=" + userId + "&user_token="
                    + formatInput(userToken);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            JSONObject object = JSON.parseObject(response);
            if (object.containsKey("valid")) {
                int valid = object.getIntValue("valid");
                if (valid == 0) {
                    result = new int[3];
                    // If valid is 0 but result is absent, the array is still returned, holding
                    // three zeros, and no event is logged.
                    if (object.containsKey("result")) {
                        result[0] = object.getIntValue("result");
                        result[1] = object.getIntValue("lottery");
                        result[2] = object.getIntValue("nextgold");
                        MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getbonus");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Never returns null: the list starts empty and only grows. Personal entries come first,
     * tagged type 0, then entries from all, tagged type 1. pcount and acount set how many items of
     * each array are parsed; a zero or negative count skips its array entirely. user_login is 1 or
     * 0 from appContext.isLogin().
     */
    public static List<BonusResult> getBonusResult(AppContext appContext, int userId, String userToken) {
        List<BonusResult> result = new ArrayList<BonusResult>();
        try {
            int isLogin = appContext.isLogin() ? 1 : 0;
            String url = "https://api.videoclub.example/api/action=getbonus" + "user_login=" + isLogin + "&user_id=" +
                    userId + "&user_token=" + formatInput(userToken);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_login", isLogin);
            params.put("user_id", userId);
            params.put("user_token", userToken);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            JSONObject object = JSON.parseObject(response);
            if (object.containsKey("valid")) {
                int valid = object.getIntValue("valid");
                if (valid == 0) {
                    int pcount = object.getIntValue("pcount");
                    BonusResult bonusResult;
                    JSONArray array;
                    if (pcount > 0) {
                        array = object.getJSONArray("personal");
                        for (int i = 0; i < pcount; ++i) {
                            bonusResult = BonusResult.parse(array.get(i).toString());
                            bonusResult.setType(0);
                            result.add(bonusResult);
                        }
                    }
                    int acount = object.getIntValue("acount");
                    if (acount > 0) {
                        array = object.getJSONArray("all");
                        for (int i = 0; i < acount; ++i) {
                            bonusResult = BonusResult.parse(array.get(i).toString());
                            bonusResult.setType(1);
                            result.add(bonusResult);
                        }
                    }
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getbonus");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Sends feedback text and returns true only when Code == 0. A null or empty contact is
     * replaced by the literal empty, and ui, fun and other always carry that same literal. The
     * method has no empty-body check before parsing.
     */
    public static boolean postFeedback(AppContext appContext, String feedback, String contact) {
        boolean result = false;
        contact = contact == null || contact.equals("") ? "empty" : contact;
        String url = "http://api.videoclub.example/api/action=feedback" + "feedback=" + formatInput(feedback)
                + "&contact=" + formatInput(contact) + "&ui=" + "empty" + "&fun=" + "empty" + "&other=" + "empty" +
                "&platform=" + PLATFORM;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("feedback", feedback);
        params.put("contact", contact);
        params.put("ui", "empty");
        params.put("fun", "empty");
        params.put("other", "empty");
        params.put("platform", PLATFORM);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            int type = JSON.parseObject(response).getIntValue("Code");
            if (type == 0) {
                result = true;
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:feedback");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends a private message from userId to toId, with attach sent as back_message. The returned
     * CommonResponse is always non-null. It stays as constructed on an empty body or an exception;
     * otherwise its code becomes 0 when success is 1 and -1 for any other value, with the server's
     * message copied.
     */
    public static CommonResponse postMessage(AppContext appContext, int userId, String userToken, int toId,
                                                  String message, String attach) {
        CommonResponse result = new CommonResponse();
        String url = "https://api.videoclub.example/api/action=postmessage" + "user_id=" + userId + "&user_token="
                + formatInput(userToken) + "&to_id=" + toId + "&message=" + formatInput(message) + "&back_message="
                + formatInput(attach);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("user_token", userToken);
        params.put("to_id", toId);
        params.put("message", message);
        params.put("back_message", attach);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            JSONObject json = JSON.parseObject(response);
            int type = json.getIntValue("success");
            String msg = json.getString("message");
            result.setCode(type == 1 ? 0 : -1);
            result.setMessage(msg);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:postmessage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Flattens mission groups into one list. The first mission of each group is flagged first and
     * carries the group's title; the rest of that group follow unflagged.
     */
    public static List<Mission> getMissions(AppContext appContext, int userId, String userToken) {
        List<Mission> missions = null;
        try {
            String url = "https://api.videoclub.example/api/action=missioninfo" + "user_id=" + userId + "&user_token="
                    + formatInput(userToken);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return missions;
            JSONObject object = JSON.parseObject(response);
            object.getJSONArray("complete_info");
            // Each element of mission_info is a group holding a title, a count and a contents
            // array.
            JSONArray missionArray = object.getJSONArray("mission_info");
            int missionCount = missionArray.size();
            missions = new ArrayList<Mission>();
            Mission mission;
            for (int i = 0; i < missionCount; ++i) {
                JSONObject missionObject = missionArray.getJSONObject(i);
                String title = missionObject.getString("title");
                int count = missionObject.getIntValue("count");
                JSONArray tempArray = missionObject.getJSONArray("contents");
                // The inner count sets how many contents entries are read. For example, a group
                // titled "Daily" with count 2 adds two missions, and only the first gets
                // setFirst(true) and the title "Daily".
                for (int j = 0; j < count; ++j) {
                    mission = Mission.parse(tempArray.getJSONObject(j));
                    if (j == 0) {
                        mission.setFirst(true);
                        mission.setTitle(title);
                    }
                    missions.add(mission);
                }
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:missioninfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return missions;
    }

    /**
     * Completes a mission and returns the user's gold afterwards, or -1. A valid of 1 gives -1,
     * and any other valid returns user_gold. If valid is absent, getInteger returns null, unboxing
     * it throws, and the catch leaves -1.
     */
    public static int getMissionBouns(AppContext appContext, int userId, String userToken, int missionId) {
        int result = -1;
        try {
            String url = "https://api.videoclub.example/api/action=completemission" + "user_id=" + userId + "&user_token="
                    + formatInput(userToken) + "&mission_id=" + missionId;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            params.put("mission_id", missionId);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            JSONObject object = JSON.parseObject(response);
            if (object.getInteger("valid") == 1)
                result = -1;
            else {
                result = object.getIntValue("user_gold");
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:completemission");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Requests trade data for productId, sent as fee. It uses a different endpoint, with the
     * action already inside the query string, and sends no sign parameter. The whole body is given
     * to WeXinTrade.parse.
     */
    public static WeXinTrade getWeXinTrade(AppContext appContext, int userId, String userToken, int productId) {
        WeXinTrade trade = null;
        try {
            String url = "https://videoclub.example/openapi_v2.aspx?action=weixinpay" + "&user_id=" + userId + "&user_token="
                    + formatInput(userToken) + "&fromapp=" + PLATFORM + "&fee=" + productId;
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return trade;
            JSONObject object = JSON.parseObject(response);
            trade = WeXinTrade.parse(object);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:weixinpay");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trade;
    }

    /**
     * Polls the trade state for tradeId on the same endpoint, with no sign parameter. It returns
     * true only when trade_state is 1. Any other trade_state ends polling with false.
     */
    public static boolean getWeixinPayState(AppContext appContext, int userId, String userToken, String tradeId) {
        boolean isSuccess = false;
        boolean isRetry = true;
        // poll until the server reports a trade state; stop on any error
        while (isRetry) {
            try {
                String url = "https://videoclub.example/openapi_v2.aspx?action=weixinpaystate" + "&user_id=" + userId
                        + "&user_token=" + formatInput(userToken) + "&tradeId=" + tradeId;
                String response = HttpHelper.get(url, "utf-8");
                // An empty body retries at once; there is no delay or retry limit between
                // requests.
                if (response == null || "".equals(response))
                    continue;
                JSONObject object = JSON.parseObject(response);
                if (object.containsKey("trade_state")) {
                    if (object.getIntValue("trade_state") == 1) {
                        isSuccess = true;
                        MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:weixinpaystate");
                    }
                    isRetry = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception ends the loop and returns false, unless success had already been
                // recorded.
                break;
            }
        }
        return isSuccess;
    }

    /**
     * Requests trade data for productId, sent as pid, with fromapp set to the platform. Unlike
     * getWeXinTrade this request is signed and uses the main API host. The whole body is given to
     * AlipayTrade.parse.
     */
    public static AlipayTrade getAlipayTrade(AppContext appContext, int userId, String userToken, int productId) {
        AlipayTrade trade = null;
        try {
            String url = "https://api.videoclub.example/api/action=GetAliPayInfo" + "user_id=" + userId + "&user_token="
                    + formatInput(userToken) + "&fromapp=" + PLATFORM + "&pid=" + productId;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            params.put("fromapp", PLATFORM);
            params.put("pid", productId);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return trade;
            JSONObject object = JSON.parseObject(response);
            trade = AlipayTrade.parse(object);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:alipay");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trade;
    }

    /**
     * Reports a share and returns true when the integer read under the key vaild is 0.
     */
    public static boolean postShare(AppContext appContext, int userId, String userToken) {
        boolean result = false;
        try {
            String url = "https://api.videoclub.example/api/action=postshare" + "user_id=" + userId + "&user_token="
                    + formatInput(userToken);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            int type = JSON.parseObject(response).getIntValue("vaild");
            if (type == 0) {
                result = true;
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:postshare");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists the available avatars. The one whose id equals the body's curid is flagged current.
     * The list is presized to count, and count also bounds the loop. The analytics event fires
     * only when a current avatar is found.
     */
    public static List<Portrait> getAllPortraits(AppContext appContext, int userId, String userToken) {
        List<Portrait> portraits = null;
        try {
            String url = "https://api.videoclub.example/api/action=getalllogo" + "user_id=" + userId + "&user_token="
                    + formatInput(userToken);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return portraits;
            JSONObject object = JSON.parseObject(response);
            int count = object.getIntValue("count");
            portraits = new ArrayList<Portrait>(count);
            JSONArray array = object.getJSONArray("contents");
            int curId = object.getIntValue("curid");
            Portrait portrait;
            for (int i = 0; i < count; ++i) {
                portrait = Portrait.parse(array.getJSONObject(i));
                if (curId == portrait.getId()) {
                    portrait.setCur(true);
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getalllogo");
                }
                portraits.add(portrait);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return portraits;
    }

    /**
     * Sets the avatar to portraitUrl, sent as new_logo. The URL is encoded for the query and raw
     * in the signed map. Success is a 0 read under the key vaild, as in postShare.
     */
    public static boolean changePortrait(AppContext appContext, int userId, String userToken, String portraitUrl) {
        boolean result = false;
        try {
            String url = "https://api.videoclub.example/api/action=changelogo" + "user_id=" + userId + "&user_token="
                    + formatInput(userToken) + "&new_logo=" + formatInput(portraitUrl);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            params.put("new_logo", portraitUrl);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            int type = JSON.parseObject(response).getIntValue("vaild");
            if (type == 0) {
                result = true;
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:change logo");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adds an apple to a checked video for the logged-in user, whose id and token come from
     * appContext. Returns true when valid == 0.
     */
    public static boolean postApple(AppContext appContext, int videoId) {
        boolean result = false;
        try {
            String url = "https://api.videoclub.example/api/action=postapple" + "video_checkedid=" + videoId + "&user_id="
                    + appContext.getLoginId() + "&user_token=" + appContext.getLoginToken();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("video_checkedid", videoId);
            params.put("user_id", appContext.getLoginId());
            params.put("user_token", appContext.getLoginToken());
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            int type = JSON.parseObject(response).getIntValue("valid");
            if (type == 0) {
                result = true;
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:postapple");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the apple count of a checked video, read with getIntValue, or 0 on an empty body or
     * failure.
     */
    public static int getApple(AppContext appContext, int videoId) {
        int count = 0;
        try {
            String url = "http://api.videoclub.example/api/action=getvideoapple" + "video_checkedid=" + videoId;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("video_checkedid", videoId);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return count;
            count = JSON.parseObject(response).getIntValue("count");
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getvideoapple");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Fetches new videos for the client type from appContext.getDotaType(). padding is sent as
     * given, and count bounds the parse loop.
     */
    public static List<Video> getNewVideos(AppContext appContext, int padding) {
        List<Video> videos = null;
        try {
            String url = "http://api.videoclub.example/api/action=getnewvideos" + "client_type="
                    + appContext.getDotaType() + "&padding=" + padding;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("client_type", appContext.getDotaType());
            params.put("padding", padding);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return videos;
            JSONObject object = JSON.parseObject(response);
            int count = object.getIntValue("count");
            JSONArray array = object.getJSONArray("contents");
            videos = new ArrayList<Video>();
            for (int i = 0; i < count; ++i) {
                videos.add(Video.parse(array.getString(i)));
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getnewvideos");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    /**
     * Fetches one page of a channel's videos as ChannelItemV2 beans, each parsed from its
     * JSONObject. count sets how many are read.
     */
    public static List<ChannelItemV2> getMoreChannelVideos(AppContext appContext, int channel_id, int padding) {
        List<ChannelItemV2> videos = null;
        try {
            String url = "http://api.videoclub.example/api/action=getchannelvideos" + "channel_id=" + channel_id
                    + "&padding=" + padding;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("channel_id", channel_id);
            params.put("padding", padding);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return videos;
            JSONObject object = JSON.parseObject(response);
            int count = object.getIntValue("count");
            JSONArray array = object.getJSONArray("contents");
            videos = new ArrayList<ChannelItemV2>();
            for (int i = 0; i < count; ++i) {
                videos.add(ChannelItemV2.parse(array.getJSONObject(i)));
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getchannelvideos");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    /**
     * Saves the push preference together with the push client id for the logged-in user. It
     * returns true only when valid == 0 and success == 1. Both fields are read with getInteger, so
     * a missing key throws on unboxing and the catch returns false.
     */
    public static boolean setPush(AppContext appContext, int isPush) {
        boolean result = false;
        try {
            String url = "https://api.videoclub.example/api/action=config" + "user_id=" + appContext.getLoginId() + "&user_token="
                    + appContext.getLoginToken() + "&platform=" + PLATFORM + "&ispush=" + isPush + "&uuid="
                    + PushManager.getInstance().getClientid(appContext);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", appContext.getLoginId());
            params.put("user_token", appContext.getLoginToken());
            params.put("platform", PLATFORM);
            params.put("ispush", isPush);
            params.put("uuid", PushManager.getInstance().getClientid(appContext));
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            JSONObject object = JSON.parseObject(response);
            int valid = object.getInteger("valid");
            int success = object.getInteger("success");
            if (valid == 0 && success == 1) {
                result = true;
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:config");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a live-stream NewVideoUrl tagged type 2, holding a base URL and, when allurl has
     * exactly three parts, three resolution beans.
     */
    public static NewVideoUrl getLiveUrl(AppContext appContext, int id) {
        NewVideoUrl result = null;
        try {
            String url = "http://api.videoclub.example/api/action=getliveurl" + "id=" + id;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", id);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            JSONObject object = JSON.parseObject(response);
            String baseURL = object.getString("url");
            // A missing or empty url returns null, not an empty object.
            if (baseURL == null || baseURL.equals(""))
                return null;
            result = new NewVideoUrl();
            result.setType(2);
            result.setBaseURL(baseURL);
            String urls = object.getString("allurl");
            // Without allurl the result keeps only its base URL and no stream list.
            if (urls == null)
                return result;
            // split takes a regular expression, so the pipe is escaped. Trailing empty parts are
            // dropped, so "a|b|" yields two parts and the list is left unset.
            String[] allurl = urls.split("\\|");
            if (allurl == null || allurl.length != 3)
                return result;
            List<UrlBean> urlBeans = new ArrayList<UrlBean>();
            // The parts are assigned in reverse order: for "a|b|c", NORMAL gets c, HIGH gets b and
            // SUPER gets a.
            UrlBean urlBean = new UrlBean();
            urlBean.setResolution(ResolutionUtils.Resolution.NORMAL.getKey());
            urlBean.setUrl(allurl[2]);
            urlBeans.add(urlBean);
            urlBean = new UrlBean();
            urlBean.setResolution(ResolutionUtils.Resolution.HIGH.getKey());
            urlBean.setUrl(allurl[1]);
            urlBeans.add(urlBean);
            urlBean = new UrlBean();
            urlBean.setResolution(ResolutionUtils.Resolution.SUPER.getKey());
            urlBean.setUrl(allurl[0]);
            urlBeans.add(urlBean);
            result.setListUrl(urlBeans);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getliveurl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks whether the user follows live channel lid and returns true only when issub is 1.
     */
    public static boolean getLiveSub(AppContext appContext, int userId, String userToken, int lid) {
        boolean isSub = false;
        try {
            String url = "https://api.videoclub.example/api/action=getlivesub" + "user_id=" + userId
                    + "&user_token=" + formatInput(userToken) + "&lid=" + lid;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            params.put("lid", lid);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return isSub;
            JSONObject object = JSON.parseObject(response);
            if (object.containsKey("issub")) {
                if (object.getIntValue("issub") == 1) {
                    isSub = true;
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getlivesub");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSub;
    }

    /**
     * Follows live channel lid and returns true only when success == 1.
     */
    public static boolean postLiveSub(AppContext appContext, int userId, String userToken, int lid) {
        boolean isSuccess = false;
        try {
            String url = "https://api.videoclub.example/api/action=postlivesub" + "user_id=" + userId
                    + "&user_token=" + formatInput(userToken) + "&lid=" + lid;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            params.put("lid", lid);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return isSuccess;
            JSONObject object = JSON.parseObject(response);
            if (object.containsKey("success")) {
                if (object.getIntValue("success") == 1) {
                    isSuccess = true;
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:postlivesub");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Stops following live channel lid, with the same success == 1 rule.
     */
    public static boolean delLiveSub(AppContext appContext, int userId, String userToken, int lid) {
        boolean isSuccess = false;
        try {
            String url = "https://api.videoclub.example/api/action=dellivesub" + "user_id=" + userId
                    + "&user_token=" + formatInput(userToken) + "&lid=" + lid;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            params.put("lid", lid);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return isSuccess;
            JSONObject object = JSON.parseObject(response);
            if (object.containsKey("success")) {
                if (object.getIntValue("success") == 1) {
                    isSuccess = true;
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:dellivesub");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Fetches the blog home page. The login state on appContext, not the arguments, decides the
     * branch: logged in sends anonymous=0 with uid and token, otherwise anonymous=1 and the uid
     * and token arguments are ignored.
     */
    public static BlogHomeBean getBlogIndex(AppContext appContext, int uid, String token) {
        BlogHomeBean blogHome = null;
        try {
            String url = "https://api.videoclub.example/api/action=blogindex";
            Map<String, Object> params = new HashMap<String, Object>();
            if (appContext.isLogin()) {
                url += "anonymous=0" + "&uid=" + uid + "&token=" + formatInput(token);
                params.put("anonymous", "0");
                params.put("uid", uid);
                params.put("token", token);
            } else {
                url += "anonymous=1";
                params.put("anonymous", "1");
            }
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return blogHome;
            blogHome = BlogHomeBean.parse(response);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogindex");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blogHome;
    }

    /**
     * Blog login for whoever is logged in on appContext. It does nothing and returns false when
     * nobody is. When BlogUser.parse yields a non-null object, that object is stored through
     * saveBlogInfo and true is returned. The boolean result is boxed into Boolean on return.
     */
    public static Boolean loginBlog(AppContext appContext) {
        boolean result = false;
        try {
            if (appContext.isLogin()) {
                String url = "https://api.videoclub.example/api/action=bloglogin" + "user_id=" + appContext.getLoginId()
                        + "&user_token=" + formatInput(appContext.getLoginToken());
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("user_id", appContext.getLoginId());
                params.put("user_token", appContext.getLoginToken());
                url += "&sign=" + Sign.sign(params);
                String response = HttpHelper.get(url, "utf-8");
                if (response == null || "".equals(response))
                    return result;
                BlogUser blogUser = BlogUser.parse(response);
                if (blogUser != null) {
                    result = true;
                    appContext.saveBlogInfo(blogUser);
                    MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:bloglogin");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Same request and storing as the public loginBlog, but with the id and token passed in.
     * register and getUser call it with the values they have just received from the server.
     */
    private static boolean loginBlog(AppContext appContext, int userId, String userToken) {
        boolean result = false;
        try {
            String url = "https://api.videoclub.example/api/action=bloglogin" + "user_id=" + userId + "&user_token="
                    + formatInput(userToken);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("user_token", userToken);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            BlogUser blogUser = BlogUser.parse(response);
            if (blogUser != null) {
                result = true;
                appContext.saveBlogInfo(blogUser);
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:bloglogin");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches blog topics for section sid. count, read with getInteger, bounds the loop over the
     * topic array.
     */
    public static List<BlogTopicBean> getBlogTopicList(AppContext appContext, int sid, int lasttid) {
        List<BlogTopicBean> blogTopicBeans = null;
        try {
            String url = "http://api.videoclub.example/api/action=blogtopiclist" + "sid=" + sid;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("sid", sid);
            // A lasttid of -1 leaves the parameter out of both the query and the signature, which
            // asks for the first page.
            if (lasttid != -1) {
                url += "&lasttid=" + lasttid;
                params.put("lasttid", lasttid);
            }
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return blogTopicBeans;
            JSONObject jsonObject = JSON.parseObject(response);
            int count = jsonObject.getInteger("count");
            JSONArray topicArray = jsonObject.getJSONArray("topic");
            blogTopicBeans = new ArrayList<BlogTopicBean>();
            for (int i = 0; i < count; i++) {
                blogTopicBeans.add(BlogTopicBean.parse(topicArray.get(i).toString()));
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogtopiclist");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blogTopicBeans;
    }

    /**
     * Publishes a blog topic as the blog user stored on appContext and returns a CommonResponse
     * with the server's Code and Message. If no blog user is stored, getUid throws and the catch
     * returns the response as constructed.
     */
    public static CommonResponse pubBlogTopic(AppContext appContext, int sid, String title, String content, String imgIds,
                                                    int anonymous) {
        CommonResponse result = new CommonResponse();
        try {
            String url = "https://api.videoclub.example/api/action=blogpubtopic" + "uid=" + appContext.getmBlogUser().getUid()
                    + "&token=" + formatInput(appContext.getmBlogUser().getToken()) + "&sid=" + sid
                    + "&title=" + formatInput(title) + "&content=" + formatInput(content) + "&imgids=" + formatInput(imgIds)
                    + "&anonymous=" + anonymous;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", appContext.getmBlogUser().getUid());
            params.put("token", appContext.getmBlogUser().getToken());
            params.put("sid", sid);
            params.put("title", title);
            params.put("content", content);
            params.put("imgids", imgIds);
            params.put("anonymous", anonymous);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            JSONObject jsonObject = JSON.parseObject(response);
            int code = jsonObject.getInteger("Code");
            String message = jsonObject.getString("Message");
            // The tid extra is always set after a parsed body: the new topic's id when Code is 0,
            // and -1 otherwise.
            int tid = -1;
            if (code == 0) {
                tid = jsonObject.getIntValue("tid");
            }
            result.setCode(code);
            result.setMessage(message);
            result.getExtras().put("tid", tid);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogpubtopic");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches one topic in full through BlogTopicBean.parseFull. The analytics event is recorded
     * before parsing, so it fires even when parsing then fails.
     */
    public static BlogTopicBean getBlogTopic(AppContext appContext, int tid) {
        BlogTopicBean blogTopic = null;
        try {
            String url = "http://api.videoclub.example/api/action=blogtopic" + "tid=" + tid;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tid", tid);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return blogTopic;
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogtopic");
            blogTopic = BlogTopicBean.parseFull(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blogTopic;
    }

    /**
     * Posts a reply to topic tid as the stored blog user. The returned CommonResponse carries the
     * server's Code and Message when a body arrives.
     */
    public static CommonResponse pubBlogReply(AppContext appContext, int tid, String content, String imgIds, int anonymous) {
        CommonResponse result = new CommonResponse();
        try {
            String url = "https://api.videoclub.example/api/action=blogpubreply" + "uid=" + appContext.getmBlogUser().getUid()
                    + "&token=" + formatInput(appContext.getmBlogUser().getToken()) + "&tid=" + tid + "&content="
                    + formatInput(content) + "&imgids=" + formatInput(imgIds) + "&anonymous=" + anonymous;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", appContext.getmBlogUser().getUid());
            params.put("token", appContext.getmBlogUser().getToken());
            params.put("tid", tid);
            params.put("content", content);
            params.put("imgids", imgIds);
            params.put("anonymous", anonymous);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            JSONObject jsonObject = JSON.parseObject(response);
            int code = jsonObject.getInteger("Code");
            String message = jsonObject.getString("Message");
            result.setCode(code);
            result.setMessage(message);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogpubreply");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts a comment under reply rid as the stored blog user, with the same Code and Message
     * handling as pubBlogReply.
     */
    public static CommonResponse pubBlogComment(AppContext appContext, int rid, String content, int anonymous) {
        CommonResponse result = new CommonResponse();
        try {
            String url = "https://api.videoclub.example/api/action=blogpubcomment" + "uid=" + appContext.getmBlogUser().getUid()
                    + "&token=" + formatInput(appContext.getmBlogUser().getToken()) + "&rid=" + rid + "&content="
                    + formatInput(content) + "&anonymous=" + anonymous;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", appContext.getmBlogUser().getUid());
            params.put("token", appContext.getmBlogUser().getToken());
            params.put("rid", rid);
            params.put("content", content);
            params.put("anonymous", anonymous);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            JSONObject jsonObject = JSON.parseObject(response);
            result.setCode(jsonObject.getInteger("Code"));
            result.setMessage(jsonObject.getString("Message"));
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogpubcomment");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Likes a topic or a reply as the stored blog user and returns the raw Code, or -1 when there
     * is no answer. A tid of -1 likes reply rid; any other tid likes that topic, and rid is not
     * sent. The event is logged only when Code is 1.
     */
    public static int pubLike(AppContext appContext, int tid, int rid) {
        int code = -1;
        try {
            String url = "http://api.videoclub.example/api/action=bloglike" + "uid=" + appContext.getmBlogUser().getUid();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", appContext.getmBlogUser().getUid());
            if (tid == -1) {
                url += "&rid=" + rid;
                params.put("rid", rid);
            } else {
                url += "&tid=" + tid;
                params.put("tid", tid);
            }
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return code;
            code = JSON.parseObject(response).getInteger("Code");
            if (code == 1) {
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:bloglike");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Fetches the replies of topic tid after lastrid, which is always sent. The loop covers the
     * whole list array, with no count field involved.
     */
    public static List<BlogReplyBean> getBlogReplyList(AppContext appContext, int tid, int lastrid) {
        List<BlogReplyBean> blogReplyBeans = null;
        try {
            String url = "http://api.videoclub.example/api/action=blogreplylist" + "tid=" + tid + "&lastrid=" + lastrid;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tid", tid);
            params.put("lastrid", lastrid);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return blogReplyBeans;
            JSONArray jsonArray = JSON.parseObject(response).getJSONArray("list");
            blogReplyBeans = new ArrayList<BlogReplyBean>();
            for (int i = 0; i < jsonArray.size(); i++) {
                blogReplyBeans.add(BlogReplyBean.parse(jsonArray.getJSONObject(i)));
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogreplylist");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blogReplyBeans;
    }

    /**
     * Fetches a single reply by rid. As in getBlogTopic, the event is recorded before parsing.
     */
    public static BlogReplyBean getBlogReply(AppContext appContext, int rid) {
        BlogReplyBean blogReply = null;
        try {
            String url = "http://api.videoclub.example/api/action=blogreply" + "rid=" + rid;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("rid", rid);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return blogReply;
            JSONObject jsonObject = JSONObject.parseObject(response);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogreply");
            blogReply = BlogReplyBean.parse(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blogReply;
    }

    /**
     * Fetches further comments of reply rid after lastcid. Each list entry is bound to
     * BlogCommentBean by fastjson's field mapping.
     */
    public static List<BlogCommentBean> getMoreBlogReply(AppContext appContext, int rid, int lastcid) {
        List<BlogCommentBean> comments = null;
        try {
            String url = "http://api.videoclub.example/api/action=blogcommentlist" + "rid=" + rid + "&lastcid=" + lastcid;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("rid", rid);
            params.put("lastcid", lastcid);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return comments;
            JSONArray jsonArray = JSONObject.parseObject(response).getJSONArray("list");
            comments = new ArrayList<BlogCommentBean>();
            for (int i = 0; i < jsonArray.size(); i++) {
                comments.add(jsonArray.getObject(i, BlogCommentBean.class));
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogcommentlist");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comments;
    }

    /**
     * Reports a topic or a reply as the stored blog user and returns true only when Code is 0.
     * Target selection matches pubLike: a tid of -1 reports reply rid.
     */
    public static boolean blogReport(AppContext appContext, int rid, int tid) {
        boolean result = false;
        try {
            String url = "http://api.videoclub.example/api/action=blogreport" + "uid=" + appContext.getmBlogUser().getUid();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", appContext.getmBlogUser().getUid());
            if (tid == -1) {
                url += "&rid=" + rid;
                params.put("rid", rid);
            } else {
                url += "&tid=" + tid;
                params.put("tid", tid);
            }
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            int code = JSON.parseObject(response).getInteger("Code");
            if (code == 0) {
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogreport");
                result = true;
            }
        } catch (AppException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches the blog user's reply messages after rmid. Each list entry is bound to BlogMessBean.
     */
    public static List<BlogMessBean> blogReplyMessage(AppContext appContext, int rmid) {
        List<BlogMessBean> messages = null;
        try {
            String url = "http://api.videoclub.example/api/action=blogreplymessage" + "uid=" + appContext.getmBlogUser().getUid()
                    + "&rmid=" + rmid;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", appContext.getmBlogUser().getUid());
            params.put("rmid", rmid);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return messages;
            JSONArray jsonArray = JSON.parseObject(response).getJSONArray("list");
            messages = new ArrayList<BlogMessBean>();
            for (int i = 0; i < jsonArray.size(); i++) {
                messages.add(jsonArray.getObject(i, BlogMessBean.class));
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogreplymessage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Sends a reply from the stored blog user to toUid. A tid of -1 targets comment cid under
     * reply rid; otherwise it targets reply rid under topic tid, and cid is not sent.
     */
    public static CommonResponse pubPostReply(AppContext appContext, String content, int cid, int rid, int tid, int toUid, int anonymous) {
        CommonResponse result = new CommonResponse();
        try {
            String url = "http://api.videoclub.example/api/action=blogpostreply" + "fmuid=" + appContext.getmBlogUser().getUid()
                    + "&touid=" + toUid + "&content=" + formatInput(content) + "&anonymous=" + anonymous;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("fmuid", appContext.getmBlogUser().getUid());
            params.put("touid", toUid);
            params.put("content", content);
            params.put("anonymous", anonymous);
            if (tid == -1) {
                url += "&rid=" + rid + "&cid=" + cid;
                params.put("rid", rid);
                params.put("cid", cid);
            } else {
                url += "&tid=" + tid + "&rid=" + rid;
                params.put("tid", tid);
                params.put("rid", rid);
            }
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            JSONObject jsonObject = JSON.parseObject(response);
            int code = jsonObject.getInteger("Code");
            String message = jsonObject.getString("Message");
            result.setCode(code);
            result.setMessage(message);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogpostreply");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Returns the blog user's reply count when Code is 0, and -1 otherwise. The event is logged
     * for any parsed body, whatever the Code.
     */
    public static int getReplyCount(AppContext appContext) {
        int count = -1;
        try {
            String url = "http://api.videoclub.example/api/action=bloggetreplycount" + "uid=" + appContext.getmBlogUser().getUid();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", appContext.getmBlogUser().getUid());
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return count;
            JSONObject jsonObject = JSON.parseObject(response);
            int code = jsonObject.getInteger("Code");
            if (code == 0) {
                count = jsonObject.getInteger("count");
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:bloggetreplycount");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Changes the blog user's section to gtype, which is encoded as text, and returns true only
     * when Code is 0.
     */
    public static boolean blogChangeSection(AppContext appContext, String gtype) {
        boolean result = false;
        try {
            String url = "http://api.videoclub.example/api/action=blogchangesection" + "uid=" + appContext.getmBlogUser().getUid()
                    + "&gtype=" + formatInput(gtype);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", appContext.getmBlogUser().getUid());
            params.put("gtype", gtype);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            int code = JSON.parseObject(response).getInteger("Code");
            if (code == 0) {
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:blogchangesection");
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checks a mobile number and returns the server's Code as is, or -1 when no body arrives.
     */
    public static int checkMobile(AppContext appContext, String mobile) {
        int code = -1;
        try {
            String url = "http://api.videoclub.example/api/action=checkmobile" + "mobile=" + formatInput(mobile);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("mobile", mobile);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return code;
            code = JSONObject.parseObject(response).getIntValue("Code");
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:checkmobile");
        } catch (AppException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Checks an SMS code for a mobile number and zone, and returns the server's Code, or -1 when
     * no body arrives.
     */
    public static int checkSMS(AppContext appContext, String mobile, String zone, String code) {
        int result = -1;
        try {
            String url = "http://api.videoclub.example/api/action=checkSMS" + "mobile=" + formatInput(mobile)
                    + "&zone=" + formatInput(zone) + "&code=" + formatInput(code);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("mobile", mobile);
            params.put("zone", zone);
            params.put("code", code);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            result = JSONObject.parseObject(response).getIntValue("Code");
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:checkSMS");
        } catch (AppException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Binds another account to the user and returns true only when Code is 0.
     */
    public static boolean bindMobileAccount(AppContext appContext, int user_id, String token, int type, String thirdUid, String thirdToken) {
        boolean isSuccess = false;
        String url = "https://api.videoclub.example/api/action=bindaccount" + "user_id=" + user_id
                + "&token=" + formatInput(token) + "&type=" + type;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user_id);
        params.put("token", token);
        params.put("type", type);
        // type selects the fields: 1 sends thirdUid as mobile, 2 the qquid/qqtoken pair, 3
        // wbuid/wbtoken, and 4 wxuid/wxtoken. Any other type sends only user_id, token and type.
        switch (type) {
        case 1:
            url += "&mobile=" + formatInput(thirdUid);
            params.put("mobile", thirdUid);
            break;
        case 2:
            url += "&qquid=" + formatInput(thirdUid) + "&qqtoken=" + formatInput(thirdToken);
            params.put("qquid", thirdUid);
            params.put("qqtoken", thirdToken);
            break;
        case 3:
            url += "&wbuid=" + formatInput(thirdUid) + "&wbtoken=" + formatInput(thirdToken);
            params.put("wbuid", thirdUid);
            params.put("wbtoken", thirdToken);
            break;
        case 4:
            url += "&wxuid=" + formatInput(thirdUid) + "&wxtoken=" + formatInput(thirdToken);
            params.put("wxuid", thirdUid);
            params.put("wxtoken", thirdToken);
            break;
        default:
            break;
        }
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return isSuccess;
            if (JSONObject.parseObject(response).getInteger("Code") == 0) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:bindaccount");
        } catch (AppException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Fetches the invitation data for the logged-in id and binds the whole body to NewActiveInfo
     * by field names.
     */
    public static NewActiveInfo referenceIndex(AppContext appContext) {
        NewActiveInfo newActiveInfo = null;
        int userId = appContext.getLoginId();
        String url = "http://api.videoclub.example/api/action=referenceindex" + "user_id=" + userId;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return newActiveInfo;
            newActiveInfo = JSONObject.parseObject(response, NewActiveInfo.class);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:referenceindex");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newActiveInfo;
    }

    /**
     * Checks invitation code refereeId for the logged-in user. Code and Message are copied only
     * when the parse yields an object; otherwise the response stays as constructed.
     */
    public static CommonResponse checkReference(AppContext appContext, int refereeId) {
        CommonResponse result = new CommonResponse();
        int userId = appContext.getLoginId();
        String userToken = appContext.getLoginToken();
        String url = "https://api.videoclub.example/api/action=checkreference" + "user_id=" + userId + "&user_token="
                + formatInput(userToken) + "&refereeid_id=" + refereeId;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("user_token", userToken);
        params.put("refereeid_id", refereeId);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            JSONObject jsonObject = JSONObject.parseObject(response);
            if (jsonObject != null) {
                result.setCode(jsonObject.getIntValue("Code"));
                result.setMessage(jsonObject.getString("Message"));
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:checkreference");
        } catch (AppException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The invitation page as NewActive's fragments read it; null when it can't be had.
     */
    public static NewActiveBean referenceIndex(AppContext appContext, int userId) {
        // Like the one-argument referenceIndex, but for an explicit user and returning a different
        // bean. There is no empty-body check, so every failure ends in the catch and returns null.
        String url = "http://api.videoclub.example/api/action=referenceindex" + "user_id=" + userId;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        url += "&sign=" + Sign.sign(params);
        try {
            return NewActiveBean.parse(JSON.parseObject(HttpHelper.get(url, "utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks an invitation code: "Code" is true when it was taken, "Message" says why.
     */
    public static Map<String, Object> checkReference(AppContext appContext, int userId, String userToken, int refereeId) {
        // Code is preset to false and Message to a fixed fallback text before the request. Any
        // failure therefore returns those two values.
        Map<String, Object> result = new HashMap<String, Object>();
        String url = "https://api.videoclub.example/api/action=checkreference" + "user_id=" + userId + "&user_token="
                + formatInput(userToken) + "&refereeid_id=" + refereeId;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("user_token", userToken);
        params.put("refereeid_id", refereeId);
        url += "&sign=" + Sign.sign(params);
        result.put("Code", false);
        result.put("Message", "网络不给力啊，请稍后重试！");
        try {
            JSONObject jsonObject = JSON.parseObject(HttpHelper.get(url, "utf-8"));
            // A server Code of 0 becomes true; any other value becomes false.
            result.put("Code", jsonObject.getIntValue("Code") == 0);
            result.put("Message", jsonObject.getString("Message"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The user's exchange records as NewActive's trade page reads them; null when they can't be had.
     */
    public static List<NewActiveTradeBean> referenceUserRecord(AppContext appContext, int userId, String userToken) {
        // There is no empty-body check: the Records array goes straight to
        // NewActiveTradeBean.parse, and every failure returns null.
        String url = "https://api.videoclub.example/api/action=referenceuserrecord" + "user_id=" + userId + "&user_token="
                + formatInput(userToken);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("user_token", userToken);
        url += "&sign=" + Sign.sign(params);
        try {
            return NewActiveTradeBean.parse(JSON.parseObject(HttpHelper.get(url, "utf-8")).getJSONArray("Records"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Claims prize prizeId for the logged-in user. The returned CommonResponse holds the server's
     * Code and Message when a body arrives.
     */
    public static CommonResponse getReferencePrize(AppContext appContext, int prizeId) {
        CommonResponse result = new CommonResponse();
        int userId = appContext.getLoginId();
        String userToken = appContext.getLoginToken();
        String url = "https://api.videoclub.example/api/action=getreferenceprize" + "user_id=" + userId + "&user_token="
                + formatInput(userToken) + "&prizeid=" + prizeId;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("user_token", userToken);
        params.put("prizeid", prizeId);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            JSONObject jsonObject = JSONObject.parseObject(response);
            int code = jsonObject.getIntValue("Code");
            String msg = jsonObject.getString("Message");
            result.setCode(code);
            result.setMessage(msg);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getreferenceprize");
        } catch (AppException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches the prize list for the given user and parses the whole body with
     * NewActivePrizeShowBean.parse.
     */
    public static NewActivePrizeShowBean referencePrizeList(AppContext appContext, int user_id, String user_token) {
        NewActivePrizeShowBean mallInfo = null;
        String url = "https://api.videoclub.example/api/action=referenceprizelist" + "user_id=" + user_id + "&user_token=" + user_token;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user_id);
        params.put("user_token", user_token);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return mallInfo;
            mallInfo = NewActivePrizeShowBean.parse(JSONObject.parseObject(response));
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:referenceprizelist");
        } catch (AppException e) {
            e.printStackTrace();
        }
        return mallInfo;
    }

    /**
     * Fetches the exchange records for the logged-in user. Records is read as text and parsed
     * again as a list of ExchangeResult. An absent or empty Records leaves null, and the event is
     * still logged.
     */
    public static List<ExchangeResult> referenceUserRecord(AppContext appContext) {
        List<ExchangeResult> results = null;
        int userId = appContext.getLoginId();
        String userToken = appContext.getLoginToken();
        String url = "https://api.videoclub.example/api/action=referenceuserrecord" + "user_id=" + userId + "&user_token="
                + formatInput(userToken);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("user_token", userToken);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return results;
            JSONObject jsonObject = JSONObject.parseObject(response);
            if (jsonObject != null) {
                String records = jsonObject.getString("Records");
                if (records != null && !"".equals(records)) {
                    results = JSONArray.parseArray(records, ExchangeResult.class);
                }
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:referenceuserrecord");
        } catch (AppException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Sets the password for a mobile account using an SMS verification code, and returns true only
     * when Code is 0.
     */
    public static boolean setPassword(AppContext appContext, String user_mobile, String password, String verificationCode) {
        boolean isSuccess = false;
        String url = "https://api.videoclub.example/api/action=setpassword" + "user_mobile=" + formatInput(user_mobile)
                + "&password=" + formatInput(password) + "&code=" + formatInput(verificationCode);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_mobile", user_mobile);
        params.put("password", password);
        params.put("code", verificationCode);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return isSuccess;
            if (JSONObject.parseObject(response).getInteger("Code") == 0) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:setpassword");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Maps each live id to its isonline value. For example, [{"id":"12","isonline":1}] gives
     * {"12"=1}. Null or empty ids return an empty map without any request, and if an id repeats,
     * the later entry wins.
     */
    public static Map<String, Object> getLiveStateList(AppContext appContext, String ids) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (ids == null || "".equals(ids)) {
            return result;
        }
        try {
            String url = "http://api.videoclub.example/api/action=LiveStateList" + "ids=" + formatInput(ids);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ids", ids);
            url += "&sign=" + Sign.sign(params);
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return result;
            // This body is a top-level array, not an object.
            JSONArray jsonArr = JSON.parseArray(response);
            if (jsonArr != null && jsonArr.size() > 0) {
                JSONObject json;
                for (int i = 0; i < jsonArr.size(); i++) {
                    json = jsonArr.getObject(i, JSONObject.class);
                    result.put(json.getString("id"), json.getInteger("isonline"));
                }
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:LiveStateList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unsigned switch: returns true only when IsShow is 1.
     */
    public static boolean getYMAdIsShown(AppContext appContext) {
        boolean isShown = false;
        try {
            String url = "http://api.videoclub.example/api/action=ymadswitch";
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return isShown;
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject != null) {
                if (jsonObject.getInteger("IsShow") == 1) {
                    isShown = true;
                } else {
                    isShown = false;
                }
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:ymadswitch");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isShown;
    }

    /**
     * The body is a top-level array bound to PayProduct entries. type is sent and signed.
     */
    public static List<PayProduct> getPayProducts(AppContext appContext, int type) {
        List<PayProduct> products = null;
        String url = "http://api.videoclub.example/api/action=AppleOrder" + "type=" + type;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return products;
            products = JSONArray.parseArray(response, PayProduct.class);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:AppleOrder");
        } catch (AppException e) {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * Unsigned request; the body is a top-level array bound to GameType entries.
     */
    public static List<GameType> getGameType(AppContext appContext) {
        List<GameType> gameTypes = null;
        String url = "http://api.videoclub.example/api/action=gametype";
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return gameTypes;
            gameTypes = JSONArray.parseArray(response, GameType.class);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:gametype");
        } catch (AppException e) {
            e.printStackTrace();
        }
        return gameTypes;
    }

    /**
     * Fetches the home modules for a game type and user. The body is a top-level array bound to
     * HomeModule entries.
     */
    public static List<HomeModule> getHome(AppContext appContext, int gameType, int userId, String userToken) {
        List<HomeModule> modules = null;
        String url = "https://api.videoclub.example/api/action=newindex" + "gtype=" + gameType + "&user_id=" + userId
                + "&user_token=" + userToken;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gtype", gameType);
        params.put("user_id", userId);
        params.put("user_token", userToken);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return modules;
            modules = JSONArray.parseArray(response, HomeModule.class);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:gametype");
        } catch (AppException e) {
            e.printStackTrace();
        }
        return modules;
    }

    /**
     * Fetches page pageIndex of news for a game type. The body is a single object bound to
     * HomeModule.
     */
    public static HomeModule getNews(AppContext appContext, int gameType, int pageIndex) {
        HomeModule newsModule = null;
        String url = "http://api.videoclub.example/api/action=GetNewsVideosList" + "gtype=" + gameType + "&p=" +
                pageIndex;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gtype", gameType);
        params.put("p", pageIndex);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return newsModule;
            newsModule = JSONObject.parseObject(response, HomeModule.class);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:topchannel");
        } catch (AppException e) {
            e.printStackTrace();
        }
        return newsModule;
    }


    /**
     * Fetches the top channels for a game type. The body is a top-level array bound to TopChannel
     * entries.
     */
    public static List<TopChannel> getTopChannel(AppContext appContext, int gameType) {
        List<TopChannel> channels = null;
        String url = "http://api.videoclub.example/api/action=topchannel" + "gtype=" + gameType;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gtype", gameType);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return channels;
            channels = JSONArray.parseArray(response, TopChannel.class);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:topchannel");
        } catch (AppException e) {
            e.printStackTrace();
        }
        return channels;
    }

    /**
     * Fetches the sub-channels under ctype for a game type, each bound to SubChannel.
     */
    public static List<SubChannel> getSubChannel(AppContext appContext, int gameType, int channelType) {
        List<SubChannel> channels = null;
        String url = "http://api.videoclub.example/api/action=subchannel" + "gtype=" + gameType + "&ctype=" + channelType;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gtype", gameType);
        params.put("ctype", channelType);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return channels;
            channels = JSONArray.parseArray(response, SubChannel.class);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:subchannel");
        } catch (AppException e) {
            e.printStackTrace();
        }
        return channels;
    }

    /**
     * Returns a map that always holds two keys: isLast, from LastPage, and videos, from Content.
     * When no body arrives these stay false and null.
     */
    public static Map<String, Object> getChannelVideo(AppContext appContext, int channelId, String order, int pageIndex) {
        Map<String, Object> result = new HashMap<String, Object>();
        boolean isLast = false;
        List<ChannelVideo> videos = null;
        String url = "http://api.videoclub.example/api/action=GetChannelVideo" + "cid=" + channelId + "&order=" + order
                + "&p=" + pageIndex;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cid", channelId);
        params.put("order", order);
        params.put("p", pageIndex);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response != null && !"".equals(response)) {
                JSONObject jsonObject = JSON.parseObject(response);
                isLast = jsonObject.getBoolean("LastPage");
                // Content is written back to JSON text and parsed again into ChannelVideo beans.
                videos = JSONArray.parseArray(jsonObject.getJSONArray("Content").toJSONString(), ChannelVideo.class);
                MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:GetChannelVideo");
            }
        } catch (AppException e) {
            e.printStackTrace();
        }
        result.put("isLast", isLast);
        result.put("videos", videos);
        return result;
    }

    /**
     * Starts from an empty string rather than null, so a missing body yields "". A body without
     * Img yields null.
     */
    public static String getLaunchImgUrl(AppContext appContext) {
        String imgUrl = "";
        String url = "http://api.videoclub.example/api/action=GetLaunchImg";
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response))
                return imgUrl;
            imgUrl = JSON.parseObject(response).getString("Img");
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getLaunchImgUrl");
        } catch (AppException e) {
            e.printStackTrace();
        }
        return imgUrl;
    }

    /**
     * Unsigned request; the body is a top-level array bound to QuizRank entries.
     */
    public static List<QuizRank> getQuizRank(AppContext appContext) {
        List<QuizRank> rankList = null;
        String url = "http://api.videoclub.example/api/action=GetQuizTop";
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response)) {
                return rankList;
            }
            rankList = JSONArray.parseArray(response, QuizRank.class);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getQuizRank");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rankList;
    }

    /**
     * Fetches the logged-in user's quiz standing. Ranking is stored as text and Gold as a
     * BigDecimal in the extras of a new CommonResponse. The result is null when no body arrives.
     */
    public static CommonResponse getUserQuizRank(AppContext appContext) {
        CommonResponse result = null;
        Map<String, Object> params = new HashMap<String, Object>();
        int userId = appContext.getLoginId();
        String userToken = appContext.getLoginToken();
        String url = "https://api.videoclub.example/api/action=GetQuizTopRankinguser_id=" + userId + "&user_token=" + userToken;
        params.put("user_id", userId);
        params.put("user_token", userToken);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response)) {
                return result;
            }
            JSONObject jsonObject = JSONObject.parseObject(response);
            if (jsonObject != null) {
                result = new CommonResponse();
                result.getExtras().put("ranking", jsonObject.getString("Ranking"));
                result.getExtras().put("gold", jsonObject.getBigDecimal("Gold"));
            }
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:getQuizRank");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * No request is made: the method returns the same fixed list of twelve strings whatever the
     * video id.
     */
    public static List<String> getHotBarrages(AppContext appContext, int videoId) {
        List<String> hotBarrages = new ArrayList<>();
        hotBarrages.add("66666666666666666666666666");
        hotBarrages.add("不作死就不会死啊");
        hotBarrages.add("23333333333333");
        hotBarrages.add("主播，求BGM");
        hotBarrages.add("主播不要逗");
        hotBarrages.add("色情主播，我报警了！");
        hotBarrages.add("瞬间爆炸");
        hotBarrages.add("笑尿了");
        hotBarrages.add("喜闻乐见");
        hotBarrages.add("花式补刀");
        hotBarrages.add("浪的飞起");
        hotBarrages.add("哈哈哈啊啊");
        return hotBarrages;
    }

    /**
     * Searches by the given id, sent as dota2id, and binds the whole body to SteamUser.
     */
    public static SteamUser getSteamUser(AppContext appContext, String userId) {
        SteamUser users = null;
        Map<String, Object> params = new HashMap<String, Object>();
        String url = "http://api.videoclub.example/api/action=dota2search" + "dota2id=" + userId;
        params.put("dota2id", userId);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response)) {
                return users;
            }
            users = JSONObject.parseObject(response, SteamUser.class);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:dota2search");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Requests an SMS code for mobile and binds the whole body to CommonResponse by field names.
     * The result is null when no body arrives.
     */
    public static CommonResponse getVerificationCode(AppContext appContext, String mobile) {
        CommonResponse result = null;
        Map<String, Object> params = new HashMap<String, Object>();
        String url = "http://api.videoclub.example/api/action=GetSMS" + "mobile=" + mobile;
        params.put("mobile", mobile);
        url += "&sign=" + Sign.sign(params);
        try {
            String response = HttpHelper.get(url, "utf-8");
            if (response == null || "".equals(response)) {
                return result;
            }
            result = JSONObject.parseObject(response, CommonResponse.class);
            MobclickAgent.onEvent(appContext, "NetWorkRequest_Action:GetSMS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Encodes a value for the query as UTF-8 form data, so spaces become + and reserved characters
     * become percent escapes. For example, "a b&c" becomes "a+b%26c". Null, empty input or an
     * encoding failure give "".
     */
    private static String formatInput(String input) {
        try {
            if (input == null || "".equals(input))
                return "";
            else {
                return URLEncoder.encode(input, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
