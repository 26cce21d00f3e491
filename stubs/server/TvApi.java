// Stand-in for the tv app's backend REST API under /api/...: CommonResponseModel answers computed from Store.
package server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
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
        // video detail, comments, collections, channels, rank and latest videos
        PATHS.put("/video/detail", TvApi::videoDetail);
        PATHS.put("/video/url", TvApi::videoUrl);
        PATHS.put("/video/about", p -> ok(videoSummaries(Store.where("videos", "hostId", p.get("pid"))), ""));
        PATHS.put("/comment/list", TvApi::comments);
        PATHS.put("/comment/pub", TvApi::postComment);
        PATHS.put("/user/fav", TvApi::collect);
        PATHS.put("/user/delfav", TvApi::uncollect);
        PATHS.put("/user/delsub", TvApi::unsubscribe);
        PATHS.put("/channel/top/list", TvApi::topChannels);
        PATHS.put("/channel/second/list", TvApi::subChannels);
        PATHS.put("/channel/video/list", TvApi::channelVideos);
        PATHS.put("/video/rank", TvApi::rank);
        PATHS.put("/game/video/list", TvApi::latestVideos);
        // news detail, quiz detail, bets and quiz records
        PATHS.put("/news/detail", TvApi::newsDetail);
        PATHS.put("/quiz/detail", TvApi::quizDetail);
        PATHS.put("/quiz/bet", TvApi::bet);
        PATHS.put("/quiz/record", TvApi::quizRecords);
        // password reset, collection lists and search
        PATHS.put("/user/pwd/findback", TvApi::resetPassword);
        PATHS.put("/fav/video/list", p -> collections(p, TvApi.VIDEO, "videos"));
        PATHS.put("/fav/news/list", p -> collections(p, TvApi.NEWS, "news"));
        PATHS.put("/search/video", p -> ok(page(videoSummaries(matching("videos", "title", p)), p, "videos"), ""));
        PATHS.put("/search/news", p -> ok(page(newsSummaries(matching("news", "title", p)), p, "news"), ""));
        PATHS.put("/search/channel", TvApi::searchChannels);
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
            topChannels.add(json("id", top.get("id"), "name", top.get("name"), "logo", top.get("logo")));
            groups.add(json("id", top.get("id"), "name", top.get("name"), "videos", videoSummaries(channelVideos)));
        }
        return ok(json("banner", banners, "topChannel", topChannels, "channel", groups), "");
    }

    /** NewsListModel page of a game type's news, newest first, up to the time given as since. */
    static JSONObject newsPage(Map<String, String> p) {
        List<JSONObject> news = new ArrayList<>();
        for (JSONObject n : Store.where("news", "gtype", p.get("gameType"))) {
            if (empty(p.get("since")) || n.getString("time").compareTo(p.get("since")) <= 0) {
                news.add(newsSummary(n));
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

    /** QuizListModel page of a game type's quizzes; isBet tells whether the user uid and token name bet on each. */
    static Object quizIndex(Map<String, String> p) {
        List<JSONObject> quizzes = new ArrayList<>();
        for (JSONObject q : Store.where("quizzes", "gtype", p.get("gameType"))) {
            quizzes.add(quizSummary(q, user(p)));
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

    /** The seeded video, or else the live, with this id; null for neither. */
    static JSONObject videoOrLive(String id) {
        List<JSONObject> rows = Store.where("videos", "id", id);
        rows.addAll(Store.where("lives", "id", id));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** VideoDetailModel of a video or a live, with the counts and, for the user uid names, isSub and isFav. */
    static Object videoDetail(Map<String, String> p) {
        JSONObject row = videoOrLive(p.get("vid"));
        if (row == null) {
            return fail(FAILED, "No such video");
        }
        boolean live = row.containsKey("online");
        JSONObject detail = live ? json("id", row.get("id"), "title", row.get("name"), "img", row.get("image"),
                "pubShortTime", row.getIntValue("online") == 1 ? "Live now" : "Offline", "playCount", row.get("playCount"),
                "posterId", row.get("hostId"), "posterName", host(row.get("hostId")).get("name"),
                "posterLogo", host(row.get("hostId")).get("logo")) : videoSummary(row);
        String sub = (live ? ANCHOR : CONTRIBUTOR) + ":" + row.get("hostId");
        int subscribers = 0;
        for (JSONObject user : Store.users) {
            subscribers += subscriptions(user).contains(sub) ? 1 : 0;
        }
        JSONObject user = Store.findUser("user_id", p.get("uid"));
        detail.put("commentCount", String.valueOf(comments(VIDEO, row.getIntValue("id")).size()));
        detail.put("posterSubCount", String.valueOf(subscribers));
        detail.put("isSub", user != null && subscriptions(user).contains(sub));
        detail.put("isFav", user != null && favourites(user).contains(VIDEO + ":" + row.get("id")));
        return ok(detail, "");
    }

    /** Bytes that ApiServer answers for a video path. */
    static final int CHUNK_BYTES = 16 * 1024;
    /** Resolution values (ResolutionUtils) every video comes in. */
    static final List<String> FORMATS = Arrays.asList("super", "high", "normal");

    /**
     * VideoUrlModel of a video in the format asked for: its parts of up to a minute each, their total
     * size and the formats there are; a live plays its stream as one part.
     */
    static Object videoUrl(Map<String, String> p) {
        JSONObject row = videoOrLive(p.get("vid"));
        if (row == null || !FORMATS.contains(p.get("format"))) {
            return fail(FAILED, "No such video or format");
        }
        List<JSONObject> parts = new ArrayList<>();
        if (row.containsKey("online")) {
            parts.add(json("url", row.get("url"), "duration", "0"));
        } else {
            for (int start = 0, seconds = row.getIntValue("duration"); start < seconds; start += 60) {
                parts.add(json("chunkIndex", parts.size(), "duration", String.valueOf(Math.min(60, seconds - start)),
                        "url", "http://static.videoportal.example/video/" + row.get("id") + "-" + p.get("format") + "-" + parts.size() + ".flv"));
            }
        }
        return ok(json("fileSize", row.containsKey("online") ? 0 : parts.size() * CHUNK_BYTES, "formatList", FORMATS,
                "playList", parts), "");
    }

    /** EnumUtils.ContentType key of a video. */
    static final int VIDEO = 1;
    /** Posted comments: id, type, contentId, userId, content, time. */
    static final List<JSONObject> comments = new ArrayList<>();

    /** The comments on a piece of content, newest first. */
    static List<JSONObject> comments(int type, int contentId) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JSONObject c = comments.get(i);
            if (c.getIntValue("type") == type && c.getIntValue("contentId") == contentId) {
                rows.add(c);
            }
        }
        return rows;
    }

    /** CommentListModel page of the comments on content id of a type, from the comment since (an id) on. */
    static Object comments(Map<String, String> p) {
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject c : comments(number(p, "type"), number(p, "id"))) {
            if (number(p, "since") == 0 || c.getIntValue("id") <= number(p, "since")) {
                JSONObject user = Store.findUser("user_id", c.getString("userId"));
                shown.add(json("id", c.get("id"), "nickName", user.get("user_name"), "logo", user.get("user_portrait"),
                        "content", c.get("content"), "pubShortTime", c.get("time")));
            }
        }
        return ok(page(shown, p, "comments"), "");
    }

    static Object postComment(Map<String, String> p) {
        JSONObject user = user(p);
        if (user == null) {
            return fail(REFRESH_USER, "Please log in again");
        }
        if (empty(p.get("content")) || number(p, "id") == 0) {
            return fail(FAILED, "Nothing to comment on");
        }
        comments.add(json("id", comments.size() + 1, "type", number(p, "type"), "contentId", number(p, "id"),
                "userId", user.get("user_id"), "content", p.get("content"),
                "time", new SimpleDateFormat("MM-dd HH:mm").format(new Date())));
        return ok(null, "Comment posted");
    }

    /** The user's collections as "type:id". */
    @SuppressWarnings("unchecked")
    static Set<String> favourites(JSONObject user) {
        return (Set<String>) user.computeIfAbsent("favs", k -> new LinkedHashSet<String>());
    }

    /** Collects a video (type 1) or a news item (type 2). */
    static Object collect(Map<String, String> p) {
        JSONObject user = user(p);
        if (user == null) {
            return fail(REFRESH_USER, "Please log in again");
        }
        if (Store.where(number(p, "type") == VIDEO ? "videos" : "news", "id", p.get("favID")).isEmpty()) {
            return fail(FAILED, "Nothing to collect");
        }
        return favourites(user).add(p.get("type") + ":" + p.get("favID")) ? ok(null, "Collected") : fail(FAILED, "Already collected");
    }

    /** Removes a collection; the detail sends favID, the delete dialog favId. */
    static Object uncollect(Map<String, String> p) {
        JSONObject user = user(p);
        if (user == null) {
            return fail(REFRESH_USER, "Please log in again");
        }
        String id = p.containsKey("favID") ? p.get("favID") : p.get("favId");
        return favourites(user).remove(p.get("type") + ":" + id) ? ok(null, "Removed") : fail(FAILED, "Not collected");
    }

    static Object unsubscribe(Map<String, String> p) {
        JSONObject user = user(p);
        if (user == null) {
            return fail(REFRESH_USER, "Please log in again");
        }
        return subscriptions(user).remove(p.get("type") + ":" + p.get("subID")) ? ok(null, "Unsubscribed") : fail(FAILED, "Not subscribed");
    }

    /** ChannelModel of a seeded channel: a top channel by its id, a sub channel by its cid. */
    static JSONObject channel(JSONObject row, String id) {
        return json("id", row.get(id), "name", row.get("name"), "logo", row.get("logo"));
    }

    static Object topChannels(Map<String, String> p) {
        List<JSONObject> channels = new ArrayList<>();
        for (JSONObject top : Store.where("topChannels", "gtype", p.get("gameType"))) {
            channels.add(channel(top, "id"));
        }
        return ok(channels, "");
    }

    /** The sub channels of the top channel pid: those of its game type and channel type. */
    static Object subChannels(Map<String, String> p) {
        List<JSONObject> channels = new ArrayList<>();
        for (JSONObject top : Store.where("topChannels", "id", p.get("pid"))) {
            for (JSONObject sub : Store.where("subChannels", "gtype", top.get("gtype"))) {
                if (sub.get("ctype").equals(top.get("ctype"))) {
                    channels.add(channel(sub, "cid"));
                }
            }
        }
        return ok(channels, "");
    }

    /** VideoListModel page of videos, newest first, from the time since (cut by the given part of it) on. */
    static JSONObject newestFirst(List<JSONObject> videos, Map<String, String> p, int sinceFrom) {
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject v : videos) {
            if (empty(p.get("since")) || v.getString("time").substring(sinceFrom).compareTo(p.get("since")) <= 0) {
                shown.add(v);
            }
        }
        shown.sort(Comparator.comparing((JSONObject v) -> v.getString("time")).reversed());
        return page(videoSummaries(shown), p, "videos");
    }

    /** A sub channel's videos; since is a published time. */
    static Object channelVideos(Map<String, String> p) {
        return ok(newestFirst(Store.where("videos", "cid", p.get("cid")), p, 0), "");
    }

    /** A game type's videos; since is a short publish time (the time without its year). */
    static Object latestVideos(Map<String, String> p) {
        return ok(newestFirst(Store.where("videos", "gtype", p.get("gametype")), p, 5), "");
    }

    /** A game type's videos, most played first. */
    static Object rank(Map<String, String> p) {
        List<JSONObject> videos = Store.where("videos", "gtype", p.get("gametype"));
        videos.sort(Comparator.comparing((JSONObject v) -> v.getIntValue("playCount")).reversed());
        return ok(videoSummaries(videos), "");
    }

    /* ---------- news detail, quiz detail, bets and quiz records ---------- */

    /** EnumUtils.ContentType key of a news item. */
    static final int NEWS = 2;

    /** NewsSummaryModel of a seeded news item; its url is the article page that ApiServer serves (article). */
    static JSONObject newsSummary(JSONObject n) {
        return json("id", n.get("id"), "title", n.get("title"), "img", n.get("image"),
                "url", "http://static.videoportal.example/news/" + n.get("id") + ".html", "updateTime", n.get("time"));
    }

    /** The article page of the news item with this id, or null for none. */
    static String article(String id) {
        List<JSONObject> rows = Store.where("news", "id", id);
        if (rows.isEmpty()) {
            return null;
        }
        JSONObject n = rows.get(0);
        return "<html><head><meta charset=\"utf-8\"><title>" + n.get("title") + "</title></head><body><h1>" + n.get("title")
                + "</h1><p>" + n.get("time") + "</p><p>" + n.get("content") + "</p></body></html>";
    }

    /** NewsDetailModel: the summary, its comment count and, for the user uid and token name, isFav. */
    static Object newsDetail(Map<String, String> p) {
        List<JSONObject> rows = Store.where("news", "id", p.get("id"));
        if (rows.isEmpty()) {
            return fail(FAILED, "No such news");
        }
        JSONObject detail = newsSummary(rows.get(0));
        JSONObject user = user(p);
        detail.put("commentCount", comments(NEWS, number(p, "id")).size());
        detail.put("isFav", user != null && favourites(user).contains(NEWS + ":" + p.get("id")));
        return ok(detail, "");
    }

    /** Bets taken: id, userId, ctid, optionId (the option group), teamId (1 side A, 2 side B), amount, time. */
    static List<JSONObject> bets(String field, Object value) {
        return Store.where("bets", field, value);
    }

    /** The user's bet in a quiz's option group (the first one, which fixes the team), or null. */
    static JSONObject pick(JSONObject user, Object ctid, Object optionId) {
        for (JSONObject bet : bets("userId", user.get("user_id"))) {
            if (String.valueOf(ctid).equals(bet.getString("ctid")) && String.valueOf(optionId).equals(bet.getString("optionId"))) {
                return bet;
            }
        }
        return null;
    }

    /** QuizSummaryModel of a seeded quiz; isBet for the given user (null: none). */
    static JSONObject quizSummary(JSONObject q, JSONObject user) {
        boolean isBet = false;
        for (JSONObject group : q.getJSONArray("groups").toJavaList(JSONObject.class)) {
            isBet |= user != null && pick(user, q.get("id"), group.get("optionId")) != null;
        }
        return json("id", q.get("id"), "title", q.get("title"), "aName", q.get("aName"), "aLogo", q.get("aLogo"),
                "bName", q.get("bName"), "bLogo", q.get("bLogo"), "score", q.get("score"), "startDate", q.get("time"),
                "status", q.get("status"), "isBet", isBet);
    }

    /** The option group of a quiz with this optionId, or null. */
    static JSONObject group(JSONObject q, Object optionId) {
        for (JSONObject group : q.getJSONArray("groups").toJavaList(JSONObject.class)) {
            if (group.getString("optionId").equals(String.valueOf(optionId))) {
                return group;
            }
        }
        return null;
    }

    static String teamName(JSONObject q, int teamId) {
        return q.getString(teamId == 1 ? "aName" : "bName");
    }

    /**
     * QuizDetailModel: the quiz and its option groups as seeded, each with an option per side (its odds
     * and number of bets) and the user's pick in it (betOptionId -1 and teamId 0 for none).
     */
    static Object quizDetail(Map<String, String> p) {
        List<JSONObject> rows = Store.where("quizzes", "id", p.get("ctid"));
        if (rows.isEmpty()) {
            return fail(FAILED, "No such quiz");
        }
        JSONObject q = rows.get(0);
        JSONObject user = user(p);
        List<JSONObject> groups = new ArrayList<>();
        for (JSONObject group : q.getJSONArray("groups").toJavaList(JSONObject.class)) {
            List<JSONObject> options = new ArrayList<>();
            for (int team = 1; team <= 2; team++) {
                int count = 0;
                for (JSONObject bet : bets("ctid", q.get("id"))) {
                    count += bet.get("optionId").equals(group.get("optionId")) && bet.getIntValue("teamId") == team ? 1 : 0;
                }
                options.add(json("teamId", team, "optionId", group.get("optionId"), "content", teamName(q, team),
                        "count", count, "odds", group.getJSONArray("odds").get(team - 1)));
            }
            JSONObject pick = user == null ? null : pick(user, q.get("id"), group.get("optionId"));
            groups.add(json("title", group.get("title"), "teamId", pick == null ? 0 : pick.get("teamId"),
                    "betOptionId", pick == null ? -1 : pick.get("optionId"), "betOptions", options));
        }
        return ok(json("competition", quizSummary(q, user), "list", groups), "");
    }

    /**
     * Takes a bet on one side of an option group of a quiz open for bets (status 0) and lowers the
     * user's gold by it; a later bet in the group adds to the same side. Refused past the user's gold.
     */
    static Object bet(Map<String, String> p) {
        JSONObject user = user(p);
        if (user == null) {
            return fail(REFRESH_USER, "Please log in again");
        }
        List<JSONObject> rows = Store.where("quizzes", "id", p.get("ctid"));
        int team = number(p, "teamId"), amount = number(p, "amount");
        if (rows.isEmpty() || group(rows.get(0), p.get("optionId")) == null || (team != 1 && team != 2)
                || rows.get(0).getIntValue("status") != 0) {
            return fail(FAILED, "This option takes no bets");
        }
        JSONObject pick = pick(user, p.get("ctid"), p.get("optionId"));
        if (pick != null && pick.getIntValue("teamId") != team) {
            return fail(FAILED, "You picked the other side");
        }
        if (amount <= 0 || amount > user.getIntValue("user_gold")) {
            return fail(FAILED, "Not enough gold");
        }
        user.put("user_gold", user.getIntValue("user_gold") - amount);
        Store.data.getJSONArray("bets").add(json("id", Store.list("bets").size() + 1, "userId", user.get("user_id"),
                "ctid", number(p, "ctid"), "optionId", number(p, "optionId"), "teamId", team, "amount", amount,
                "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        return ok(null, "Bet placed");
    }

    /**
     * QuizRecordListModel page of the user's bets, newest first, each with its quiz and result: a bet
     * on the side that won its group (won, 0 while undecided) has a prize of its amount times the odds.
     */
    static Object quizRecords(Map<String, String> p) {
        JSONObject user = user(p);
        if (user == null) {
            return fail(REFRESH_USER, "Please log in again");
        }
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject bet : bets("userId", user.get("user_id"))) {
            JSONObject q = Store.where("quizzes", "id", bet.get("ctid")).get(0);
            JSONObject group = group(q, bet.get("optionId"));
            int team = bet.getIntValue("teamId");
            BigDecimal odds = group.getJSONArray("odds").getBigDecimal(team - 1);
            records.add(0, json("ctId", q.get("id"), "teamId", team, "title", q.get("title"), "aLogo", q.get("aLogo"),
                    "aName", q.get("aName"), "bLogo", q.get("bLogo"), "bName", q.get("bName"), "score", q.get("score"),
                    "content", group.get("title") + ": " + teamName(q, team), "status", q.get("status"),
                    "isPrize", group.getIntValue("won") == team, "betAmount", bet.getString("amount"), "prizeAmount",
                    prize(bet).stripTrailingZeros().toPlainString(), "odds", odds.toPlainString(), "betTime", bet.get("time")));
        }
        return ok(page(records, p, "list"), "");
    }

    /** A bet's prize: its amount times the odds when its side won its group, else 0. */
    static BigDecimal prize(JSONObject bet) {
        JSONObject group = group(Store.where("quizzes", "id", bet.get("ctid")).get(0), bet.get("optionId"));
        int team = bet.getIntValue("teamId");
        return group.getIntValue("won") == team
                ? group.getJSONArray("odds").getBigDecimal(team - 1).multiply(bet.getBigDecimal("amount")) : BigDecimal.ZERO;
    }

    /* ---------- password reset, collection lists and search ---------- */

    /** Sets the new password (its MD5, as the tv app sends it) of the account of the mobile number the SMS code went to. */
    static Object resetPassword(Map<String, String> p) {
        if (!Store.smsMatches(p.get("mobile"), p.get("code"))) {
            return fail(FAILED, "Wrong verification code");
        }
        JSONObject user = Store.findUser("user_mobile", p.get("mobile"));
        if (user == null || empty(p.get("pwd"))) {
            return fail(FAILED, user == null ? "No account with this mobile number" : "Enter a new password");
        }
        user.put("password", p.get("pwd"));
        return ok(null, "Password changed");
    }

    static List<JSONObject> newsSummaries(List<JSONObject> news) {
        List<JSONObject> summaries = new ArrayList<>();
        for (JSONObject n : news) {
            summaries.add(newsSummary(n));
        }
        return summaries;
    }

    /** A page (under key) of what the user collected of one type (VIDEO or NEWS), last collected first. */
    static Object collections(Map<String, String> p, int type, String key) {
        JSONObject user = user(p);
        if (user == null) {
            return fail(REFRESH_USER, "Please log in again");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (String favourite : favourites(user)) {
            if (favourite.startsWith(type + ":")) {
                rows.add(0, Store.where(type == VIDEO ? "videos" : "news", "id", favourite.substring(2)).get(0));
            }
        }
        return ok(page(type == VIDEO ? videoSummaries(rows) : newsSummaries(rows), p, key), "");
    }

    /** The rows of a seeded list whose field holds the keyword key, in any case. */
    static List<JSONObject> matching(String list, String field, Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : Store.list(list)) {
            if (!empty(p.get("key")) && row.getString(field).toLowerCase().contains(p.get("key").toLowerCase())) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** ChannelListModel page of the sub channels whose name holds the keyword. */
    static Object searchChannels(Map<String, String> p) {
        List<JSONObject> channels = new ArrayList<>();
        for (JSONObject sub : matching("subChannels", "name", p)) {
            channels.add(channel(sub, "cid"));
        }
        return ok(page(channels, p, "channels"), "");
    }
}
