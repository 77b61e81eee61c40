// Stand-in for the second mediation SDK's exchange server: its event endpoint and the fills' tracking URLs.
package fairbidexchange;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * POST /event records the events it is sent ({"events":[...]}) and answers the start event (2000) with
 * its init_timestamp; /track/... records each tracking hit (path, and the body of a POST). While
 * down, it answers 503 and records nothing.
 */
public final class ExchangeServer {

	private final HttpServer server;
	private final List<JSONObject> events = new CopyOnWriteArrayList<>();
	private final List<String> trackingHits = new CopyOnWriteArrayList<>();
	private volatile boolean down;

	/** Starts on 127.0.0.1 at a free port. */
	public ExchangeServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/event", this::handleEvent);
		server.createContext("/track", this::handleTracking);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The URL to set as the fairbid.events.url setting. */
	public String eventsUrl() {
		return url() + "/event";
	}

	public void setDown(boolean down) {
		this.down = down;
	}

	public List<JSONObject> events() {
		return events;
	}

	public List<String> trackingHits() {
		return trackingHits;
	}

	public void stop() {
		server.stop(0);
	}

	private void handleEvent(HttpExchange exchange) throws IOException {
		if (down) {
			answer(exchange, 503, "");
			return;
		}
		try {
			JSONArray received = new JSONObject(read(exchange)).getJSONArray("events");
			boolean start = false;
			for (int i = 0; i < received.length(); i++) {
				JSONObject event = received.getJSONObject(i);
				events.add(event);
				start |= event.optInt("event_id") == 2000;
			}
			answer(exchange, 200, start ? new JSONObject().put("init_timestamp", System.currentTimeMillis()).toString() : "{}");
		} catch (JSONException e) {
			answer(exchange, 400, "");
		}
	}

	private void handleTracking(HttpExchange exchange) throws IOException {
		if (down) {
			answer(exchange, 503, "");
			return;
		}
		String body = read(exchange);
		trackingHits.add(exchange.getRequestURI().getPath() + (body.isEmpty() ? "" : " " + body));
		answer(exchange, 200, "");
	}

	private static String read(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
