// Stand-in for the backend's shop side: skins, lottery, check-in and missions, mall and referral, quiz ranking and pay orders.
package server;

import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static server.MainApi.json;
import static server.MainApi.number;

/**
 * Gold moves only here: check-in and mission bonuses and lottery prizes add it, skins, draws and
 * mall prizes spend it. Real-money orders are kept unpaid: nothing here marks one paid.
 */
final class ShopApi {

    /** A draw costs 30 gold more than the one before it that day; a VIP's first draw is free. */
    static final int DRAW_STEP = 30;
    static final int CHECKIN_GOLD = 50;
    /** Each mall prize can be exchanged this many times a day. */
    static final int DAILY_STOCK = 5;
    /** Lottery sectors 0..5, each 60 degrees; gold each sector adds (sector 0 gives VIP instead). */
    static final String[] PRIZES = {"7-day VIP", "Small red packet", "Big red packet", "1 coin", "2 coins", "Nothing"};
    static final int[] PRIZE_GOLD = {0, 50, 100, 1, 2, 0};

    static final List<JSONObject> draws = new ArrayList<>();
    static final List<JSONObject> exchanges = new ArrayList<>();
    static final List<JSONObject> orders = new ArrayList<>();
    private static final Random random = new Random();

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static JSONObject user(Map<String, String> p) {
        return Store.authorized(p.get("user_id"), p.get("user_token"));
    }

    /** A per-day counter of the user ("user_checkin", "user_lottery"): it starts again at 0 each day. */
    static int today(JSONObject user, String field) {
        if (!now("yyyy-MM-dd").equals(user.getString(field + "_day"))) {
            user.put(field + "_day", now("yyyy-MM-dd"));
            user.put(field, 0);
        }
        return user.getIntValue(field);
    }

    static void addGold(JSONObject user, int gold) {
        user.put("user_gold", user.getIntValue("user_gold") + gold);
    }

    static List<Object> owned(JSONObject user) {
        if (!user.containsKey("skins")) {
            user.put("skins", new ArrayList<>());
        }
        return user.getJSONArray("skins");
    }

    /* ---------- skins ---------- */

    static Object skins(Map<String, String> p) {
        JSONObject user = user(p);
        List<JSONObject> skins = new ArrayList<>();
        for (JSONObject skin : Store.list("skins")) {
            boolean available = user != null && owned(user).contains(skin.getIntValue("id"));
            skins.add(json("skin_id", skin.get("id"), "skin_name", skin.get("name"), "skin_description", skin.get("description"),
                    "skin_price", skin.get("price"), "skin_image1", skin.get("img"), "skin_image2", skin.get("banner"),
                    "skin_src", "http://api.videoclub.example/api/action=skinfileskin_id=" + skin.get("id"),
                    "skin_size", (skinZip(skin).length + 1023) / 1024 /* KB */, "available", available ? 1 : 0, "skin_isnew", skin.get("isNew")));
        }
        return json("skin_info", skins);
    }

    static Object skinBanners(Map<String, String> p) {
        List<Object> banners = new ArrayList<>();
        for (JSONObject skin : Store.list("skins")) {
            banners.add(skin.get("banner"));
        }
        return json("contents", banners);
    }

    static Object buySkin(Map<String, String> p) {
        JSONObject user = user(p);
        List<JSONObject> skin = Store.where("skins", "id", p.get("skin_id"));
        if (user == null || skin.isEmpty() || owned(user).contains(skin.get(0).getIntValue("id"))
                || user.getIntValue("user_gold") < skin.get(0).getIntValue("price")) {
            return json("success", 0);
        }
        addGold(user, -skin.get(0).getIntValue("price"));
        owned(user).add(skin.get(0).getIntValue("id"));
        return json("success", 1);
    }

    /** The skin's zip as AppContext.loadSkin reads it: a header image and colors.properties. */
    static Object skinFile(Map<String, String> p) {
        List<JSONObject> skin = Store.where("skins", "id", p.get("skin_id"));
        return skin.isEmpty() ? null : skinZip(skin.get(0));
    }

