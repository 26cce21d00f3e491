package server;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvivio.app.utils.ClientConServer;

import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import support.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Accounts through the URLs the code builds (AppClientV2 joins action and parameters with nothing,
 * the screens' AppClient with "?"; the tv app's Urls). The same flow through AppClientV2 itself
 * comes with the main app core.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerStandInTest {

    private static final String MAIN_V2 = "https://api.videoclub.example/api/action=";
    private static final String MAIN_SCREENS = "https://api.service.example/api/action=";
    private static final String TV = "https://api.example/api";

    /**
     * nanoTime % 100000000 plus 100000000 is a nine-digit number led by 1, and substring(1) drops
     * that digit: a remainder of 1234 gives 100001234, then 00001234, then the eleven-digit
     * 13900001234.
     */
    private final String mobile = "139" + String.valueOf(System.nanoTime() % 100000000 + 100000000).substring(1);

    /** As the start commands start it, before the test's Robolectric environment is set up (https and the chat below). */
    @BeforeClass
    public static void startServer() {
        Jobs.server();
    }

    /**
     * The delimiter \A matches only at the start of input, so next() returns the whole body; an
     * empty body makes next() throw NoSuchElementException.
     */
    private static JSONObject get(String url) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        connection.setReadTimeout(30000);
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return JSON.parseObject(s.useDelimiter("\\A").next());
        }
    }

    @Test
    public void mainAppLoginAfterRegisterReturnsTheUser() throws Exception {
        // The action register is followed directly by type=5, and the test expects success
        // although sign is 0.
        JSONObject registered = get(MAIN_V2 + "registertype=5&uuid=&platform=Android&user_name=Ann&password=secret"
                + "&user_mobile=" + mobile + "&sign=0");
        assertEquals(0, registered.getIntValue("valid"));
        // A second registration with the same mobile must fail, whatever the name and password.
        assertEquals(1, get(MAIN_V2 + "registertype=5&user_name=Bob&password=x&user_mobile=" + mobile).getIntValue("valid"));

        String login = MAIN_SCREENS + "login?type=5&platform=Android&user_mail=&user_mobile=" + mobile + "&password=";
        assertEquals(1, get(login + "wrong").getIntValue("valid"));
        JSONObject session = get(login + "secret");
        assertEquals(0, session.getIntValue("valid"));

        // user_id goes into the URL exactly as the JSON gave it, without conversion.
        JSONObject user = get(MAIN_V2 + "userinfouser_id=" + session.get("user_id") + "&user_token="
                + session.getString("user_token") + "&sign=0");
        assertEquals(0, user.getIntValue("valid"));
        assertEquals(registered.getIntValue("user_id"), user.getIntValue("user_id"));
        assertEquals("Ann", user.getString("user_name"));
        assertEquals(mobile, user.getString("user_mobile"));
        // login handed out a new token: the one from register no longer opens the account
        assertEquals(1, get(MAIN_V2 + "userinfouser_id=" + session.get("user_id") + "&user_token="
                + registered.getString("user_token")).getIntValue("valid"));
    }

    @Test
    public void tvLoginAfterRegisterWithSmsCodeReturnsTheUser() throws Exception {
        // The code is every digit of the message, so the message must hold no other digits.
        String code = get(TV + "/mobile/send/code?mobile=" + mobile + "&sign=0").getString("message").replaceAll("\\D", "");
        String pwd = "5f4dcc3b5aa765d61d8327deb882cf99";
        String register = TV + "/user/reg?mobile=" + mobile + "&nick=Tina&pwd=" + pwd + "&platform=Android&code=";
        // Prefixing x makes the code wrong, so this registration must fail.
        assertNotEquals(0, get(register + "x" + code).getIntValue("code"));
        JSONObject registered = get(register + code);
        assertEquals(0, registered.getIntValue("code"));

        String login = "https://tvapi.example/api/user/login?type=1&mobile=" + mobile + "&platform=Android&pwd=";
        // The leading 5 becomes 0, so this password differs from the registered one and must be
        // refused.
        assertNotEquals(0, get(login + "0" + pwd.substring(1)).getIntValue("code"));
        // content holds the session as a JSON string, so it is parsed a second time.
        JSONObject session = JSON.parseObject(get(login + pwd).getString("content"));
        assertEquals(JSON.parseObject(registered.getString("content")).getIntValue("userId"), session.getIntValue("userId"));

        JSONObject info = get(TV + "/user/info?uid=" + session.get("userId") + "&token=" + session.getString("userToken"));
        assertEquals("Tina", JSON.parseObject(info.getString("content")).getString("nickName"));
        // A token the server never issued gives code -1.
        assertEquals(-1, get(TV + "/user/info?uid=" + session.get("userId") + "&token=stale").getIntValue("code"));
    }

    @Test
    public void liveChatRoomDeliversWhatIsSent() {
        final AtomicReference<String> received = new AtomicReference<>();
        // The listener keeps the body of the last message that reaches room 501.
        ClientConServer.initChat(501, packet -> received.set(((Message) packet).getBody()));
        // Each round sends the text again until one copy arrives, so the room may receive it
        // several times. Jobs.until idles the main looper between rounds and fails the test after
        // 30 s.
        Jobs.until(() -> {
            ClientConServer.sendMessage("hello room");
            return received.get() != null;
        });
        assertEquals("hello room", received.get());
        ClientConServer.leaveChat();
        ClientConServer.disConnect();
    }
}
