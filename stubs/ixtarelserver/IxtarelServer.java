// Stand-in for the com.ixtarel offerwall server (api, wall and surveywall hosts on one port).
package ixtarelserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves offers by category, survey providers and their surveys, a user's clicks, pending claims
 * and claims, the user's panel id and the privacy page from a JSON data file (see data.json beside
 * this file).
 * Records the survey profiles and the claims it receives: a profile registers the user, a claim
 * on one of the user's clicks is filed with a new id. Point IxtarelSdk at it with the system
 * property ixtarel.server = url().
 */
public class IxtarelServer {
    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, String[]> profiles = new HashMap<>();
    private final List<JsonObject> receivedClaims = new ArrayList<>();
    /**
     * Shared counter for filed claim ids and new panel ids; the first one given is 1000.
     */
    private long nextId = 1000;

    public IxtarelServer(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized String[] profileOf(String userId) {
        return profiles.get(userId);
    }

    public synchronized List<JsonObject> receivedClaims() {
        return new ArrayList<>(receivedClaims);
    }

    /**
     * Synchronized, so this stub answers one request at a time and its maps and the parsed data
     * need no other lock.
     */
    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/ipsrv")) {
            JsonObject ip = new JsonObject();
            ip.addProperty("ip", ex.getRemoteAddress().getAddress().getHostAddress());
            ip.add("zip_re", data.get("zip_re"));
            send(ex, 200, ip);
            return;
        }
        if (path.equals("/privacy")) {
            byte[] page = data.get("privacy").getAsString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
            return;
        }
        // Only /api/panelist takes its key, secret, user and answers from the form body instead of
        // the query.
        if (path.equals("/api/panelist")) {
            q = params(body);
        }
        if (!data.get("api_key").getAsString().equals(q.get("api_key"))
                || !data.get("api_secret").getAsString().equals(q.get("api_secret"))) {
            send(ex, 401, error("invalid api key"));
            return;
        }
        String user = q.getOrDefault("user_id", "");
        boolean post = ex.getRequestMethod().equals("POST");
        switch (path) {
            case "/v2/offers": {
                List<String> categories = Arrays.asList(q.getOrDefault("category", "").split(","));
                JsonArray offers = new JsonArray();
                for (JsonElement offer : data.getAsJsonArray("offers")) {
                    if (categories.contains(offer.getAsJsonObject().get("category").getAsString())) {
                        offers.add(offer);
                    }
                }
                send(ex, 200, offers);
                return;
            }
            case "/v2/surveys-providers":
                send(ex, 200, data.get("providers"));
                return;
            case "/v2/surveys":
                send(ex, 200, listOf("surveys", q.get("provider")));
                return;
            case "/v2/user": {
                JsonObject u = new JsonObject();
                u.addProperty("sub_id", subId(user));
                send(ex, 200, u);
                return;
            }
            case "/v2/clicks":
                send(ex, 200, listOf("clicks", user));
                return;
            case "/v2/pending-claims":
                send(ex, 200, listOf("pending_claims", user));
                return;
            case "/v2/claims":
                if (post) {
                    fileClaim(ex, user, JsonParser.parseString(body).getAsJsonObject());
                } else {
                    send(ex, 200, listOf("claims", user));
                }
                return;
            case "/api/panelist":
                String[] answers = new String[8];
                for (int i = 0; i < 8; i++) {
                    answers[i] = q.get("answers[" + i + "]");
                    if (answers[i] == null || answers[i].isEmpty()) {
                        send(ex, 400, error("answer " + i + " missing"));
                        return;
                    }
                }
                profiles.put(user, answers);
                // Registration and claims change only the parsed data in memory, so /v2/user and
                // /v2/claims reflect them until stop, but the data file is never rewritten.
                data.getAsJsonObject("panelists").addProperty(user, nextId++);
                send(ex, 200, new Gson().toJsonTree("OK"));
                return;
            default:
                send(ex, 404, error("no such path"));
        }
    }

    /** Files a claim on one of the user's clicks, found by its uuid. */
    private void fileClaim(HttpExchange ex, String user, JsonObject form) throws IOException {
        for (JsonElement c : listOf("clicks", user)) {
            JsonObject click = c.getAsJsonObject();
            if (click.get("uuid").getAsString().equals(form.get("click_uuid").getAsString())) {
                receivedClaims.add(form);
                long now = System.currentTimeMillis();
                JsonObject claim = new JsonObject();
                claim.addProperty("id", String.valueOf(nextId++));
                claim.add("offer", click.get("offer"));
                claim.addProperty("date", now);
                claim.addProperty("sending_date", now);
                claim.addProperty("sent_date", now);
                // A user with no claims in the data file gets an empty list first, so the new
                // claim can be appended.
                if (!data.getAsJsonObject("claims").has(user)) {
                    data.getAsJsonObject("claims").add(user, new JsonArray());
                }
                data.getAsJsonObject("claims").getAsJsonArray(user).add(claim);
                JsonObject reply = new JsonObject();
                reply.add("id", claim.get("id"));
                send(ex, 200, reply);
                return;
            }
        }
        send(ex, 404, error("no such click"));
    }

    private long subId(String user) {
        JsonElement id = data.getAsJsonObject("panelists").get(user);
        return id == null ? 0 : id.getAsLong();
    }

    private JsonArray listOf(String table, String key) {
        JsonElement list = key == null ? null : data.getAsJsonObject(table).get(key);
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    private static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("error", message);
        return e;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
