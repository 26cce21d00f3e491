// Stand-in for the tv app's backend REST API under /api/...: CommonResponseModel answers computed from Store.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
                    "bind", 0, "sortFlag", games.size() - game.getIntValue("index")));
        }
        return ok(models, "");
    }
}
