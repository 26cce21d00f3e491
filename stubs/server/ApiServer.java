// Stand-in for the app's backend: both programs' HTTP APIs, image and video hosting, and the live chat server.
package server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on 127.0.0.1:80, and :443 for the code's https URLs with the key in stubs/server/server.p12
 * (issued for the names in stubs/hosts; tests trust it through -Djavax.net.ssl.trustStore); stubs/hosts (-Djdk.net.hosts.file) points the code's host names here.
 * Main app: /api/action=NAME... (MainApi). Tv app: /api/PATH (TvApi). Paths ending in an image type
 * answer a placeholder PNG, video types a small file (.m3u8 a playlist of two .ts parts); /news/ID.html a news article.
 */
public class ApiServer {

    static final String KEYSTORE = "stubs/server/server.p12";
    static final String KEYSTORE_PASSWORD = "changeit";

    private static HttpServer http;
    private static byte[] image;
    /** Paths of the requests that carried a password or token over plain http, until the tests take them. */
    private static final List<String> cleartextCredentials = new ArrayList<>();
    /** A password or token parameter with a value (the main app joins its first parameter to the action name). */
    private static final Pattern CREDENTIAL = Pattern.compile("(?i)(token|password|pwd|pw)=[^&]");

    public static synchronized void start() {
        if (http != null) {
            return;
        }
        try {
            Store.load();
            image = placeholderImage();
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            http.createContext("/", ApiServer::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/", ApiServer::handle);
            https.setExecutor(http.getExecutor());
            https.start();
            ChatServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }

    private static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    public static void main(String[] args) {
        start();
        System.out.println("Server stand-in on 127.0.0.1:80 (HTTP), :443 (HTTPS) and :" + ChatServer.PORT + " (XMPP)");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            if (!(exchange instanceof HttpsExchange) && CREDENTIAL.matcher(path + "&" + query).find()) {
                synchronized (cleartextCredentials) {
                    cleartextCredentials.add(path);
                }
            }
            String lower = path.toLowerCase();
            if (lower.matches(".*\\.(png|jpe?g|gif|webp|bmp)")) {
                send(exchange, 200, "image/png", image);
            } else if (lower.matches("/news/\\d+\\.html")) {
                String article = TvApi.article(path.replaceAll("\\D", ""));
                send(exchange, article == null ? 404 : 200, "text/html; charset=utf-8", String.valueOf(article).getBytes(StandardCharsets.UTF_8));
            } else if (lower.endsWith(".m3u8")) {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + path.substring(0, path.length() - 5);
                send(exchange, 200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n"
                        + "#EXTINF:10,\n" + base + "-0.ts?start=0&d=10\n#EXT-X-DISCONTINUITY\n"
                        + "#EXTINF:10,\n" + base + "-1.ts?start=10&d=10\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
            } else if (lower.matches(".*\\.(mp4|flv|ts|f4v|3gp|mkv|avi|mov)")) {
                send(exchange, 200, "video/mp4", new byte[16 * 1024]);
            } else if (path.startsWith("/steam/")) {
                SteamSignIn.handle(exchange, path, query);
            } else {
                Map<String, String> params = new HashMap<>();
                parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
                String target = path + (query == null ? "" : "?" + query);
                int action = target.indexOf("action=");
                Object answer = null;
                synchronized (Store.class) {
                    if (action >= 0) {
                        answer = MainApi.answer(target.substring(action + "action=".length()), params);
                    } else if (path.startsWith("/api/") && TvApi.PATHS.containsKey(path.substring(4))) {
                        parseForm(query, params);
                        answer = TvApi.PATHS.get(path.substring(4)).run(params);
                    }
                }
                if (answer instanceof byte[]) {
                    send(exchange, 200, "application/zip", (byte[]) answer);
                } else if (answer == null) {
                    send(exchange, 404, "text/plain", ("no stand-in for " + target).getBytes(StandardCharsets.UTF_8));
                } else {
                    String text = answer instanceof String ? (String) answer : JSON.toJSONString(answer);
                    send(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Returns and forgets the paths of the requests that carried a password or token over plain http. */
    public static List<String> takeCleartextCredentials() {
        synchronized (cleartextCredentials) {
            List<String> taken = new ArrayList<>(cleartextCredentials);
            cleartextCredentials.clear();
            return taken;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    /** Adds the name=value pairs of a form or query string (split on "&" and "?", a leading one ignored). */
    static void parseForm(String form, Map<String, String> params) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("[&?]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] placeholderImage() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(0x607D8B));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
