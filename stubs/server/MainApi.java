// Stand-in for the main app's backend API: /api/action=NAME..., answers computed from the request and Store.
package server;

import com.alibaba.fastjson.JSONArray;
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
        // Forum (issue K)
        ACTIONS.put("bloglogin", MainApi::blogLogin);
        ACTIONS.put("blogindex", MainApi::blogIndex);
        ACTIONS.put("blogpage", MainApi::blogWebPage);
        ACTIONS.put("blogtopiclist", MainApi::blogTopicList);
        ACTIONS.put("blogtopic", p -> blogTopic(blogRow("blogTopics", "tid", p.get("tid"))));
        ACTIONS.put("blogreplylist", p -> json("list", blogPage("blogReplies", "tid", p.get("tid"), "rid", p.get("lastrid"))));
        ACTIONS.put("blogreply", p -> blogReply(blogRow("blogReplies", "rid", p.get("rid"))));
        ACTIONS.put("blogcommentlist", p -> json("list", blogPage("blogComments", "rid", p.get("rid"), "cid", p.get("lastcid"))));
        ACTIONS.put("bloglike", p -> blogMark(p, "likers"));
        ACTIONS.put("blogreport", p -> blogMark(p, "reporters"));
        ACTIONS.put("blogupload", MainApi::blogUpload);
        ACTIONS.put("blogpubtopic", MainApi::blogPubTopic);
        ACTIONS.put("blogpubreply", MainApi::blogPubReply);
        ACTIONS.put("blogpubcomment", MainApi::blogPubComment);
        ACTIONS.put("blogpostreply", MainApi::blogPostReply);
        ACTIONS.put("blogreplymessage", MainApi::blogReplyMessage);
        ACTIONS.put("bloggetreplycount", MainApi::blogReplyCount);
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

    // ---- Forum (issue K): rows of data.json's blog* lists; posts, uploads and messages are added to them ----

    /** Topics, replies, comments and messages in one page. */
    static final int BLOG_PAGE = 5;

    static JSONArray blog(String list) {
        return Store.data.getJSONArray(list);
    }

    static JSONObject blogRow(String list, String key, Object id) {
        for (Object row : blog(list)) {
            if (String.valueOf(((JSONObject) row).get(key)).equals(String.valueOf(id))) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    static int blogCount(String list, String key, Object id) {
        int count = 0;
        for (Object row : blog(list)) {
            count += String.valueOf(((JSONObject) row).get(key)).equals(String.valueOf(id)) ? 1 : 0;
        }
        return count;
    }

    /** A user's forum token goes with the app login it was made from. */
    static String blogToken(JSONObject user) {
        return Store.md5("blog" + user.getString("user_token"));
    }

    /** The poster named by uidKey; with a "token" parameter, only while it is that user's forum token. */
    static JSONObject blogUser(Map<String, String> p, String uidKey) {
        JSONObject user = Store.findUser("user_id", p.get(uidKey));
        return user == null || p.containsKey("token") && !blogToken(user).equals(p.get("token")) ? null : user;
    }

    static Object blogLogin(Map<String, String> p) {
        JSONObject user = Store.authorized(p.get("user_id"), p.get("user_token"));
        if (user == null) {
            return json("valid", 1);
        }
        return json("valid", 0, "uid", user.get("user_id"), "nick", user.get("user_name"), "portrait",
                user.get("user_portrait"), "token", blogToken(user), "ctype", "");
    }

    /** Banners and sections; each sub-section's "todaytopic" is the title of its newest topic. */
    static Object blogIndex(Map<String, String> p) {
        JSONArray sections = new JSONArray();
        for (Object s : blog("blogSections")) {
            JSONObject section = (JSONObject) ((JSONObject) s).clone();
            JSONArray subs = new JSONArray();
            for (Object o : section.getJSONArray("subsection")) {
                JSONObject sub = (JSONObject) ((JSONObject) o).clone();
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
                        "reply", blogCount("blogReplies", "tid", topic.get("tid")), "type", 0, "vip", 0));
            }
        }
        return topics;
    }

    /** The rows of a list under one parent, after the last id given (-1 or none: from the first), in order. */
    static List<JSONObject> blogPage(String list, String parentKey, Object parent, String idKey, String lastId) {
        int last = lastId == null ? -1 : Integer.parseInt(lastId);
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : blog(list)) {
            JSONObject row = (JSONObject) o;
            if (rows.size() < BLOG_PAGE && String.valueOf(row.get(parentKey)).equals(String.valueOf(parent))
                    && row.getIntValue(idKey) > last) {
                rows.add(blogShown(row));
            }
        }
        return rows;
    }

    /** A reply or comment as the app reads it: a reply with its like and comment counts. */
    static JSONObject blogShown(JSONObject row) {
        JSONObject shown = (JSONObject) row.clone();
        shown.remove("likers");
        shown.remove("reporters");
        if (row.containsKey("likers")) {
            shown.put("like", row.getJSONArray("likers").size());
            shown.put("comment", blogCount("blogComments", "rid", row.get("rid")));
        }
        return shown;
    }

    /** A topic with its pictures and first replies. */
    static Object blogTopic(JSONObject topic) {
        if (topic == null) {
            return null;
        }
        JSONObject answer = blogTopics(topic.get("sid"), topic.getIntValue("tid") + 1, 1).get(0);
        answer.put("imgs", topic.get("imgs"));
        answer.put("replies", blogPage("blogReplies", "tid", topic.get("tid"), "rid", null));
        return answer;
    }

    /** A reply with its first comments. */
    static Object blogReply(JSONObject reply) {
        if (reply == null) {
            return null;
        }
        JSONObject shown = blogShown(reply);
        shown.put("comments", blogPage("blogComments", "rid", reply.get("rid"), "cid", null));
        return shown;
    }

    /** Likes (a second like takes it back: Code 1) or reports (once: Code 1 after) a topic (tid) or reply (rid). */
    static Object blogMark(Map<String, String> p, String marks) {
        JSONObject user = blogUser(p, "uid");
        JSONObject target = p.containsKey("tid") ? blogRow("blogTopics", "tid", p.get("tid")) : blogRow("blogReplies", "rid", p.get("rid"));
        if (user == null || target == null) {
            return json("Code", -1, "Message", "Not found");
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

    /** An uploaded picture (multipart field "file") of a logged-in user: its id and url for a later post. */
    static Object blogUpload(Map<String, String> p) {
        if (blogUser(p, "uid") == null) {
            return json("Code", 1, "Message", "Please log in");
        }
        int id = blog("blogImages").size() + 1;
        String url = "http://static.videoportal.example/img/blog" + id + ".jpg";
        blog("blogImages").add(json("imageid", id, "uid", p.get("uid"), "url", url));
        return json("Code", 0, "imageid", id, "url", url);
    }

    /** Author fields of a new post: the user, or "anonymous" when asked. */
    static JSONObject blogPost(JSONObject user, Map<String, String> p, String idKey, String list) {
        boolean anonymous = number(p, "anonymous") == 1;
        return json(idKey, blog(list).size() + 1, "uid", user.get("user_id"), "nick", anonymous ? "anonymous" : user.get("user_name"),
                "portrait", anonymous ? "" : user.get("user_portrait"), "content", p.get("content"),
                "pubtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
    }

    /** A message to the author of what was answered (none to oneself). */
    static void blogMessage(JSONObject post, Object toUid, int type, Object toTitle, Object tid, Object rid, Object cid) {
        if (!String.valueOf(toUid).equals(String.valueOf(post.get("uid")))) {
            blog("blogMessages").add(json("rmid", blog("blogMessages").size() + 1, "touid", toUid, "read", false, "type", type,
                    "tid", tid, "rid", rid, "cid", cid, "fmuid", post.get("uid"), "fmnick", post.get("nick"), "fmlogo",
                    post.get("portrait"), "fmllevel", "1", "fmvip", 0, "fmloft", post.containsKey("loft") ? post.get("loft") : 0,
                    "fmtitle", post.get("content"), "totitle", toTitle, "pubtime", post.get("pubtime")));
        }
    }

    static Object blogPubTopic(Map<String, String> p) {
        JSONObject user = blogUser(p, "uid");
        if (user == null) {
            return json("Code", 1, "Message", "Please log in");
        }
        JSONArray imgs = new JSONArray();
        for (String id : String.valueOf(p.get("imgids")).split("\\|")) {
            JSONObject image = blogRow("blogImages", "imageid", id);
            if (image != null && image.getString("uid").equals(p.get("uid"))) {
                imgs.add(image.get("url"));
            }
        }
        if (empty(p.get("title")) || empty(p.get("content")) && imgs.isEmpty()) {
            return json("Code", 2, "Message", "A topic needs a title and some content");
        }
        JSONObject topic = blogPost(user, p, "tid", "blogTopics");
        topic.put("sid", number(p, "sid"));
        topic.put("title", p.get("title"));
        topic.put("imgs", imgs);
        topic.put("likers", new JSONArray());
        topic.put("reporters", new JSONArray());
        blog("blogTopics").add(topic);
        return json("Code", 0, "Message", "Topic posted", "tid", topic.get("tid"));
    }

    static Object blogPubReply(Map<String, String> p) {
        JSONObject user = blogUser(p, "uid");
        JSONObject topic = blogRow("blogTopics", "tid", p.get("tid"));
        if (user == null || topic == null || empty(p.get("content"))) {
            return json("Code", 1, "Message", user == null ? "Please log in" : "Nothing to reply to");
        }
        JSONObject reply = blogPost(user, p, "rid", "blogReplies");
        reply.put("tid", topic.get("tid"));
        reply.put("loft", blogCount("blogReplies", "tid", topic.get("tid")) + 1);
        reply.put("likers", new JSONArray());
        reply.put("reporters", new JSONArray());
        blog("blogReplies").add(reply);
        blogMessage(reply, topic.get("uid"), 1, topic.get("title"), topic.get("tid"), reply.get("rid"), 0);
        return json("Code", 0, "Message", "Reply posted");
    }

    /** A comment on a reply; as an answer to a message (postreply) it goes to touid. */
    static Object blogComment(JSONObject user, Map<String, String> p, Object toUid, int type) {
        JSONObject reply = blogRow("blogReplies", "rid", p.get("rid"));
        if (user == null || reply == null || empty(p.get("content"))) {
            return json("Code", 1, "Message", user == null ? "Please log in" : "Nothing to comment on");
        }
        JSONObject comment = blogPost(user, p, "cid", "blogComments");
        comment.put("rid", reply.get("rid"));
        blog("blogComments").add(comment);
        blogMessage(comment, toUid == null ? reply.get("uid") : toUid, type, reply.get("content"), reply.get("tid"),
                reply.get("rid"), comment.get("cid"));
        return json("Code", 0, "Message", "Comment posted");
    }

    static Object blogPubComment(Map<String, String> p) {
        return blogComment(blogUser(p, "uid"), p, null, 2);
    }

    static Object blogPostReply(Map<String, String> p) {
        return blogComment(blogUser(p, "fmuid"), p, p.get("touid"), p.containsKey("tid") ? 3 : 4);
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
}
