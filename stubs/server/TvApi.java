// Stand-in for the tv app's backend REST API under /api/...: CommonResponseModel answers computed from Store.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.MainApi.empty;
import static server.MainApi.json;
import static server.MainApi.number;

final class TvApi {

    /** Path after /api -> handler (same shape as MainApi.Action). */
    static final Map<String, MainApi.Action> PATHS = new HashMap<>();

    static {
        PATHS.put("/mobile/send/code", TvApi::sendCode);
        PATHS.put("/user/reg", TvApi::register);
        PATHS.put("/user/login", TvApi::login);
        PATHS.put("/user/info", TvApi::info);
        PATHS.put("/game/list", TvApi::games);
        PATHS.put("/live/index", TvApi::liveIndex);
        PATHS.put("/video/index", TvApi::videoIndex);
        PATHS.put("/news/index", TvApi::newsIndex);
        PATHS.put("/news/list", TvApi::newsList);
        PATHS.put("/quiz/index", TvApi::quizIndex);
        PATHS.put("/user/sub", TvApi::subscribe);
        PATHS.put("/sub/live/list", TvApi::subscribedLives);
        PATHS.put("/sub/video/list", TvApi::subscribedVideos);
    }

    /** ResponseCode keys: OK, and REFRESH_USER for a missing or stale token; other failures use FAILED. */
    static final int OK = 0, REFRESH_USER = -1, FAILED = 1;

    /** CommonResponseModel: code, message and the content the caller parses. */
    static JSONObject ok(Object content, String message) {
        return json("code", OK, "message", message, "content", content);
    }

    static JSONObject fail(int code, String message) {
        return json("code", code, "message", message, "content", null);
    }

    /** UserModel of a user. */
    static JSONObject userModel(JSONObject user) {
        return json("userId", user.get("user_id"), "userToken", user.get("user_token"), "nickName", user.get("user_name"),
                "logo", user.get("user_portrait"), "gold", user.get("user_gold"), "mobile", user.get("user_mobile"));
    }

    /** The user a request's uid and token name, or null. */
    static JSONObject user(Map<String, String> p) {
        return Store.authorized(p.get("uid"), p.get("token"));
    }

    static Object sendCode(Map<String, String> p) {
        String mobile = p.get("mobile");
        return empty(mobile) ? fail(FAILED, "Enter a mobile number") : ok(null, "SMS code " + Store.sendSms(mobile) + " sent");
    }

    static Object register(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (!Store.smsMatches(mobile, p.get("code"))) {
            return fail(FAILED, "Wrong verification code");
        }
        if (Store.findUser("user_mobile", mobile) != null) {
            return fail(FAILED, "Mobile number already registered");
        }
        JSONObject user = Store.addUser(5, p.get("nick"), p.get("pwd"));
        user.put("user_mobile", mobile);
        return ok(userModel(user), "Registered");
    }

    /** LoginType 1 logs in by mobile and password; 2 to 4 by the sign-in service's uid, making the account on first use. */
    static Object login(Map<String, String> p) {
        int type = number(p, "type");
        if (type == 1) {
            JSONObject user = Store.findUser("user_mobile", p.get("mobile"));
            if (user == null || !Store.passwordMatches(user, p.get("pwd"))) {
                return fail(FAILED, "Wrong mobile number or password");
            }
            Store.newToken(user);
            return ok(userModel(user), "Logged in");
        }
        String uidParam = type == 2 ? "qquid" : type == 3 ? "wbuid" : "wxuid";
        String field = type == 2 ? "qq_uid" : type == 3 ? "wb_uid" : "wx_uid";
        if (empty(p.get(uidParam))) {
            return fail(FAILED, "Sign-in failed");
        }
        JSONObject user = Store.findUser(field, p.get(uidParam));
        if (user == null) {
            user = Store.addUser(type, p.get("nick"), null);
            user.put(field, p.get(uidParam));
            if (!empty(p.get("logo"))) {
                user.put("user_portrait", p.get("logo"));
            }
        }
        Store.newToken(user);
        return ok(userModel(user), "Logged in");
    }

    static Object info(Map<String, String> p) {
        JSONObject user = user(p);
        return user == null ? fail(REFRESH_USER, "Please log in again") : ok(userModel(user), "");
    }