    static byte[] skinZip(JSONObject skin) {
        try {
            BufferedImage header = new BufferedImage(64, 16, BufferedImage.TYPE_INT_RGB);
            Graphics g = header.getGraphics();
            g.setColor(Color.decode(skin.getString("header")));
            g.fillRect(0, 0, 64, 16);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("bg_header.png"));
            ImageIO.write(header, "png", zip);
            zip.putNextEntry(new ZipEntry("colors.properties"));
            zip.write(("color_head_title=" + skin.getString("title") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /* ---------- lottery ---------- */

    static int drawCost(JSONObject user) {
        int drawn = today(user, "user_lottery");
        return (user.getIntValue("user_vip") > 0 ? drawn : drawn + 1) * DRAW_STEP;
    }

    /** A draw spends its cost; refused (valid 1) when the gold is short. "vaild" is the key the newer screen reads. */
    static Object draw(Map<String, String> p) {
        JSONObject user = user(p);
        if (user == null || user.getIntValue("user_gold") < drawCost(user)) {
            return json("valid", 1, "vaild", 1);
        }
        addGold(user, -drawCost(user));
        user.put("user_lottery", user.getIntValue("user_lottery") + 1);
        int id = random.nextInt(PRIZES.length);
        addGold(user, PRIZE_GOLD[id]);
        if (id == 0) {
            user.put("user_vip", 1);
        }
        draws.add(0, json("user_id", user.get("user_id"), "name", user.get("user_name"), "prize", PRIZES[id],
                "time", now("MM-dd HH:mm")));
        return json("valid", 0, "vaild", 0, "id", id, "result", (id * 60 + 60) % 360,
                "lottery", user.get("user_lottery"), "nextgold", drawCost(user));
    }

    /** The user's own draws and the latest draws of everybody else. */
    static Object drawRecords(Map<String, String> p) {
        JSONObject user = user(p);
        List<JSONObject> personal = new ArrayList<>();
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject d : draws) {
            boolean own = user != null && d.get("user_id").equals(user.get("user_id"));
            if (own || all.size() < 10) {
                (own ? personal : all).add(d);
            }
        }
        return json("valid", 0, "pcount", personal.size(), "personal", personal, "acount", all.size(), "all", all);
    }

    /* ---------- check-in and missions ---------- */

    static Object checkIn(Map<String, String> p) {
        JSONObject user = user(p);
        if (user == null) {
            return json("valid", 1, "success", 0, "user_gold", 0);
        }
        if (today(user, "user_checkin") == 1) {
            return json("valid", 0, "success", 0, "user_gold", 0);
        }
        user.put("user_checkin", 1);
        addGold(user, CHECKIN_GOLD);
        return json("valid", 0, "success", 1, "user_gold", CHECKIN_GOLD);
    }

    /** 0 not done, 1 done and its bonus not taken, 2 taken. */
    static int missionState(JSONObject user, JSONObject mission) {
        if (user.getJSONArray("missions") != null && user.getJSONArray("missions").contains(mission.getIntValue("id"))) {
            return 2;
        }
        switch (mission.getString("rule")) {
            case "checkin": return today(user, "user_checkin");
            case "lottery": return today(user, "user_lottery") > 0 ? 1 : 0;
            case "exchange": return hasExchange(user) ? 1 : 0;
            default: return 1;
        }
    }

    static boolean hasExchange(JSONObject user) {
        for (JSONObject e : exchanges) {
            if (e.get("UID").equals(user.get("user_id"))) {
                return true;
            }
        }
        return false;
    }

    static Object missions(Map<String, String> p) {
        JSONObject user = user(p);
        List<JSONObject> groups = new ArrayList<>();
        if (user == null) {
            return json("valid", 1);
        }
        for (JSONObject mission : Store.list("missions")) {
            JSONObject group = groups.isEmpty() ? null : groups.get(groups.size() - 1);
            if (group == null || !group.get("title").equals(mission.get("group"))) {
                group = json("title", mission.get("group"), "count", 0, "contents", new ArrayList<>());
                groups.add(group);
            }
            group.getJSONArray("contents").add(json("id", mission.get("id"), "name", mission.get("name"),
                    "bonus", "+" + mission.get("bonus") + " gold", "state", missionState(user, mission)));
            group.put("count", group.getJSONArray("contents").size());
        }
        return json("valid", 0, "mission_info", groups, "complete_info", new ArrayList<>());
    }

    /** A done mission gives its bonus once; user_gold is the gold it gave. */
    static Object completeMission(Map<String, String> p) {
        JSONObject user = user(p);
        List<JSONObject> mission = Store.where("missions", "id", p.get("mission_id"));
        if (user == null || mission.isEmpty() || missionState(user, mission.get(0)) != 1) {
            return json("valid", 1);
        }
        if (user.getJSONArray("missions") == null) {
            user.put("missions", new ArrayList<>());
        }
        user.getJSONArray("missions").add(mission.get(0).getIntValue("id"));
        addGold(user, mission.get(0).getIntValue("bonus"));
        return json("valid", 0, "user_gold", mission.get(0).get("bonus"));
    }

    /* ---------- mall and referral ---------- */

    static int exchangedToday(Object prizeId) {
        int n = 0;
        for (JSONObject e : exchanges) {
            n += e.get("PrizeID").equals(prizeId) && e.getString("CreateTime").startsWith(now("yyyy-MM-dd")) ? 1 : 0;
        }
        return n;
    }

    static Object prizes(Map<String, String> p) {
        JSONObject user = user(p);
        List<JSONObject> prizes = new ArrayList<>();
        for (JSONObject item : Store.list("items")) {
            prizes.add(json("ID", item.get("id"), "Name", item.get("name"), "Img", item.get("img"), "Price", item.get("price"),
                    "CardType", "card", "IsEnough", exchangedToday(item.get("id")) < DAILY_STOCK ? 1 : 0));
        }
        return json("Gold", user == null ? 0 : user.get("user_gold"), "PrizeList", prizes);
    }

    static Object exchange(Map<String, String> p) {
        JSONObject user = user(p);
        List<JSONObject> item = Store.where("items", "id", p.get("prizeid"));
        if (user == null || item.isEmpty()) {
            return json("Code", 1, "Message", "No such prize");
        }
        int price = item.get(0).getIntValue("price");
        if (user.getIntValue("user_gold") < price) {
            return json("Code", 1, "Message", "Not enough coins");
        }
        if (exchangedToday(item.get(0).get("id")) >= DAILY_STOCK) {
            return json("Code", 1, "Message", "Today's prizes are gone");
        }
        addGold(user, -price);
        String card = "Card " + item.get(0).get("id") + "-" + (exchanges.size() + 1) + "#Code " + (100000 + random.nextInt(900000));
        exchanges.add(0, json("ID", exchanges.size() + 1, "UID", user.get("user_id"), "PrizeID", item.get(0).get("id"),
                "IsGive", 0, "Prize", item.get(0).get("name"), "CreateTime", now("yyyy-MM-dd HH:mm"),
                "GiveTime", now("yyyy-MM-dd HH:mm"), "Price", price, "CardInfo", card));
        return json("Code", 0, "Message", "Exchanged " + item.get(0).get("name") + "#" + card);
    }

    static Object records(Map<String, String> p) {
        JSONObject user = user(p);
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject e : exchanges) {
            if (user != null && e.get("UID").equals(user.get("user_id"))) {
                records.add(e);
            }
        }
        return json("Records", records);
    }

    static Object referralPage(Map<String, String> p) {
        JSONObject user = Store.findUser("user_id", p.get("user_id"));
        List<Object> images = new ArrayList<>();
        for (JSONObject item : Store.list("items")) {
            images.add(item.get("img"));
        }
        List<JSONObject> invited = new ArrayList<>();
        for (JSONObject u : Store.users) {
            if (user != null && user.get("user_id").equals(u.get("referee"))) {
                invited.add(json("ID", u.get("user_id"), "Logo", u.get("user_portrait"), "Nick", u.get("user_name")));
            }
        }
        return json("TopImage", "http://static.videoportal.example/img/referral.png", "ReferenceCode", number(p, "user_id"),
                "Desc", "Invite friends with your code: each friend who enters it counts toward the prizes.",
                "PrizeImage", images, "InviteCount", invited.size(), "InviteUser", invited,
                "IsOld", user != null && user.containsKey("referee") ? 1 : 0);
    }

    static Object enterCode(Map<String, String> p) {
        JSONObject user = user(p);
        String code = p.containsKey("refereeid_id") ? p.get("refereeid_id") : p.get("refereeid");
        JSONObject referee = Store.findUser("user_id", code);
        if (user == null) {
            return json("Code", 1, "Message", "Please log in");
        }
        if (user.containsKey("referee")) {
            return json("Code", 1, "Message", "You already entered an invitation code");
        }
        if (referee == null || referee == user) {
            return json("Code", 1, "Message", "No such invitation code");
        }
        user.put("referee", referee.get("user_id"));
        return json("Code", 0, "Message", "Invitation code accepted");
    }

    /* ---------- quiz ranking ---------- */

    /** A user's quiz income: the prizes of their won bets. */
    static BigDecimal quizIncome(JSONObject user) {
        BigDecimal income = BigDecimal.ZERO;
        for (JSONObject bet : TvApi.bets("userId", user.get("user_id"))) {
            income = income.add(TvApi.prize(bet));
        }
        return income.stripTrailingZeros();
    }

    static List<JSONObject> ranking() {
        List<JSONObject> users = new ArrayList<>(Store.users);
        users.sort((a, b) -> quizIncome(b).compareTo(quizIncome(a)));
        return users;
    }

    static Object quizTop(Map<String, String> p) {
        List<JSONObject> top = new ArrayList<>();
        for (JSONObject u : ranking()) {
            if (top.size() < 20) {
                top.add(json("name", u.get("user_name"), "logo", u.get("user_portrait"), "gold", quizIncome(u),
                        "vip", u.getIntValue("user_vip")));
            }
        }
        return top;
    }

    static Object quizRanking(Map<String, String> p) {
        JSONObject user = user(p);
        return user == null ? json("Ranking", "", "Gold", 0)
                : json("Ranking", String.valueOf(ranking().indexOf(user) + 1), "Gold", quizIncome(user));
    }

    /* ---------- pay: products and orders, all left unpaid ---------- */

    static Object products(Map<String, String> p) {
        return Store.where("payProducts", "type", p.get("type"));
    }

    static JSONObject order(Map<String, String> p, String pid) {
        JSONObject user = user(p);
        List<JSONObject> product = Store.where("payProducts", "productid", pid);
        if (user == null || product.isEmpty()) {
            return null;
        }
        JSONObject order = json("tradeId", "T" + System.nanoTime(), "user_id", user.get("user_id"), "product", product.get(0),
                "paid", false);
        orders.add(order);
        return order;
    }

    static Object alipayOrder(Map<String, String> p) {
        JSONObject order = order(p, p.get("pid"));
        // The order string carries only out_trade_no, subject and total_fee, and no signature, in
        // this stub. An Alipay mobile payment order string also needs partner and seller fields
        // and a sign with its sign_type.
        return order == null ? json("info", "") : json("info", "out_trade_no=\"" + order.get("tradeId") + "\"&subject=\""
                + order.getJSONObject("product").get("name") + "\"&total_fee=\"" + order.getJSONObject("product").get("price") + "\"");
    }

    static Object wechatOrder(Map<String, String> p) {
        JSONObject order = order(p, p.get("fee"));
        // This stub fills in fixed appid and partnerid values, a sign of "unsigned", and a
        // prepayid built from its own trade id. In real WeChat Pay app payment, the prepayid comes
        // from WeChat's unified order call, and the merchant server computes the sign over the
        // other fields with its merchant key.
        return order == null ? json("valid", 1) : json("tradeid", order.get("tradeId"), "appid", "wx-stand-in",
                "partnerid", "stand-in", "prepayid", "prepay" + order.get("tradeId"), "noncestr", "n" + random.nextInt(1 << 20),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", "unsigned");
    }

    static Object wechatState(Map<String, String> p) {
        for (JSONObject order : orders) {
            if (order.get("tradeId").equals(p.get("tradeId"))) {
                return json("trade_state", order.getBooleanValue("paid") ? 1 : 0);
            }
        }
        return json("trade_state", 0);
    }
}
