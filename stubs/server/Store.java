// Stand-in for the app backend's database: in-memory state seeded from stubs/server/data.json.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Callers hold the Store.class lock (ApiServer takes it around every answer). */
final class Store {

    /** Seeded lists (games, topChannels, subChannels, hosts, lives, videos, news, quizzes, users, bets, items). */
    static JSONObject data;
    /** Users keyed as the main app's userinfo answer names them, plus "password" and the third-party uids; the seeded ones first. */
    static final List<JSONObject> users = new ArrayList<>();
    static final Map<String, String> smsCodes = new HashMap<>();
    private static final Random random = new Random();

    static void load() throws Exception {
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        users.addAll(list("users"));
    }

    static List<JSONObject> list(String name) {
        return data.getJSONArray(name).toJavaList(JSONObject.class);
    }

    /** The rows of a seeded list whose field equals the value (compared as text). */
    static List<JSONObject> where(String name, String field, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : list(name)) {
            if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The user with this field equal to a non-empty value, or null. */
    static JSONObject findUser(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JSONObject user : users) {
            if (value.equals(user.getString(field))) {
                return user;
            }
        }
        return null;
    }

    /** The user whose id and current token are both given, or null. */
    static JSONObject authorized(String userId, String token) {
        JSONObject user = findUser("user_id", userId);
        return user != null && token != null && token.equals(user.getString("user_token")) ? user : null;
    }

    /** A new user; the caller stores the account field (mail, mobile or third-party uid) it registered with. */
    static JSONObject addUser(int type, String name, String password) {
        JSONObject user = new JSONObject();
        user.put("user_id", 10001 + users.size());
        // As the User bean reads it: 0 a local (mail or mobile) account, 1 QQ, then Weibo and WeChat.
        user.put("user_type", type == 1 || type == 5 ? 0 : type - 1);
        user.put("user_name", name == null || name.isEmpty() ? "user" + (10001 + users.size()) : name);
        user.put("password", password);
        user.put("user_gender", "");
        user.put("user_portrait", "http://static.videoportal.example/img/portrait.png");
        user.put("user_gold", 0);
        user.put("ispush", 1);
        users.add(user);
        newToken(user);
        return user;
    }

    static String newToken(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.put("user_token", token);
        return token;
    }

    /** The main app sends passwords plain and the tv app sends their MD5, so either form matches. */
    static boolean passwordMatches(JSONObject user, String given) {
        String stored = user.getString("password");
        return given != null && !given.isEmpty() && stored != null
                && (stored.equals(given) || md5(stored).equalsIgnoreCase(given) || md5(given).equalsIgnoreCase(stored));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stands in for the SMS gateway: the code is kept for the check and printed as the message sent. */
    static String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": verification code " + code);
        return code;
    }

    static boolean smsMatches(String mobile, String code) {
        return code != null && code.equals(smsCodes.get(mobile));
    }
}
