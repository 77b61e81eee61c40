// Stand-in for the second mediation SDK's config server: serves each app's config from the data it holds.
package fairbidserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /fairbid/config?app_id=ID answers the config held for the app id (placements with their
 * waterfalls, networks with their settings), 404 for an unknown app; the requests are counted (the
 * SDK's start and its mediate requests after each display).
 */
public final class FairBidConfigServer {

	private final Map<String, String> configs = new ConcurrentHashMap<>();
	private final HttpServer server;
	private final java.util.concurrent.atomic.AtomicInteger configRequests = new java.util.concurrent.atomic.AtomicInteger();

	/** Starts on 127.0.0.1 at a free port. */
	public FairBidConfigServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/fairbid/config", this::handleConfig);
		server.start();
	}

	/** The URL to set as the fairbid.config.url setting. */
	public String configUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/fairbid/config";
	}

	/** How many config requests came. */
	public int configRequests() {
		return configRequests.get();
	}

	public void putConfig(String appId, String configJson) {
		configs.put(appId, configJson);
	}

	public void stop() {
		server.stop(0);
	}

	private void handleConfig(HttpExchange exchange) throws IOException {
		configRequests.incrementAndGet();
		String appId = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] parts = pair.split("=", 2);
			if (parts.length == 2 && parts[0].equals("app_id")) {
				appId = URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
			}
		}
		String config = appId == null ? null : configs.get(appId);
		byte[] body = (config == null ? "{\"error\":\"unknown app\"}" : config).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(config == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
