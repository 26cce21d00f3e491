/*
 * Keeps one anonymous XMPP connection and one multi-user chat room in static fields shared by
 * every caller. initChat logs in if needed and joins the room for a live id on a background
 * thread. sendMessage, leaveChat and disConnect then act on that shared state. Each method catches
 * its own failures and clears the fields, so later calls see null and start again.
 */
package com.welvivio.app.utils;

import android.content.Context;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class ClientConServer {

    private static final String SERVER_HOST = "barrage.danmaku.example"; // 主机地址
    private static final int PORT = 5222; // 端口
    /**
     * Volatile so that a value written by the initChat thread is seen by the threads that send or
     * leave.
     */
    private static volatile XMPPConnection connection = null;
    private static volatile MultiUserChat muc = null;
    private Context context;

    public ClientConServer(Context context) {
        super();
        this.context = context;
    }


    /**
     * 匿名登录
     */
    public static boolean login() {
        boolean isLogin = false;
        try {
            ConnectionConfiguration config = new ConnectionConfiguration(
                    SERVER_HOST, PORT);
            // SASL is switched off so that loginAnonymously can run without credentials.
            config.setSASLAuthenticationEnabled(false);
            connection = new XMPPConnection(config);

            connection.connect();
            connection.loginAnonymously();
            isLogin = true;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the partial connection is closed and the field is reset to null, so
            // initChat's null check makes a later call log in again.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            connection = null;
        }

        return isLogin;
    }

    /**
     * 初始化聊天，加入直播对应的聊天室
     */
    public static void initChat(final int liveId,
                                final PacketListener packetListener) {

        // Connecting and joining are network calls, so they run on a new thread and the method
        // returns at once, before the room is ready.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    if (connection == null) {
                        login();
                    }
                    // 如果已经登录
                    if (connection != null) {
                        String mu = liveId + "@conference." + SERVER_HOST;
                        muc = new MultiUserChat(connection, mu);
                        // The nickname used in the room is the full user string that the server
                        // gave to the anonymous login.
                        muc.join(connection.getUser());
                        muc.addMessageListener(packetListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Both fields are cleared together, so a failed join leaves no room that
                    // sendMessage could still use.
                    connection = null;
                    muc = null;
                }
            }
        }.start();

    }

    /**
     * 发送消息
     */
    public static void sendMessage(final String message) {
        // Messages are dropped silently until initChat's thread has set muc.
        if (muc != null) {
            try {
                Message m = new Message();
                m.setBody(message);
                muc.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 退出聊天室
     */
    public static void leaveChat() {
        if (muc != null) {
            try {
                muc.leave();
                // muc is cleared whether or not leave throws, so a failed leave never blocks a
                // later join.
                muc = null;
            } catch (Exception e) {
                e.printStackTrace();
                muc = null;
            }
        }
    }

    public static void disConnect() {
        if (connection != null) {
            try {
                connection.disconnect();
                connection = null;
            } catch (Exception e) {
                e.printStackTrace();
                connection = null;
            }
        }
    }

}
