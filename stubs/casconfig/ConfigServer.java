// Stand-in for the mediation SDK's config server: serves the configuration it holds for each manager id.
package casconfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigServer {
    private final HttpServer server;
    private final Map<String, String> configs = new ConcurrentHashMap<>();

    /** Starts on 127.0.0.1 with a free port. */
    public ConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", this::handle);
        server.start();
    }

    /** Holds the configuration (JSON) served for a manager id. */
    public void put(String managerId, String json) {
        configs.put(managerId, json);
    }

    /** The address to give the SDK (system property velvovik.config.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String id = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals("id")) {
                    id = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        String json = id == null ? null : configs.get(id);
        byte[] body = (json == null ? "{\"error\":\"Not registered ID\"}" : json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(json == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
