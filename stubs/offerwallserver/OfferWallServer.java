// Stand-in for the second mediation SDK's offer wall server: serves the offer wall page and the users' virtual currency from the data it holds.
package offerwallserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One app (id and security token) with its currencies, offers and the users' credited
 * transactions. GET /fairbid/ofw/offerwall?appid&uid&placement_id lists the offers;
 * GET /fairbid/ofw/vcs?appid&uid&currency_id&ltid answers the coins credited after transaction
 * ltid, signed with HMAC-SHA256 of the body under the token (header X-Signature).
 */
public final class OfferWallServer {

	/**
	 * This is the only app id served; any other appid gets 404 or 400, whereas the real service
	 * serves every registered app.
	 */
	private final String appId;
	private final String securityToken;
	private final Map<String, String> currencies = new LinkedHashMap<>();
	private final Map<String, String> offers = new LinkedHashMap<>();
	/** Transactions in order: id, user, currency, amount. */
	private final List<String[]> transactions = new ArrayList<>();
	private final HttpServer server;

	/** Starts on 127.0.0.1 at a free port. */
	public OfferWallServer(String appId, String securityToken) throws IOException {
		this.appId = appId;
		this.securityToken = securityToken;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/fairbid/ofw/offerwall", this::handleOfferWall);
		server.createContext("/fairbid/ofw/vcs", this::handleCurrency);
		server.start();
	}

	/** The URL to set as the fairbid.offerwall.url setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/fairbid/ofw";
	}

	/** The first currency added is the app's default one. */
	public void addCurrency(String id, String name) {
		currencies.put(id, name);
	}

	public void addOffer(String title, String link) {
		offers.put(title, link);
	}

	/**
	 * Coins arrive only through this call, not through a user completing an offer as on the real
	 * service.
	 */
	public synchronized void credit(String userId, String currencyId, double amount) {
		transactions.add(new String[] {"tx-" + (transactions.size() + 1), userId, currencyId, String.valueOf(amount)});
	}

	public void stop() {
		server.stop(0);
	}

	private void handleOfferWall(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		if (!appId.equals(query.get("appid"))) {
			send(exchange, 404, "text/html", "<html><body>Unknown app</body></html>", null);
			return;
		}
		StringBuilder page = new StringBuilder("<html><body><h1>Offers for ").append(query.get("uid")).append("</h1><ul>");
		offers.forEach((title, link) -> page.append("<li><a href=\"").append(link).append("\">").append(title).append("</a></li>"));
		send(exchange, 200, "text/html", page.append("</ul></body></html>").toString(), null);
	}

	private synchronized void handleCurrency(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String currencyId = query.getOrDefault("currency_id", currencies.keySet().stream().findFirst().orElse(""));
		if (!appId.equals(query.get("appid")) || !currencies.containsKey(currencyId)) {
			send(exchange, 400, "application/json", "{\"code\":\"ERROR_INVALID_REQUEST\",\"message\":\"Unknown app or currency\"}", null);
			return;
		}
		String userId = query.get("uid");
		String lastSeen = query.getOrDefault("ltid", "");
		double delta = 0;
		String latest = lastSeen;
		boolean after = lastSeen.isEmpty();
		for (String[] tx : transactions) {
			if (tx[1].equals(userId) && tx[2].equals(currencyId) && after) {
				delta += Double.parseDouble(tx[3]);
				latest = tx[0];
			}
			after |= tx[0].equals(lastSeen);
		}
		String body = "{\"delta_of_coins\":" + delta + ",\"latest_transaction_id\":\"" + latest + "\",\"currency_id\":\"" + currencyId
				+ "\",\"currency_name\":\"" + currencies.get(currencyId) + "\",\"is_default\":"
				+ currencyId.equals(currencies.keySet().iterator().next()) + "}";
		send(exchange, 200, "application/json", body, sign(body));
	}

	private String sign(String body) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(securityToken.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(body.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> values = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] parts = pair.split("=", 2);
			values.put(parts[0], parts.length == 2 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		return values;
	}

	private static void send(HttpExchange exchange, int status, String type, String text, String signature) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		if (signature != null) {
			exchange.getResponseHeaders().set("X-Signature", signature);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
