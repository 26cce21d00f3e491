// Stand-in for the main app's backend API: /api/action=NAME..., answers computed from the request and Store.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MainApi {

    interface Action {
        Object run(Map<String, String> p);
    }

    /** Action name as the URLs write it -> handler. */
    static final Map<String, Action> ACTIONS = new HashMap<>();

    static {
        ACTIONS.put("login", MainApi::login);
        ACTIONS.put("register", MainApi::register);
        ACTIONS.put("userinfo", MainApi::userinfo);
        ACTIONS.put("GetSMS", MainApi::getSms);
        ACTIONS.put("checkmobile", MainApi::checkMobile);
        ACTIONS.put("checkSMS", MainApi::checkSms);
        ACTIONS.put("config", MainApi::config);
        ACTIONS.put("gametype", MainApi::gameType);
        ACTIONS.put("GetLaunchImg", p -> json("Img", Store.data.getString("launchImg")));
        ACTIONS.put("newindex", MainApi::newIndex);
        ACTIONS.put("topchannel", p -> Store.where("topChannels", "gtype", p.get("gtype")));
        ACTIONS.put("subchannel", MainApi::subChannel);
        // shop (issue L): skins, lottery, check-in and missions, mall and referral, quiz ranking, pay
        ACTIONS.put("userskin", ShopApi::skins);
        ACTIONS.put("recommendskin", ShopApi::skinBanners);
        ACTIONS.put("buyskin", ShopApi::buySkin);
        ACTIONS.put("skinfile", ShopApi::skinFile);
        ACTIONS.put("bonus2", ShopApi::draw);
        ACTIONS.put("getbonus", ShopApi::drawRecords);
        ACTIONS.put("postcheck", ShopApi::checkIn);
        ACTIONS.put("missioninfo", ShopApi::missions);
        ACTIONS.put("completemission", ShopApi::completeMission);
        ACTIONS.put("referenceprizelist", ShopApi::prizes);
        ACTIONS.put("getreferenceprize", ShopApi::exchange);
        ACTIONS.put("referenceuserrecord", ShopApi::records);
        ACTIONS.put("referenceindex", ShopApi::referralPage);
        ACTIONS.put("checkreference", ShopApi::enterCode);
        ACTIONS.put("GetQuizTop", ShopApi::quizTop);
        ACTIONS.put("GetQuizTopRanking", ShopApi::quizRanking);
        ACTIONS.put("AppleOrder", ShopApi::products);
        ACTIONS.put("GetAliPayInfo", ShopApi::alipayOrder);
        ACTIONS.put("weixinpay", ShopApi::wechatOrder);
        ACTIONS.put("weixinpaystate", ShopApi::wechatState);
        // account (issue H): passwords, bound accounts, portraits, feedback
        ACTIONS.put("setpassword", AccountApi::setPassword);
        ACTIONS.put("changepw", AccountApi::changePassword);
        ACTIONS.put("bindaccount", AccountApi::bindAccount);
        ACTIONS.put("getalllogo", AccountApi::portraits);
        ACTIONS.put("changelogo", AccountApi::changePortrait);
        ACTIONS.put("feedback", AccountApi::feedback);
        // G: video detail, play urls, recommendations, comments, barrages, collections, subscriptions
        ACTIONS.put("videoinfo", MainApi::videoInfo);
        ACTIONS.put("supervideourl", MainApi::superVideoUrl);
        ACTIONS.put("recommendvideo", MainApi::recommendVideo);
        ACTIONS.put("bloglogin", MainApi::blogLogin);
        ACTIONS.put("getcommentnext", MainApi::getCommentNext);
        ACTIONS.put("blogpubreply", MainApi::blogPubReply);
        ACTIONS.put("blogpubcomment", MainApi::blogPubComment);
        ACTIONS.put("getbarrage", MainApi::getBarrage);
        ACTIONS.put("postbarrage", MainApi::postBarrage);
        ACTIONS.put("postcollect", p -> collect(p, true));
        ACTIONS.put("delcollect", p -> collect(p, false));
        ACTIONS.put("getcollect", MainApi::getCollect);
        ACTIONS.put("postsubscribe", p -> subscribe(p, true));
        ACTIONS.put("delsubscribe", p -> subscribe(p, false));
        ACTIONS.put("getsubscribe", MainApi::getSubscribe);
        // downloads, play records and collections (issue I)
        ACTIONS.put("LiveStateList", MainApi::liveStateList);
        ACTIONS.put("delallcollect", MainApi::delAllCollect);
    }

    /** Home module types (HomeModuleType keys). */
    static final int MODULE_BANNER = 1, MODULE_CHANNEL = 2, MODULE_GAME = 3, MODULE_NEWS = 4, MODULE_QUIZ = 5;
    /** HomeModuleNews.NewsType key of a news item that opens a video. */
    static final int NEWS_VIDEO = 2;

    /**
     * Answers "NAME" followed by its parameters, joined with "&", "?" or nothing; null for an unknown
     * action. The longest known name wins, so "GetQuizTopRankinguser_id=1" is GetQuizTopRanking.
     */
    static Object answer(String rest, Map<String, String> params) {
        String name = null;
        for (String action : ACTIONS.keySet()) {
            if (rest.startsWith(action) && (name == null || action.length() > name.length())) {
                name = action;
            }
        }
        if (name == null) {
            return null;
        }
        ApiServer.parseForm(rest.substring(name.length()), params);
        return ACTIONS.get(name).run(params);
    }

    static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    static int number(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /** Login/register type -> { request parameter, user field } naming the account. */
    private static String[] account(int type) {
        switch (type) {
            case 2: return new String[]{"qq_uid", "qq_uid"};
            case 3: return new String[]{"wb_uid", "wb_uid"};
            case 4: return new String[]{"wx_uid", "wx_uid"};
            case 5: return new String[]{"user_mobile", "user_mobile"};
            default: return new String[]{"user_mail", "user_email"};
        }
    }

    /** Types 1 (mail) and 5 (mobile) log in with a password; 2 to 4 with a third-party uid. */
    private static boolean local(int type) {
        return type == 1 || type == 5;
    }

    static Object login(Map<String, String> p) {
        int type = number(p, "type");
        String[] account = account(type);
        JSONObject user = Store.findUser(account[1], p.get(account[0]));
        if (user == null || local(type) && !Store.passwordMatches(user, p.get("password"))) {
            return json("valid", 1);
        }
        return json("valid", 0, "user_id", user.get("user_id"), "user_token", Store.newToken(user));
    }

    static Object register(Map<String, String> p) {
        int type = number(p, "type");
        String[] account = account(type);
        String name = p.get(account[0]);
        if (empty(name) || Store.findUser(account[1], name) != null || local(type) && empty(p.get("password"))) {
            return json("valid", 1);
        }
        JSONObject user = Store.addUser(type, p.get("user_name"), p.get("password"));
        user.put(account[1], name);
        return json("valid", 0, "user_id", user.get("user_id"), "user_token", user.get("user_token"));
    }

    static Object userinfo(Map<String, String> p) {
        JSONObject user = Store.authorized(p.get("user_id"), p.get("user_token"));
        if (user == null) {
            return json("valid", 1);
        }
        JSONObject info = new JSONObject(new HashMap<>(user));
        info.remove("password");
        info.put("valid", 0);
        info.put("user_newjggold", user.get("user_gold"));
        info.put("bindmobile", !empty(user.getString("user_mobile")));
        info.put("bindqq", user.containsKey("qq_uid"));
        info.put("bindwb", user.containsKey("wb_uid"));
        info.put("bindwx", user.containsKey("wx_uid"));
        return info;
    }

    static Object getSms(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (empty(mobile)) {
            return json("Code", -1, "Message", "Enter a mobile number");
        }
        return json("Code", 0, "Message", "SMS code " + Store.sendSms(mobile) + " sent");
    }

    static Object checkMobile(Map<String, String> p) {
        return json("Code", Store.findUser("user_mobile", p.get("mobile")) == null ? 0 : 1);
    }

    static Object checkSms(Map<String, String> p) {
        return json("Code", Store.smsMatches(p.get("mobile"), p.get("code")) ? 0 : 1);
    }

    static Object config(Map<String, String> p) {
        JSONObject user = Store.authorized(p.get("user_id"), p.get("user_token"));
        if (user == null) {
            return json("valid", 1, "success", 0);
        }
        user.put("ispush", number(p, "ispush"));
        return json("valid", 0, "success", 1);
    }

    static Object gameType(Map<String, String> p) {
        List<JSONObject> types = new ArrayList<>();
        for (JSONObject game : Store.list("games")) {
            types.add(json("gtype", game.getString("id"), "name", game.get("name"), "img", game.get("logo"),
                    "index", game.get("index")));
        }
        return types;
    }

    static Object subChannel(Map<String, String> p) {
        List<JSONObject> channels = new ArrayList<>();
        for (JSONObject channel : Store.where("subChannels", "gtype", p.get("gtype"))) {
            if (channel.getString("ctype").equals(p.get("ctype"))) {
                channels.add(channel);
            }
        }
        return channels;
    }

    /** Rows of a seeded list for a game type; game type 0 (recommend) takes them all. */
    static List<JSONObject> ofGame(String list, int gtype) {
        return gtype == 0 ? Store.list(list) : Store.where(list, "gtype", gtype);
    }

    static List<JSONObject> videoItems(List<JSONObject> videos) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject v : videos) {
            items.add(json("videoId", v.get("id"), "title", v.get("title"), "img", v.get("img"),
                    "playCount", v.get("playCount"), "duration", v.get("duration")));
        }
        return items;
    }

    static JSONObject module(int type, Object title, Object jumpId, Object ctype, List<JSONObject> content) {
        return json("type", type, "title", title, "jumpId", jumpId, "ctype", ctype, "content", content);
    }

    /** Home page of a game type: banner, then its channels (each game for recommend), news and quizzes. */
    static Object newIndex(Map<String, String> p) {
        int gtype = number(p, "gtype");
        List<JSONObject> modules = new ArrayList<>();
        modules.add(module(MODULE_BANNER, "Top videos", gtype, 0, videoItems(ofGame("videos", gtype))));
        if (gtype == 0) {
            for (JSONObject game : Store.list("games")) {
                modules.add(module(MODULE_GAME, game.get("name"), game.get("id"), 0,
                        videoItems(Store.where("videos", "gtype", game.get("id")))));
            }
        } else {
            for (JSONObject top : Store.where("topChannels", "gtype", gtype)) {
                List<JSONObject> videos = new ArrayList<>();
                Object firstCid = null;
                for (JSONObject sub : Store.where("subChannels", "gtype", gtype)) {
                    if (sub.get("ctype").equals(top.get("ctype"))) {
                        firstCid = firstCid == null ? sub.get("cid") : firstCid;
                        videos.addAll(Store.where("videos", "cid", sub.get("cid")));
                    }
                }
                modules.add(module(MODULE_CHANNEL, top.get("name"), firstCid, top.get("ctype"), videoItems(videos)));
            }
        }
        List<JSONObject> news = new ArrayList<>();
        for (JSONObject n : ofGame("news", gtype)) {
            boolean video = n.getIntValue("type") == NEWS_VIDEO;
            news.add(json("id", video ? n.get("videoId") : n.get("id"), "type", n.get("type"), "title", n.get("title"),
                    "image", n.get("image"), "pubTime", n.get("time"), "tag", n.get("tag"), "tagColor", n.get("tagColor")));
        }
        modules.add(module(MODULE_NEWS, "News", gtype, 0, news));
        List<JSONObject> quizzes = new ArrayList<>();
        for (JSONObject q : ofGame("quizzes", gtype)) {
            quizzes.add(json("ctid", q.get("id"), "title", q.get("title"), "aName", q.get("aName"), "aLogo", q.get("aLogo"),
                    "bName", q.get("bName"), "bLogo", q.get("bLogo"), "score", q.get("score"), "status", q.get("status")));
        }
        modules.add(module(MODULE_QUIZ, "Quizzes", gtype, 0, quizzes));
        return modules;
    }

    // G: video detail, play urls, recommendations, comments, barrages, collections, subscriptions

    /** Posted comments (rid, tid, uid, nick, portrait, content, pubtime, loft, likers, replies). */
    static final List<JSONObject> comments = new ArrayList<>();
    /** Posted barrages (video, barrage, videoTime, color). */
    static final List<JSONObject> barrages = new ArrayList<>();
    /** Streams a video is served in: resolution key, format value, stream type, kbit/s. */
    static final Object[][] STREAMS = {{0, "super", "hd2", 1500}, {1, "high", "mp4", 800}, {2, "normal", "flv", 400}};

    static List<JSONObject> rows(List<JSONObject> list, String field, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : list) {
            if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
                rows.add(row);
            }
        }
        return rows;
    }

    static JSONObject video(Object checkId) {
        List<JSONObject> rows = Store.where("videos", "id", checkId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A user's list of ids kept under that key (collected videos, subscribed hosts). */
    static List<Object> ids(JSONObject user, String key) {
        if (!user.containsKey(key)) {
            user.put(key, new com.alibaba.fastjson.JSONArray());
        }
        return user.getJSONArray(key);
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
    }

    /** A video as Video.parse reads it, with the asking user's booked/collected flags (user may be null). */
    static JSONObject videoInfoOf(JSONObject v, JSONObject user) {
        JSONObject host = Store.where("hosts", "id", v.get("hostId")).get(0);
        int subscribers = 0;
        for (JSONObject u : Store.users) {
            subscribers += u.containsKey("subscribes") && ids(u, "subscribes").contains(host.getInteger("id")) ? 1 : 0;
        }
        int tid = v.getIntValue("id");
        return json("id", v.get("id"), "checkid", v.get("id"), "title", v.get("title"), "img", v.get("img"),
                "playcount", v.get("playCount"), "commentcount", rows(comments, "tid", tid).size(),
                "bookcount", rows(barrages, "video", tid).size(), "favourcount", subscribers,
                "postdate", v.get("time"), "tid", tid, "apisource", 1, "posterid", host.get("id"),
                "postername", host.get("name"), "posterlogo", host.get("logo"), "islive", false,
                "booked", user != null && ids(user, "subscribes").contains(host.getInteger("id")),
                "collected", user != null && ids(user, "collects").contains(v.getInteger("id")));
    }

    static Object videoInfo(Map<String, String> p) {
        JSONObject v = video(p.get("video_checkedid"));
        return v == null ? json("valid", 1) : json("valid", 0, "info", videoInfoOf(v, Store.authorized(p.get("user_id"), p.get("user_token"))));
    }

    /** The streams of a video; "url" is the one of the format asked for, else the first. */
    static Object superVideoUrl(Map<String, String> p) {
        JSONObject v = video(p.get("video_checkedid"));
        if (v == null) {
            return json("valid", 1);
        }
        List<JSONObject> list = new ArrayList<>();
        String url = null;
        for (Object[] stream : STREAMS) {
            String streamUrl = v.getString("url").replace(".mp4", "-" + stream[1] + ".mp4");
            list.add(json("type", stream[2], "size", v.getIntValue("duration") * (int) stream[3] / 8 / 1024 + 1,
                    "url", streamUrl, "resolution", stream[0]));
            if (url == null || stream[1].equals(p.get("format"))) {
                url = streamUrl;
            }
        }
        return json("valid", 0, "url", url, "list", list);
    }

    /** The other videos of the same game type. */
    static Object recommendVideo(Map<String, String> p) {
        JSONObject v = video(p.get("video_checkedid"));
        List<JSONObject> contents = new ArrayList<>();
        if (v != null) {
            for (JSONObject other : Store.where("videos", "gtype", v.get("gtype"))) {
                if (!other.get("id").equals(v.get("id"))) {
                    contents.add(videoInfoOf(other, null));
                }
            }
        }
        return json("recommend", json("count", contents.size(), "contents", contents));
    }

    /** The forum account of a logged-in user: same id, its token is the user's token. */
    static Object blogLogin(Map<String, String> p) {
        JSONObject user = Store.authorized(p.get("user_id"), p.get("user_token"));
        return user == null ? json("valid", 1) : json("valid", 0, "uid", user.get("user_id"), "nick", user.get("user_name"),
                "portrait", user.get("user_portrait"), "token", user.get("user_token"));
    }

    /** Comments of a topic, newest first, ten at a time after the rid "nextrid" (0 or less: from the top). */
    static Object getCommentNext(Map<String, String> p) {
        List<JSONObject> all = rows(comments, "tid", number(p, "tid"));
        int next = number(p, "nextrid");
        List<JSONObject> list = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && list.size() < 10; i--) {
            JSONObject c = all.get(i);
            if (next <= 0 || c.getIntValue("rid") < next) {
                List<?> likers = c.getJSONArray("likers");
                list.add(json("rid", c.get("rid"), "uid", c.get("uid"), "nick", c.get("nick"), "level", "1",
                        "portrait", c.get("portrait"), "pubtime", c.get("pubtime"), "vip", 0, "loft", c.get("loft"),
                        "content", c.get("content"), "img", new ArrayList<>(), "like", likers.size(),
                        "islike", likers.contains(number(p, "uid")) ? 1 : 0, "commentlist", c.get("replies")));
            }
        }
        return json("count", all.size(), "list", list);
    }

    /** The forum user posting: uid and token as bloglogin gave them. Null with an error answer in result[0]. */
    static JSONObject poster(Map<String, String> p, Object[] result) {
        JSONObject user = Store.authorized(p.get("uid"), p.get("token"));
        if (user == null) {
            result[0] = json("Code", 2, "Message", "Please log in first");
        } else if (empty(p.get("content")) || p.get("content").trim().isEmpty()) {
            result[0] = json("Code", 1, "Message", "Write something first");
            user = null;
        }
        return user;
    }

    /** A new comment on a topic (a video's tid). */
    static Object blogPubReply(Map<String, String> p) {
        Object[] error = new Object[1];
        JSONObject user = poster(p, error);
        if (user == null) {
            return error[0];
        }
        boolean anonymous = number(p, "anonymous") == 1;
        comments.add(json("rid", comments.size() + 1, "tid", number(p, "tid"), "uid", user.get("user_id"),
                "nick", anonymous ? "Anonymous" : user.get("user_name"), "portrait", user.get("user_portrait"),
                "content", p.get("content"), "pubtime", now(), "loft", rows(comments, "tid", number(p, "tid")).size() + 1,
                "likers", new com.alibaba.fastjson.JSONArray(), "replies", new com.alibaba.fastjson.JSONArray()));
        return json("Code", 0, "Message", "Comment posted");
    }

    /** A reply to the comment "rid". */
    static Object blogPubComment(Map<String, String> p) {
        Object[] error = new Object[1];
        JSONObject user = poster(p, error);
        List<JSONObject> target = rows(comments, "rid", number(p, "rid"));
        if (user == null || target.isEmpty()) {
            return user == null ? error[0] : json("Code", 3, "Message", "No such comment");
        }
        target.get(0).getJSONArray("replies").add(json("nick", number(p, "anonymous") == 1 ? "Anonymous" : user.get("user_name"),
                "content", p.get("content"), "pubtime", now()));
        return json("Code", 0, "Message", "Reply posted");
    }

    static Object getBarrage(Map<String, String> p) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : rows(barrages, "video", number(p, "video_checkedid"))) {
            list.add(json("barrage", b.get("barrage"), "videoTime", b.get("videoTime"), "color", b.get("color")));
        }
        list.sort((a, b) -> a.getIntValue("videoTime") - b.getIntValue("videoTime"));
        return json("count", list.size(), "contents", list);
    }

    static Object postBarrage(Map<String, String> p) {
        JSONObject user = Store.authorized(p.get("user_id"), p.get("user_token"));
        if (user == null || empty(p.get("barrage")) || video(p.get("video_checkedid")) == null) {
            return json("valid", 1, "success", 0);
        }
        barrages.add(json("video", number(p, "video_checkedid"), "barrage", p.get("barrage"),
                "videoTime", number(p, "barrage_videotime"), "color", p.get("color"), "uid", user.get("user_id")));
        return json("valid", 0, "success", 1);
    }

    /** Adds or removes a video in the user's collection. */
    static Object collect(Map<String, String> p, boolean add) {
        JSONObject user = Store.authorized(p.get("user_id"), p.get("user_token"));
        JSONObject v = video(p.get("video_checkedid"));
        if (user == null || v == null) {
            return json("valid", 1, "success", 0);
        }
        List<Object> collects = ids(user, "collects");
        boolean changed = add ? !collects.contains(v.getInteger("id")) && collects.add(v.getInteger("id"))
                : collects.remove(v.getInteger("id"));
        return json("valid", 0, "success", changed ? 1 : 0);
    }

    static Object getCollect(Map<String, String> p) {
        JSONObject user = Store.authorized(p.get("user_id"), p.get("user_token"));
        List<JSONObject> contents = new ArrayList<>();
        if (user != null) {
            for (Object id : ids(user, "collects")) {
                contents.add(videoInfoOf(video(id), user));
            }
        }
        return json("valid", user == null ? 1 : 0, "count", contents.size(), "contents", contents);
    }

    /** Follows or unfollows the host "posterid". */
    static Object subscribe(Map<String, String> p, boolean add) {
        JSONObject user = Store.authorized(p.get("user_id"), p.get("user_token"));
        List<JSONObject> host = Store.where("hosts", "id", p.get("posterid"));
        if (user == null || host.isEmpty()) {
            return json("valid", 1, "success", 0);
        }
        List<Object> subscribes = ids(user, "subscribes");
        Integer id = host.get(0).getInteger("id");
        boolean changed = add ? !subscribes.contains(id) && subscribes.add(id) : subscribes.remove(id);
        return json("valid", 0, "success", changed ? 1 : 0);
    }

    /** The videos of the hosts the user follows. */
    static Object getSubscribe(Map<String, String> p) {
        JSONObject user = Store.authorized(p.get("user_id"), p.get("user_token"));
        List<JSONObject> contents = new ArrayList<>();
        if (user != null) {
            for (JSONObject v : Store.list("videos")) {
                if (ids(user, "subscribes").contains(v.getInteger("hostId"))) {
                    contents.add(videoInfoOf(v, user));
                }
            }
        }
        return json("valid", user == null ? 1 : 0, "count", contents.size(), "contents", contents);
    }

    // ---- downloads, play records and collections (issue I) ----

    /** Whether each live channel of ids ("501|502") is on air. */
    static Object liveStateList(Map<String, String> p) {
        List<JSONObject> states = new ArrayList<>();
        for (String id : String.valueOf(p.get("ids")).split("\\|")) {
            for (JSONObject live : Store.where("lives", "id", id)) {
                states.add(json("id", live.get("id"), "isonline", live.get("online")));
            }
        }
        return states;
    }

    /** Empties the user's collection: success 1 when it held a video. */
    static Object delAllCollect(Map<String, String> p) {
        JSONObject user = Store.authorized(p.get("user_id"), p.get("user_token"));
        if (user == null) {
            return json("valid", 1, "success", 0);
        }
        List<Object> collects = ids(user, "collects");
        boolean changed = !collects.isEmpty();
        collects.clear();
        return json("valid", 0, "success", changed ? 1 : 0);
    }
}
