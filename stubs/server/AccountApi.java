// Stand-in for the backend's account side: passwords, bound accounts, portraits and feedback of the main app.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.MainApi.empty;
import static server.MainApi.json;
import static server.MainApi.number;

final class AccountApi {

    /** Feedback the users sent, newest last. */
    static final List<JSONObject> feedback = new ArrayList<>();

    /** Bind types: 1 mobile, 2 QQ, 3 Weibo, 4 WeChat -> request parameter and user field. */
    private static final String[][] BIND = {null, {"mobile", "user_mobile"}, {"qquid", "qq_uid"},
            {"wbuid", "wb_uid"}, {"wxuid", "wx_uid"}};

    static JSONObject user(Map<String, String> p) {
        return Store.authorized(p.get("user_id"), p.get("user_token"));
    }

    /** A new password for the mobile's account, with the SMS code sent to that mobile. */
    static Object setPassword(Map<String, String> p) {
        JSONObject user = Store.findUser("user_mobile", p.get("user_mobile"));
        if (user == null || empty(p.get("password")) || !Store.smsMatches(p.get("user_mobile"), p.get("code"))) {
            return json("Code", 1);
        }
        user.put("password", p.get("password"));
        return json("Code", 0);
    }

    /** The logged-in user's new password, only with the old one. */
    static Object changePassword(Map<String, String> p) {
        JSONObject user = user(p);
        if (user == null || !Store.passwordMatches(user, p.get("user_oldpw")) || empty(p.get("user_newpw"))) {
            return json("valid", 1);
        }
        user.put("password", p.get("user_newpw"));
        return json("valid", 0);
    }

    /** Binds a mobile or third-party account that no user holds yet to the user (this call names the token "token"). */
    static Object bindAccount(Map<String, String> p) {
        JSONObject user = Store.authorized(p.get("user_id"), p.get("token"));
        int type = number(p, "type");
        if (user == null || type < 1 || type >= BIND.length) {
            return json("Code", 1);
        }
        String value = p.get(BIND[type][0]);
        if (empty(value) || Store.findUser(BIND[type][1], value) != null) {
            return json("Code", 1);
        }
        user.put(BIND[type][1], value);
        return json("Code", 0);
    }

    /** The portraits to choose from, with the user's current one. */
    static Object portraits(Map<String, String> p) {
        JSONObject user = user(p);
        if (user == null) {
            return json("valid", 1, "count", 0);
        }
        List<JSONObject> portraits = Store.list("portraits");
        Object current = 0;
        for (JSONObject portrait : portraits) {
            if (portrait.getString("img").equals(user.getString("user_portrait"))) {
                current = portrait.get("id");
            }
        }
        return json("valid", 0, "count", portraits.size(), "contents", portraits, "curid", current);
    }

    /** Sets one of the portraits as the user's; the code reads the answer's "vaild". */
    static Object changePortrait(Map<String, String> p) {
        JSONObject user = user(p);
        if (user == null || Store.where("portraits", "img", p.get("new_logo")).isEmpty()) {
            return json("vaild", 1);
        }
        user.put("user_portrait", p.get("new_logo"));
        return json("vaild", 0);
    }

    static Object feedback(Map<String, String> p) {
        if (empty(p.get("feedback"))) {
            return json("Code", 1);
        }
        feedback.add(json("feedback", p.get("feedback"), "contact", p.get("contact"), "platform", p.get("platform")));
        return json("Code", 0);
    }
}
