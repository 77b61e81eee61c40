// Stand-in for Vungle's bid server: answers an OpenRTB request on an endpoint with the bid it holds for
// that endpoint (its markup names the requested placement), or no bid (204).
package vunglertb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VungleBidServer {
	private final HttpServer server;
	private final Map<String, Double> prices = new ConcurrentHashMap<>();

	/** Starts on 127.0.0.1 with a free port. */
	public VungleBidServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/bid/t/", this::handle);
		server.start();
	}

	/** Holds the price bid on an endpoint. */
	public void putBid(String endPointId, double price) {
		prices.put(endPointId, price);
	}

	/** The address to give the adapter (system property vungle.rtb.url). */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/bid/t/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String endPointId = exchange.getRequestURI().getPath().substring("/bid/t/".length());
		Double price = prices.get(endPointId);
		byte[] body = null;
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
			String token = imp.getJSONObject("ext").getJSONObject("vungle").optString("bid_token");
			if (price != null && !token.isEmpty()) {
				JSONObject bid = new JSONObject().put("id", request.getString("id")).put("impid", imp.getString("id"))
						.put("price", price).put("adm", "vungle-ad:" + imp.getString("tagid"));
				body = new JSONObject().put("id", request.getString("id"))
						.put("seatbid", new org.json.JSONArray().put(new JSONObject().put("bid", new org.json.JSONArray().put(bid))))
						.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
