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
}