    static Object games(Map<String, String> p) {
        List<JSONObject> games = Store.list("games");
        List<JSONObject> models = new ArrayList<>();
        for (JSONObject game : games) {
            models.add(json("id", game.get("id"), "name", game.get("name"), "logo", game.get("logo"), "img", game.get("img"),
                    "bind", game.getIntValue("bind"), "sortFlag", games.size() - game.getIntValue("index")));
        }
        return ok(models, "");
    }

    /** Rows per page of the paged lists. */
    static final int PAGE = 10;
    /** EnumUtils.AuthorType keys: a video's poster, a live's anchor. */
    static final int CONTRIBUTOR = 1, ANCHOR = 2;

    /** One page (p, from 1) of the rows under the given key, with isLastPage. */
    static JSONObject page(List<JSONObject> rows, Map<String, String> p, String key) {
        int from = Math.max(number(p, "p"), 1) * PAGE - PAGE;
        List<JSONObject> shown = rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size()));
        return json("isLastPage", from + PAGE >= rows.size(), key, shown);
    }

    static JSONObject host(Object id) {
        List<JSONObject> hosts = Store.where("hosts", "id", id);
        return hosts.isEmpty() ? new JSONObject() : hosts.get(0);
    }

    /** VideoSummaryModel of a seeded video. */
    static JSONObject videoSummary(JSONObject v) {
        JSONObject poster = host(v.get("hostId"));
        int seconds = v.getIntValue("duration");
        return json("id", v.get("id"), "title", v.get("title"), "img", v.get("img"), "published", v.get("time"),
                "pubShortTime", v.getString("time").substring(5), "playCount", v.getString("playCount"),
                "duration", String.format("%02d:%02d", seconds / 60, seconds % 60), "posterId", v.get("hostId"),
                "posterName", poster.get("name"), "posterLogo", poster.get("logo"));
    }

    static List<JSONObject> videoSummaries(List<JSONObject> videos) {
        List<JSONObject> summaries = new ArrayList<>();
        for (JSONObject v : videos) {
            summaries.add(videoSummary(v));
        }
        return summaries;
    }

    /** HomeLiveModel of each live of the game type. */
    static Object liveIndex(Map<String, String> p) {
        List<JSONObject> lives = new ArrayList<>();
        for (JSONObject live : Store.where("lives", "gtype", p.get("gameType"))) {
            lives.add(json("id", live.get("id"), "title", live.get("name"), "image", live.get("image"), "url", live.get("url"),
                    "isOnline", live.getIntValue("online") == 1, "playCount", live.getString("playCount"),
                    "posterName", host(live.get("hostId")).get("name")));
        }
        return ok(lives, "");
    }

    /**
     * HomeVideoModel of a game type: its most played videos as banners, its top channels, and the
     * video groups: hot (-1), latest (-2), then one per top channel.
     */
    static Object videoIndex(Map<String, String> p) {
        List<JSONObject> videos = Store.where("videos", "gtype", p.get("gameType"));
        videos.sort(Comparator.comparing((JSONObject v) -> v.getIntValue("playCount")).reversed());
        List<JSONObject> banners = new ArrayList<>();
        for (JSONObject v : videos.subList(0, Math.min(3, videos.size()))) {
            banners.add(json("title", v.get("title"), "img", v.get("img")));
        }
        List<JSONObject> groups = new ArrayList<>();
        groups.add(json("id", -1, "name", "Hot", "videos", videoSummaries(videos)));
        List<JSONObject> latest = new ArrayList<>(videos);
        latest.sort(Comparator.comparing((JSONObject v) -> v.getString("time")).reversed());
        groups.add(json("id", -2, "name", "Latest", "videos", videoSummaries(latest)));
        List<JSONObject> topChannels = new ArrayList<>();
        for (JSONObject top : Store.where("topChannels", "gtype", p.get("gameType"))) {
            List<JSONObject> channelVideos = new ArrayList<>();
            for (JSONObject sub : Store.where("subChannels", "gtype", p.get("gameType"))) {
                if (sub.get("ctype").equals(top.get("ctype"))) {
                    channelVideos.addAll(Store.where("videos", "cid", sub.get("cid")));
                }
            }
            topChannels.add(json("id", top.get("ctype"), "name", top.get("name"), "logo", top.get("logo")));
            groups.add(json("id", top.get("ctype"), "name", top.get("name"), "videos", videoSummaries(channelVideos)));
        }
        return ok(json("banner", banners, "topChannel", topChannels, "channel", groups), "");
    }

    /** NewsListModel page of a game type's news, newest first, up to the time given as since. */
    static JSONObject newsPage(Map<String, String> p) {
        List<JSONObject> news = new ArrayList<>();
        for (JSONObject n : Store.where("news", "gtype", p.get("gameType"))) {
            if (empty(p.get("since")) || n.getString("time").compareTo(p.get("since")) <= 0) {
                news.add(json("id", n.get("id"), "title", n.get("title"), "img", n.get("image"),
                        "url", "http://static.videoportal.example/news/" + n.get("id") + ".html", "updateTime", n.get("time")));
            }
        }
        news.sort(Comparator.comparing((JSONObject n) -> n.getString("updateTime")).reversed());
        return page(news, p, "news");
    }

    static Object newsIndex(Map<String, String> p) {
        return ok(json("newsList", newsPage(p)), "");
    }

    static Object newsList(Map<String, String> p) {
        return ok(newsPage(p), "");
    }

    /** QuizListModel page of a game type's quizzes; no bets are taken yet, so isBet is false. */
    static Object quizIndex(Map<String, String> p) {
        List<JSONObject> quizzes = new ArrayList<>();
        for (JSONObject q : Store.where("quizzes", "gtype", p.get("gameType"))) {
            quizzes.add(json("id", q.get("id"), "title", q.get("title"), "aName", q.get("aName"), "aLogo", q.get("aLogo"),
                    "bName", q.get("bName"), "bLogo", q.get("bLogo"), "score", q.get("score"), "startDate", q.get("time"),
                    "status", q.get("status"), "isBet", false));
        }
        return ok(page(quizzes, p, "competition"), "");
    }

    /** The user's subscriptions as "type:subID". */
    @SuppressWarnings("unchecked")
    static Set<String> subscriptions(JSONObject user) {
        return (Set<String>) user.computeIfAbsent("subs", k -> new LinkedHashSet<String>());
    }

    /** Subscribes the user to a poster (type 1) or an anchor (type 2), a seeded host either way. */
    static Object subscribe(Map<String, String> p) {
        JSONObject user = user(p);
        if (user == null) {
            return fail(REFRESH_USER, "Please log in again");
        }
        int type = number(p, "type");
        if ((type != CONTRIBUTOR && type != ANCHOR) || Store.where("hosts", "id", p.get("subID")).isEmpty()) {
            return fail(FAILED, "Nothing to subscribe to");
        }
        return subscriptions(user).add(type + ":" + p.get("subID")) ? ok(null, "Subscribed") : fail(FAILED, "Already subscribed");
    }

    /** VideoListModel page of the lives whose anchors the user subscribed to. */
    static Object subscribedLives(Map<String, String> p) {
        JSONObject user = user(p);
        if (user == null) {
            return fail(REFRESH_USER, "Please log in again");
        }
        List<JSONObject> lives = new ArrayList<>();
        for (JSONObject live : Store.list("lives")) {
            if (subscriptions(user).contains(ANCHOR + ":" + live.get("hostId"))) {
                JSONObject anchor = host(live.get("hostId"));
                lives.add(json("id", live.get("id"), "title", live.get("name"), "img", live.get("image"),
                        "pubShortTime", live.getIntValue("online") == 1 ? "Live now" : "Offline", "posterId", live.get("hostId"),
                        "posterName", anchor.get("name"), "posterLogo", anchor.get("logo")));
            }
        }
        return ok(page(lives, p, "videos"), "");
    }

    /** VideoListModel page of the videos of the posters the user subscribed to, newest first. */
    static Object subscribedVideos(Map<String, String> p) {
        JSONObject user = user(p);
        if (user == null) {
            return fail(REFRESH_USER, "Please log in again");
        }
        List<JSONObject> videos = new ArrayList<>();
        for (JSONObject v : Store.list("videos")) {
            if (subscriptions(user).contains(CONTRIBUTOR + ":" + v.get("hostId"))) {
                videos.add(videoSummary(v));
            }
        }
        videos.sort(Comparator.comparing((JSONObject v) -> v.getString("published")).reversed());
        return ok(page(videos, p, "videos"), "");
    }
}
