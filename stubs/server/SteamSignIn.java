// Stand-in for the Steam sign-in that binds a Steam account to an app user (oauth.gameportal.example/steam/...):
// a form asks for the player's Dota 2 id; signing in binds it and redirects to /steam/close?code=..&message=.., which the app reads.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class SteamSignIn {

    static void handle(HttpExchange exchange, String path, String query) throws IOException {
        Map<String, String> p = new HashMap<>();
        ApiServer.parseForm(query, p);
        String userId = String.valueOf(p.get("userid"));
        if (path.equals("/steam/login") && !MainApi.empty(p.get("dota2id"))) {
            String answer;
            synchronized (Store.class) {
                answer = MainApi.bindSteamPlayer(userId, p.get("dota2id"));
            }
            exchange.getResponseHeaders().set("Location", (exchange instanceof HttpsExchange ? "https" : "http")
                    + "://oauth.gameportal.example/steam/close?"
                    + answer.replace(" ", "%20"));
            exchange.sendResponseHeaders(302, -1);
        } else {
            byte[] body = ("<form action='/steam/login'><input type='hidden' name='userid' value='"
                    + URLEncoder.encode(userId, "UTF-8") + "'>Steam player id <input name='dota2id'>"
                    + "<input type='submit' value='Sign in'></form>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
