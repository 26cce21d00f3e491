// Stand-in for the main app's backend API: /api/action=NAME..., answers computed from the request and Store.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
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
        // shop: skins, lottery, check-in and missions, mall and referral, quiz ranking, pay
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
        // account: passwords, bound accounts, portraits, feedback
        ACTIONS.put("setpassword", AccountApi::setPassword);
        ACTIONS.put("changepw", AccountApi::changePassword);
        ACTIONS.put("bindaccount", AccountApi::bindAccount);
        ACTIONS.put("getalllogo", AccountApi::portraits);
        ACTIONS.put("changelogo", AccountApi::changePortrait);
        ACTIONS.put("feedback", AccountApi::feedback);
        // video detail, play urls, recommendations, comments, barrages, collections, subscriptions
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
        // downloads, play records and collections
        ACTIONS.put("LiveStateList", MainApi::liveStateList);
        ACTIONS.put("delallcollect", MainApi::delAllCollect);
        // main screen: channel videos, news pages, rankings
        ACTIONS.put("GetChannelVideo", MainApi::channelVideos);
        ACTIONS.put("GetNewsVideosList", MainApi::newsPage);
        ACTIONS.put("hot2", MainApi::hot);
        // search and Steam players
        ACTIONS.put("search", MainApi::search);
        ACTIONS.put("advertisement", MainApi::advertisement);
        ACTIONS.put("dota2search", MainApi::dota2Search);
        // Forum; bloglogin, blogpubreply and blogpubcomment are the video detail's above, on the same replies
        ACTIONS.put("blogindex", MainApi::blogIndex);
        ACTIONS.put("blogpage", MainApi::blogWebPage);
        ACTIONS.put("blogtopiclist", MainApi::blogTopicList);
        ACTIONS.put("blogtopic", p -> blogTopic(blogRow("blogTopics", "tid", p.get("tid"))));
        ACTIONS.put("blogreplylist", p -> json("list", blogReplies(p.get("tid"), p.get("lastrid"))));
        ACTIONS.put("blogreply", p -> blogReply(p.get("rid")));
        ACTIONS.put("blogcommentlist", p -> json("list", blogComments(p.get("rid"), p.get("lastcid"))));
        ACTIONS.put("bloglike", p -> blogMark(p, "likers"));
        ACTIONS.put("blogreport", p -> blogMark(p, "reporters"));
        ACTIONS.put("blogupload", MainApi::blogUpload);
        ACTIONS.put("blogpubtopic", MainApi::blogPubTopic);
        ACTIONS.put("blogpostreply", MainApi::blogPostReply);
        ACTIONS.put("blogreplymessage", MainApi::blogReplyMessage);
        ACTIONS.put("bloggetreplycount", MainApi::blogReplyCount);
        // live streams
        ACTIONS.put("getliveurl", MainApi::liveUrl);
        // newest videos
        ACTIONS.put("getnewvideos", MainApi::newVideos);
    }

    /** Home module types (HomeModuleType keys). */
    static final int MODULE_BANNER = 1, MODULE_CHANNEL = 2, MODULE_GAME = 3, MODULE_NEWS = 4, MODULE_QUIZ = 5;
    static final int MODULE_SUBSCRIBE = 6, MODULE_LIVE = 8, MODULE_RANK = 9, MODULE_ALBUM = 11, MODULE_SEARCH = 12;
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
        info.put("user_newjggold", ShopApi.quizIncome(user));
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
        modules.add(module(MODULE_SEARCH, "Search", gtype, 0, new ArrayList<>()));
        modules.add(module(MODULE_BANNER, "Top videos", gtype, 0, videoItems(ofGame("videos", gtype))));
        modules.add(module(MODULE_SUBSCRIBE, "Followed hosts", gtype, 0, videoItems(followedVideos(p))));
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
        modules.add(module(MODULE_LIVE, "Live", gtype, 0, liveItems(gtype)));
        if (gtype != 0) {
            modules.add(module(MODULE_ALBUM, "Albums", gtype, 0, albumItems(gtype)));
        }
        modules.add(module(MODULE_RANK, "Rankings", gtype, 0, new ArrayList<>()));
        List<JSONObject> news = newsItems(gtype, 1);
        modules.add(module(MODULE_NEWS, "News", gtype, 0, news));
        List<JSONObject> quizzes = new ArrayList<>();
        for (JSONObject q : ofGame("quizzes", gtype)) {
            quizzes.add(json("ctid", q.get("id"), "title", q.get("title"), "aName", q.get("aName"), "aLogo", q.get("aLogo"),
                    "bName", q.get("bName"), "bLogo", q.get("bLogo"), "score", q.get("score"), "status", q.get("status")));
        }
        modules.add(module(MODULE_QUIZ, "Quizzes", gtype, 0, quizzes));
        return modules;
    }

    // video detail, play urls, recommendations, comments, barrages, collections, subscriptions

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

    /**
     * The streams of a video, one a format of its m3u8 playlist or else of its single file (data.json's "m3u8"
     * or "url"); "url" is the one of the format asked for, else the first.
     */
    static Object superVideoUrl(Map<String, String> p) {
        JSONObject v = video(p.get("video_checkedid"));
        String source = v == null ? null : v.containsKey("m3u8") ? v.getString("m3u8") : v.getString("url");
        if (source == null) {
            return json("valid", 1);
        }
        List<JSONObject> list = new ArrayList<>();
        String url = null;
        for (Object[] stream : STREAMS) {
            String streamUrl = source.replaceAll("\\.(mp4|m3u8)$", "-" + stream[1] + ".$1");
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
        blogReplied(comments.get(comments.size() - 1));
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
        blogCommented(target.get(0), user, target.get(0).get("uid"), 2);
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

    // ---- downloads, play records and collections ----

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

    /* ---------- main screen: channel videos, news pages, rankings, followed hosts' videos ---------- */

    static final int NEWS_PAGE = 2, CHANNEL_PAGE = 10;

    /** Page p (from 0) of a sub-channel's videos, newest first. */
    static Object channelVideos(Map<String, String> p) {
        List<JSONObject> videos = Store.where("videos", "cid", p.get("cid"));
        videos.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
        int from = Math.min(videos.size(), number(p, "p") * CHANNEL_PAGE);
        int to = Math.min(videos.size(), from + CHANNEL_PAGE);
        List<JSONObject> content = new ArrayList<>();
        for (JSONObject v : videos.subList(from, to)) {
            content.add(json("vid", v.get("id"), "title", v.get("title"), "published", v.get("time"),
                    "acount", v.get("playCount")));
        }
        return json("LastPage", to == videos.size(), "Content", content);
    }

    /** Page (from 1) of a game type's news, NEWS_PAGE items each. */
    static List<JSONObject> newsItems(int gtype, int page) {
        List<JSONObject> news = new ArrayList<>();
        List<JSONObject> all = ofGame("news", gtype);
        for (JSONObject n : all.subList(Math.min(all.size(), (page - 1) * NEWS_PAGE), Math.min(all.size(), page * NEWS_PAGE))) {
            boolean video = n.getIntValue("type") == NEWS_VIDEO;
            JSONObject item = json("id", video ? n.get("videoId") : n.get("id"), "type", n.get("type"),
                    "title", n.get("title"), "image", n.get("image"), "pubTime", n.get("time"), "tag", n.get("tag"),
                    "tagColor", n.get("tagColor"));
            if (video) {
                JSONObject v = Store.where("videos", "id", n.get("videoId")).get(0);
                item.put("duration", String.format("%02d:%02d", v.getIntValue("duration") / 60, v.getIntValue("duration") % 60));
                item.put("pCount", v.get("playCount"));
            }
            news.add(item);
        }
        return news;
    }

    static Object newsPage(Map<String, String> p) {
        int gtype = number(p, "gtype"), page = number(p, "p");
        JSONObject module = module(MODULE_NEWS, "News", gtype, 0, newsItems(gtype, page));
        module.put("lastPage", page * NEWS_PAGE >= ofGame("news", gtype).size());
        return module;
    }

    static List<JSONObject> liveItems(int gtype) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject live : ofGame("lives", gtype)) {
            items.add(json("liveId", live.get("id"), "name", live.get("name"), "image", live.get("image")));
        }
        return items;
    }

    /** A game type's sub-channels as albums, each opening its channel. */
    static List<JSONObject> albumItems(int gtype) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject sub : Store.where("subChannels", "gtype", gtype)) {
            items.add(json("linkTopChannel", sub.get("ctype"), "linkSubChannel", sub.getString("cid"),
                    "name", sub.get("name"), "img", sub.get("logo")));
        }
        return items;
    }

    /** Videos of the hosts the user (by id and token) follows; none for a visitor. */
    static List<JSONObject> followedVideos(Map<String, String> p) {
        JSONObject user = Store.authorized(p.get("user_id"), p.get("user_token"));
        List<JSONObject> videos = new ArrayList<>();
        for (JSONObject v : user == null ? new ArrayList<JSONObject>() : Store.list("videos")) {
            if (ids(user, "subscribes").contains(v.getInteger("hostId"))) {
                videos.add(v);
            }
        }
        return videos;
    }

    /** Rankings of a game type (client_type): recent, most played and most followed-host videos; hosts by followers. */
    static Object hot(Map<String, String> p) {
        int gtype = number(p, "client_type");
        JSONObject user = Store.findUser("user_id", p.get("user_id"));
        List<JSONObject> collected = new ArrayList<>();
        for (JSONObject v : ofGame("videos", gtype)) {
            if (collectors(v) > 0) {
                collected.add(v);
            }
        }
        collected.sort((a, b) -> collectors(b) - collectors(a));
        List<JSONObject> hosts = new ArrayList<>();
        for (JSONObject host : Store.list("hosts")) {
            int followers = 0;
            for (JSONObject u : Store.users) {
                followers += ids(u, "subscribes").contains(host.getInteger("id")) ? 1 : 0;
            }
            hosts.add(json("id", host.get("id"), "name", host.get("name"), "logo", host.get("logo"),
                    "tag", new ArrayList<>(), "account", Store.where("videos", "hostId", host.get("id")).size(),
                    "subnumber", followers, "issub", user != null && ids(user, "subscribes").contains(host.getInteger("id")) ? 1 : 0));
        }
        hosts.sort((a, b) -> b.getIntValue("subnumber") - a.getIntValue("subnumber"));
        return json("hot", ranking(mostPlayed(gtype, 3)), "week", ranking(mostPlayed(gtype, 7)), "video", ranking(collected),
                "poster", json("count", hosts.size(), "contents", hosts));
    }

    /** The game type's videos of the data's last days (up to its newest video's day), most played first. */
    static List<JSONObject> mostPlayed(int gtype, int days) {
        String newest = "";
        for (JSONObject v : Store.list("videos")) {
            newest = v.getString("time").compareTo(newest) > 0 ? v.getString("time") : newest;
        }
        String from = LocalDate.parse(newest.substring(0, 10)).minusDays(days - 1).toString();
        List<JSONObject> videos = new ArrayList<>();
        for (JSONObject v : ofGame("videos", gtype)) {
            if (v.getString("time").compareTo(from) >= 0) {
                videos.add(v);
            }
        }
        videos.sort((a, b) -> b.getIntValue("playCount") - a.getIntValue("playCount"));
        return videos;
    }

    /** How many users have collected the video. */
    static int collectors(JSONObject v) {
        int count = 0;
        for (JSONObject u : Store.users) {
            count += ids(u, "collects").contains(v.getInteger("id")) ? 1 : 0;
        }
        return count;
    }

    static JSONObject ranking(List<JSONObject> videos) {
        List<JSONObject> contents = new ArrayList<>();
        for (JSONObject v : videos) {
            contents.add(videoInfoOf(v, null));
        }
        return json("count", contents.size(), "contents", contents);
    }

    // ---- search and Steam players ----

    /** Videos per search page, as the search screens count them (PAGE_SIZE). */
    static final int SEARCH_PAGE = 30;

    static JSONObject first(List<JSONObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Videos of the game type (client_type, 0 all) whose title holds the keyword, in the order asked, one page. */
    static Object search(Map<String, String> p) {
        String keyword = String.valueOf(p.get("keyword")).toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject v : ofGame("videos", number(p, "client_type"))) {
            if (!empty(p.get("keyword")) && v.getString("title").toLowerCase().contains(keyword)) {
                found.add(videoInfoOf(v, null));
            }
        }
        String order = String.valueOf(p.get("order"));
        Comparator<JSONObject> by = order.equals("time") ? Comparator.comparing(v -> v.getString("postdate"))
                : Comparator.comparingInt(v -> v.getIntValue(order.equals("comment") ? "commentcount"
                : order.equals("apple") ? "applecount" : "playcount"));
        found.sort(number(p, "desc") == 1 ? by.reversed() : by);
        int from = Math.min(found.size(), number(p, "padding") * SEARCH_PAGE);
        List<JSONObject> page = found.subList(from, Math.min(found.size(), from + SEARCH_PAGE));
        return json("count", page.size(), "contents", page);
    }

    /** The search page: hot keywords (titles of the game type's most played videos) and the seeded advertisements. */
    static Object advertisement(Map<String, String> p) {
        List<JSONObject> videos = ofGame("videos", number(p, "client_type"));
        videos.sort(Comparator.comparingInt((JSONObject v) -> v.getIntValue("playCount")).reversed());
        List<String> keywords = new ArrayList<>();
        for (int i = 0; i < videos.size() && i < 12; i++) {
            keywords.add(videos.get(i).getString("title"));
        }
        return json("keyword", json("contents", keywords), "advertisement", json("contents", Store.list("ads")));
    }

    /** The seeded Steam player with this Dota 2 id, or JSON null. */
    static Object dota2Search(Map<String, String> p) {
        JSONObject player = first(Store.where("steamPlayers", "dota2Id", p.get("dota2id")));
        return player == null ? "null" : player;
    }

    /** The Steam sign-in's answer for binding the player to the user: what the app reads from /steam/close. */
    static String bindSteamPlayer(String userId, String dota2Id) {
        JSONObject user = Store.findUser("user_id", userId);
        JSONObject player = first(Store.where("steamPlayers", "dota2Id", dota2Id));
        if (user == null || player == null) {
            return "code=0&message=No such Steam account";
        }
        JSONArray bound = user.getJSONArray("Dota2Bind");
        if (bound == null) {
            bound = new JSONArray();
            user.put("Dota2Bind", bound);
        }
        if (!bound.contains(player)) {
            bound.add(player);
        }
        return "code=1&message=Steam account bound";
    }

    // ---- Forum: topics, banners, sections, uploads and messages in data.json's blog* lists; a
    // topic's replies are the video comments (a video is a topic too), their comments the replies' "replies" ----

    /** Topics, replies, comments and messages in one page. */
    static final int BLOG_PAGE = 5;

    static JSONArray blog(String list) {
        return Store.data.getJSONArray(list);
    }

    static JSONObject blogRow(String list, String key, Object id) {
        List<JSONObject> found = rows(blog(list).toJavaList(JSONObject.class), key, id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The user named by uidKey (posts that carry a token check it as the video comments' poster does). */
    static JSONObject blogUser(Map<String, String> p, String uidKey) {
        return Store.findUser("user_id", p.get(uidKey));
    }

    /** Banners and sections; each sub-section's "todaytopic" is the title of its newest topic. */
    static Object blogIndex(Map<String, String> p) {
        JSONArray sections = new JSONArray();
        for (Object s : blog("blogSections")) {
            JSONObject section = ((JSONObject) s).clone();
            JSONArray subs = new JSONArray();
            for (Object o : section.getJSONArray("subsection")) {
                JSONObject sub = ((JSONObject) o).clone();
                List<JSONObject> newest = blogTopics(sub.get("sid"), Integer.MAX_VALUE, 1);
                sub.put("todaytopic", newest.isEmpty() ? "" : newest.get(0).get("title"));
                subs.add(sub);
            }
            section.put("subsection", subs);
            sections.add(section);
        }
        return json("banner", blog("blogBanners"), "section", sections);
    }

    /** A topic as a web page (the banners link here). */
    static Object blogWebPage(Map<String, String> p) {
        JSONObject topic = blogRow("blogTopics", "tid", p.get("tid"));
        return topic == null ? null : "<html><body><h1>" + topic.get("title") + "</h1><p>" + topic.get("content") + "</p></body></html>";
    }

    /** A sub-section's topics, newest first, older than lasttid when it is given. */
    static Object blogTopicList(Map<String, String> p) {
        List<JSONObject> topics = blogTopics(p.get("sid"), p.containsKey("lasttid") ? number(p, "lasttid") : Integer.MAX_VALUE, BLOG_PAGE);
        return json("count", topics.size(), "topic", topics);
    }

    static List<JSONObject> blogTopics(Object sid, int lastTid, int max) {
        List<JSONObject> topics = new ArrayList<>();
        JSONArray all = blog("blogTopics");
        for (int i = all.size() - 1; i >= 0 && topics.size() < max; i--) {
            JSONObject topic = all.getJSONObject(i);
            if (String.valueOf(topic.get("sid")).equals(String.valueOf(sid)) && topic.getIntValue("tid") < lastTid) {
                JSONArray imgs = topic.getJSONArray("imgs");
                topics.add(json("tid", topic.get("tid"), "title", topic.get("title"), "content", topic.get("content"),
                        "nick", topic.get("nick"), "portrait", topic.get("portrait"), "pubtime", topic.get("pubtime"),
                        "img", imgs.isEmpty() ? "" : imgs.get(0), "like", topic.getJSONArray("likers").size(),
                        "reply", rows(comments, "tid", topic.get("tid")).size(), "type", 0, "vip", 0));
            }
        }
        return topics;
    }

    /** A topic's replies in floor order, after the rid lastrid (-1 or none: from the first). */
    static List<JSONObject> blogReplies(Object tid, String lastRid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject reply : rows(comments, "tid", tid)) {
            if (list.size() < BLOG_PAGE && reply.getIntValue("rid") > (lastRid == null ? -1 : Integer.parseInt(lastRid))) {
                JSONObject shown = reply.clone();
                shown.remove("likers");
                shown.remove("reporters");
                shown.remove("replies");
                shown.put("like", reply.getJSONArray("likers").size());
                shown.put("comment", reply.getJSONArray("replies").size());
                list.add(shown);
            }
        }
        return list;
    }

    /** A reply's comments after the cid lastcid; a comment's cid is its place among them, from 1. */
    static List<JSONObject> blogComments(Object rid, String lastCid) {
        List<JSONObject> list = new ArrayList<>();
        List<JSONObject> replies = rows(comments, "rid", rid);
        JSONArray all = replies.isEmpty() ? new JSONArray() : replies.get(0).getJSONArray("replies");
        for (int cid = Math.max(0, lastCid == null ? 0 : Integer.parseInt(lastCid)) + 1; cid <= all.size() && list.size() < BLOG_PAGE; cid++) {
            JSONObject comment = all.getJSONObject(cid - 1).clone();
            comment.put("cid", cid);
            list.add(comment);
        }
        return list;
    }

    /** A topic with its pictures and first replies. */
    static Object blogTopic(JSONObject topic) {
        if (topic == null) {
            return null;
        }
        JSONObject answer = blogTopics(topic.get("sid"), topic.getIntValue("tid") + 1, 1).get(0);
        answer.put("imgs", topic.get("imgs"));
        answer.put("replies", blogReplies(topic.get("tid"), null));
        return answer;
    }

    /** A reply with its first comments. */
    static Object blogReply(String rid) {
        List<JSONObject> replies = rows(comments, "rid", rid);
        if (replies.isEmpty()) {
            return null;
        }
        JSONObject reply = blogReplies(replies.get(0).get("tid"), String.valueOf(replies.get(0).getIntValue("rid") - 1)).get(0);
        reply.put("comments", blogComments(rid, null));
        return reply;
    }

    /** Likes (a second like takes it back: Code 1) or reports (once: Code 1 after) a topic (tid) or reply (rid). */
    static Object blogMark(Map<String, String> p, String marks) {
        JSONObject user = blogUser(p, "uid");
        List<JSONObject> replies = rows(comments, "rid", p.get("rid"));
        JSONObject target = p.containsKey("tid") ? blogRow("blogTopics", "tid", p.get("tid")) : replies.isEmpty() ? null : replies.get(0);
        if (user == null || target == null) {
            return json("Code", -1, "Message", "Not found");
        }
        if (!target.containsKey(marks)) {
            target.put(marks, new JSONArray());
        }
        JSONArray uids = target.getJSONArray(marks);
        if (uids.contains(user.get("user_id"))) {
            if ("likers".equals(marks)) {
                uids.remove(user.get("user_id"));
            }
            return json("Code", 1, "Message", "likers".equals(marks) ? "Like taken back" : "Already reported");
        }
        uids.add(user.get("user_id"));
        return json("Code", 0, "Message", "Done");
    }

    /** An uploaded picture (multipart field "file") of a user: its id and url for a later post. */
    static Object blogUpload(Map<String, String> p) {
        if (blogUser(p, "uid") == null) {
            return json("Code", 1, "Message", "Please log in");
        }
        int id = blog("blogImages").size() + 1;
        String url = "http://static.videoportal.example/img/blog" + id + ".jpg";
        blog("blogImages").add(json("imageid", id, "uid", p.get("uid"), "url", url));
        return json("Code", 0, "imageid", id, "url", url);
    }

    static Object blogPubTopic(Map<String, String> p) {
        JSONObject user = Store.authorized(p.get("uid"), p.get("token"));
        JSONArray imgs = new JSONArray();
        for (String id : String.valueOf(p.get("imgids")).split("\\|")) {
            JSONObject image = blogRow("blogImages", "imageid", id);
            if (image != null && image.getString("uid").equals(p.get("uid"))) {
                imgs.add(image.get("url"));
            }
        }
        if (user == null || empty(p.get("title")) || empty(p.get("content")) && imgs.isEmpty()) {
            return json("Code", user == null ? 2 : 1, "Message", user == null ? "Please log in first" : "A topic needs a title and some content");
        }
        boolean anonymous = number(p, "anonymous") == 1;
        JSONObject topic = json("tid", blog("blogTopics").getJSONObject(blog("blogTopics").size() - 1).getIntValue("tid") + 1,
                "sid", number(p, "sid"), "uid", user.get("user_id"), "nick", anonymous ? "Anonymous" : user.get("user_name"),
                "portrait", user.get("user_portrait"), "title", p.get("title"), "content", p.get("content"), "imgs", imgs,
                "pubtime", now(), "likers", new JSONArray());
        blog("blogTopics").add(topic);
        return json("Code", 0, "Message", "Topic posted", "tid", topic.get("tid"));
    }

    /** A message to the author of what was answered (none to oneself). */
    static void blogMessage(JSONObject from, Object fromUid, Object toUid, int type, Object toTitle, Object tid, Object rid, Object cid) {
        if (toUid != null && !String.valueOf(toUid).equals(String.valueOf(fromUid))) {
            blog("blogMessages").add(json("rmid", blog("blogMessages").size() + 1, "touid", toUid, "read", false, "type", type,
                    "tid", tid, "rid", rid, "cid", cid, "fmuid", fromUid, "fmnick", from.get("nick"), "fmlogo",
                    from.get("portrait"), "fmllevel", "1", "fmvip", 0, "fmloft", from.containsKey("loft") ? from.get("loft") : 0,
                    "fmtitle", from.get("content"), "totitle", toTitle, "pubtime", from.get("pubtime")));
        }
    }

    /** After blogpubreply: the forum topic's author is told of the reply. */
    static void blogReplied(JSONObject reply) {
        JSONObject topic = blogRow("blogTopics", "tid", reply.get("tid"));
        if (topic != null) {
            blogMessage(reply, reply.get("uid"), topic.get("uid"), 1, topic.get("title"), reply.get("tid"), reply.get("rid"), 0);
        }
    }

    /** After a comment on a reply (blogpubcomment, or blogpostreply answering a message to touid). */
    static void blogCommented(JSONObject reply, JSONObject user, Object toUid, int type) {
        JSONArray all = reply.getJSONArray("replies");
        JSONObject comment = all.getJSONObject(all.size() - 1);
        comment.put("portrait", user.get("user_portrait"));
        blogMessage(comment, user.get("user_id"), toUid, type, reply.get("content"), reply.get("tid"), reply.get("rid"), all.size());
    }

    /** An answer from the messages: a comment on the reply rid, told to touid (type 3 about a topic, 4 a comment). */
    static Object blogPostReply(Map<String, String> p) {
        JSONObject user = blogUser(p, "fmuid");
        List<JSONObject> replies = rows(comments, "rid", p.get("rid"));
        if (user == null || replies.isEmpty() || empty(p.get("content"))) {
            return json("Code", 1, "Message", user == null ? "Please log in first" : "Write something first");
        }
        replies.get(0).getJSONArray("replies").add(json("nick", number(p, "anonymous") == 1 ? "Anonymous" : user.get("user_name"),
                "content", p.get("content"), "pubtime", now()));
        blogCommented(replies.get(0), user, p.get("touid"), p.containsKey("tid") ? 3 : 4);
        return json("Code", 0, "Message", "Reply posted");
    }

    /** The user's messages, newest first, older than rmid unless it is -1; listed ones count as read. */
    static Object blogReplyMessage(Map<String, String> p) {
        int last = number(p, "rmid") == -1 ? Integer.MAX_VALUE : number(p, "rmid");
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = blog("blogMessages");
        for (int i = all.size() - 1; i >= 0 && list.size() < BLOG_PAGE; i--) {
            JSONObject message = all.getJSONObject(i);
            if (message.getString("touid").equals(p.get("uid")) && message.getIntValue("rmid") < last) {
                message.put("read", true);
                list.add(message);
            }
        }
        return json("list", list);
    }

    static Object blogReplyCount(Map<String, String> p) {
        int count = 0;
        for (Object o : blog("blogMessages")) {
            JSONObject message = (JSONObject) o;
            count += message.getString("touid").equals(p.get("uid")) && !message.getBooleanValue("read") ? 1 : 0;
        }
        return json("Code", 0, "count", count);
    }

    // ---- live streams ----

    /** A live's stream: "url", and "allurl" as super|high|normal (one stream each here); no url for an unknown id. */
    static Object liveUrl(Map<String, String> p) {
        List<JSONObject> lives = Store.where("lives", "id", p.get("id"));
        if (lives.isEmpty()) {
            return json("url", "");
        }
        String url = lives.get(0).getString("url");
        return json("url", url, "allurl", url + "|" + url + "|" + url);
    }

    // ---- newest videos ----

    static final int NEW_VIDEOS_PAGE = 20;

    /** Page "padding" (from 0) of the game type's videos (client_type, 0 all), newest first. */
    static Object newVideos(Map<String, String> p) {
        List<JSONObject> videos = new ArrayList<>(ofGame("videos", number(p, "client_type")));
        videos.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
        int from = Math.min(videos.size(), number(p, "padding") * NEW_VIDEOS_PAGE);
        List<JSONObject> contents = new ArrayList<>();
        for (JSONObject v : videos.subList(from, Math.min(videos.size(), from + NEW_VIDEOS_PAGE))) {
            contents.add(videoInfoOf(v, null));
        }
        return json("count", contents.size(), "contents", contents);
    }
}
