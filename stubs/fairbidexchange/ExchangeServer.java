// Stand-in for the second mediation SDK's exchange server: its auction, its event endpoint and the fills' tracking URLs.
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
 * down, it answers 503 and records nothing. POST /auction answers an auction for a placement
 * (unit_params.placement_id) with the bid it holds for it, each bid answering one auction (a
 * fallback auction, header X-FairBid-Fallback, takes the fallback bids): the markup, price and
 * tracking URLs of the exchange's own ad (X-IA-Ad-Type 6), or 204 when it holds none.
 */
public final class ExchangeServer {

	private final HttpServer server;
	private final List<JSONObject> events = new CopyOnWriteArrayList<>();
	private final List<String> trackingHits = new CopyOnWriteArrayList<>();
	private final List<JSONObject> auctions = new CopyOnWriteArrayList<>();
	private final java.util.Map<String, java.util.Deque<JSONObject>> bids = new java.util.concurrent.ConcurrentHashMap<>();
	private final java.util.concurrent.atomic.AtomicInteger fills = new java.util.concurrent.atomic.AtomicInteger();
	private volatile boolean down;

	/** Starts on 127.0.0.1 at a free port. */
	public ExchangeServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/event", this::handleEvent);
		server.createContext("/track", this::handleTracking);
		server.createContext("/auction", this::handleAuction);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The URL to set as the fairbid.events.url setting. */
	public String eventsUrl() {
		return url() + "/event";
	}

	/** The URL to set as the fairbid.exchange.endpoint setting. */
	public String auctionUrl() {
		return url() + "/auction";
	}

	/** Holds a bid for the placement's next auction (or fallback auction); it expires sessionTimeout seconds after the answer. */
	public void addBid(int placementId, boolean fallback, double price, String markup, int sessionTimeout) throws JSONException {
		JSONObject bid = new JSONObject().put("price", price).put("markup", markup).put("timeout", sessionTimeout);
		bids.computeIfAbsent(placementId + (fallback ? "/fallback" : ""), key -> new java.util.concurrent.ConcurrentLinkedDeque<>()).add(bid);
	}

	/** The auction requests received, with a "fallback" flag added. */
	public List<JSONObject> auctions() {
		return auctions;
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

	private void handleAuction(HttpExchange exchange) throws IOException {
		if (down) {
			answer(exchange, 503, "");
			return;
		}
		try {
			JSONObject request = new JSONObject(read(exchange));
			boolean fallback = "true".equals(exchange.getRequestHeaders().getFirst("X-FairBid-Fallback"));
			auctions.add(request.put("fallback", fallback));
			int placementId = request.getJSONObject("unit_params").getInt("placement_id");
			java.util.Deque<JSONObject> held = bids.get(placementId + (fallback ? "/fallback" : ""));
			JSONObject bid = held == null ? null : held.poll();
			if (bid == null) {
				answer(exchange, 204, "");
				return;
			}
			String track = url() + "/track/" + fills.incrementAndGet() + "/";
			JSONObject body = new JSONObject()
					.put("impression", track + "impression").put("click", track + "click").put("completion", track + "completion")
					.put("auction", new JSONObject().put("pricing_value", bid.getDouble("price")))
					.put("ad", new JSONObject().put("markup", bid.getString("markup")));
			exchange.getResponseHeaders().set("X-IA-Ad-Type", "6");
			exchange.getResponseHeaders().set("X-IA-SESSION-TIMEOUT", String.valueOf(bid.getInt("timeout")));
			exchange.getResponseHeaders().set("X-IA-AdNetwork", "Exchange stand-in");
			answer(exchange, 200, body.toString());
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
