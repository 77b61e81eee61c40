// Stands in for the app's own backend server (app.network.ApiClient / ApiEndpoints), which cannot be had:
// a small working replacement on 127.0.0.1 that keeps users, points, waits, promo codes, referrals,
// wallets, claims and email codes in memory, with coins and wallets from a data file.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Backend {

    /** The offsets the app's resources add to the points it shows (CONST_POINTS/intP1, value_u, CONST_DENOMINACION). */
    public static final int POINTS_OFFSET = 55;
    public static final int GIVE_OFFSET = 10;
    public static final int DENOMINATION = 1;

    public static class User {
        public String code, email, lvl = "101", language = "", country = "", withdrawalEmail = "";
        public int userId, allPoints, userStateId = 1, allGivePoints = GIVE_OFFSET, referalVar1 = POINTS_OFFSET,
                referalVar2 = DENOMINATION, plays, claims;
        public long waitUntil;
        public User referrer;
        public final Map<String, String> wallets = new HashMap<>();
    }

    public static class PromoCode {
        public String codeId, code, specificUserIds = "false", expirationDate;
        public int points;
        public final Set<Integer> redeemedBy = new HashSet<>();
    }

    /** Sent as the app's AppConfig by /config. */
    public final Map<String, String> config = new LinkedHashMap<>();
    public final Set<String> blockedCountries = new HashSet<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, PromoCode> promoCodes = new LinkedHashMap<>();
    public final Map<String, String> coinPrices = new HashMap<>();
    public final List<Map<String, String>> claims = new ArrayList<>();
    public final List<Map<String, String>> impressions = new ArrayList<>();
    public final Map<Integer, String[]> emailCodes = new HashMap<>();
    /** Plays a user gets before a wait of waitMinutes. */
    public int playsBeforeWait = 10, waitMinutes = 30, claimHours = 24, minPoints = 1000;

    private final byte[] key;
    private final String algorithm, transformation;
    public final JSONArray coins;
    private final JSONArray wallets;
    private final byte[] image;
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy-HH:mm:ss");
    private HttpServer server;
    private String base;

    /**
     * @param data a folder with data.json ({"coins": [...], "wallets": [...], "prices": {...}}) and ad.png
     */
    public Backend(String key, String algorithm, String transformation, Path data) throws Exception {
        this.key = key.getBytes();
        this.algorithm = algorithm;
        this.transformation = transformation;
        JSONObject json = new JSONObject(new String(Files.readAllBytes(data.resolve("data.json")), StandardCharsets.UTF_8));
        coins = json.getJSONArray("coins");
        wallets = json.getJSONArray("wallets");
        JSONObject prices = json.getJSONObject("prices");
        for (java.util.Iterator<String> it = prices.keys(); it.hasNext(); ) {
            String coin = it.next();
            coinPrices.put(coin, prices.getString(coin));
        }
        image = Files.readAllBytes(data.resolve("ad.png"));
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        config.putIfAbsent("cachedTokenValue", "" + claimHours);
        config.putIfAbsent("cachedPath", "" + minPoints);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public User addUser(String email, String country) {
        User u = new User();
        u.userId = users.size() + 1;
        u.email = email;
        u.country = country;
        u.code = "R" + (100000 + random.nextInt(900000));
        users.put(email, u);
        return u;
    }

    public PromoCode addPromoCode(String code, int points, String specificUserIds, String expirationDate) {
        PromoCode p = new PromoCode();
        p.codeId = "" + (promoCodes.size() + 1);
        p.code = code;
        p.points = points;
        p.specificUserIds = specificUserIds;
        p.expirationDate = expirationDate;
        promoCodes.put(p.codeId, p);
        return p;
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> f = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] reply;
        if (path.startsWith("img/")) {
            reply = image;
        } else {
            String payload;
            synchronized (this) {
                try {
                    payload = answer(path, f);
                } catch (Exception e) {
                    payload = "Err: " + e.getMessage();
                }
            }
            reply = wrap(payload).getBytes(StandardCharsets.ISO_8859_1);
        }
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The payload, "#2##2", and the payload's length encrypted under a fresh IV: the form ApiClient checks. */
    private String wrap(String payload) {
        return payload + "#2##2" + encrypt("" + payload.length());
    }

    String encrypt(String text) {
        try {
            Cipher c = Cipher.getInstance(transformation);
            byte[] iv = new byte[c.getBlockSize()];
            random.nextBytes(iv);
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
            StringBuilder padded = new StringBuilder(text);
            while (padded.length() % 16 != 0) padded.append((char) 0);
            return hex(iv) + hex(c.doFinal(padded.toString().getBytes()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String answer(String path, Map<String, String> f) throws Exception {
        String email = f.getOrDefault("email", "");
        User byId = null;
        for (User u : users.values()) if (("" + u.userId).equals(f.get("userId"))) byId = u;
        long now = System.currentTimeMillis();
        switch (path) {
            case "config":
                return new JSONObject(config).toString();
            case "country":
                return blockedCountries.contains(f.get("country")) ? new JSONObject().put("country", f.get("country")).toString() : "NO";
            case "user":
                return users.containsKey(email) ? userJson(users.get(email)).toString() : "NO";
            case "token":
                return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            case "register": {
                if (email.trim().equals("")) return "Err: no email";
                if (users.containsKey(email)) return "Err: this email is registered already";
                if (blockedCountries.contains(f.get("country"))) return "Err: not available in your country";
                User u = addUser(email, f.get("country"));
                u.language = f.getOrDefault("language", "");
                return "OK";
            }
            case "reward": {
                // A watched video gives one play; after playsBeforeWait plays the user waits.
                if (byId == null || !byId.email.equals(email)) return new JSONObject().put("Err", "Unknown user").toString();
                if (byId.waitUntil <= now) {
                    byId.plays++;
                    byId.waitUntil = 0;
                    if (byId.plays >= playsBeforeWait) {
                        byId.plays = 0;
                        byId.waitUntil = now + waitMinutes * 60000L;
                    }
                    return new JSONObject().put("allPoints", byId.allPoints).put("wait", 0).toString();
                }
                return new JSONObject().put("allPoints", byId.allPoints).put("wait", minutesLeft(byId, now)).toString();
            }
            case "videoRoute":
            case "impression":
                impressions.add(f);
                return "OK";
            case "win": {
                // The app adds the win to the total it shows, so the reply holds the total before it.
                if (byId == null || !byId.email.equals(email)) return new JSONObject().put("Err", "Unknown user").toString();
                int won = Integer.parseInt(f.get("win"));
                if (won <= 0) return new JSONObject().put("Err", "Nothing won").toString();
                JSONObject reply = new JSONObject().put("allPoints", byId.allPoints).put("wait", 0);
                byId.allPoints += won;
                byId.lvl = "" + (Integer.parseInt(byId.lvl) + 1);
                return reply.toString();
            }
            case "referral":
                if (byId == null) return "NO";
                return new JSONObject().put("referalUserId", byId.referrer == null ? 0 : byId.referrer.userId)
                        .put("referalEmail", byId.referrer == null ? "" : byId.referrer.email).toString();
            case "validateCode":
                for (PromoCode p : promoCodes.values()) {
                    if (p.code.equals(f.get("promotionalCode"))) {
                        return new JSONObject().put("codeId", p.codeId).put("code", p.code).put("points", p.points)
                                .put("specificUserIds", p.specificUserIds).put("expirationDate", p.expirationDate).toString();
                    }
                }
                return "NO";
            case "redeemCode": {
                PromoCode p = promoCodes.get(f.get("promotionalCode"));
                if (p == null || byId == null) return "This code does not exist";
                if (dateFormat.parse(p.expirationDate).getTime() < now) return "This code has expired";
                if (!p.specificUserIds.equals("false") && !p.specificUserIds.equals("")
                        && !("," + p.specificUserIds + ",").contains("," + byId.userId + ",")) return "This code is not for you";
                if (!p.redeemedBy.add(byId.userId)) return "You have already used this code";
                byId.allPoints += p.points;
                return "OK";
            }
            case "lastClaim": {
                Map<String, String> last = null;
                for (Map<String, String> c : claims) if (c.get("email").equals(email)) last = c;
                if (last == null) return "NO";
                return new JSONObject().put("fecha", last.get("fecha")).put("fechaActual", dateFormat.format(new Date(now))).toString();
            }
            case "claim": {
                if (byId == null || !byId.email.equals(email)) return "Err: Unknown user";
                if (byId.userStateId != 1) return "Err: Your account is disabled";
                int balance = byId.allPoints + byId.referalVar1 - POINTS_OFFSET;
                if (balance < minPoints) return "Err: You must have at least " + minPoints + " Points";
                for (Map<String, String> c : claims) {
                    if (c.get("email").equals(email) && now - dateFormat.parse(c.get("fecha")).getTime() < claimHours * 3600000L) {
                        return "Err: You can only request withdrawals every " + claimHours + " hours";
                    }
                }
                Map<String, String> claim = new HashMap<>(f);
                claim.put("fecha", dateFormat.format(new Date(now)));
                claim.put("points", "" + balance);
                claims.add(claim);
                byId.allPoints = 0;
                byId.referalVar1 = POINTS_OFFSET;
                byId.claims++;
                return "OK";
            }
            case "coins": {
                // Coin images are served here too, under img/.
                JSONArray list = new JSONArray();
                for (int i = 0; i < coins.length(); i++) {
                    JSONObject c = new JSONObject(coins.getJSONObject(i).toString());
                    list.put(c.put("ImageUrl", base + c.getString("ImageUrl")));
                }
                return new JSONObject().put("array", list).toString();
            }
            case "wallets": {
                if (byId == null) return new JSONObject().put("Err", "Unknown user").toString();
                JSONArray list = new JSONArray();
                for (int i = 0; i < wallets.length(); i++) {
                    JSONObject w = new JSONObject(wallets.getJSONObject(i).toString());
                    w.put("WalletEmail", byId.wallets.getOrDefault(w.getString("WalletId"), ""));
                    list.put(w);
                }
                return new JSONObject().put("array", list).toString();
            }
            case "requestEmailCode": {
                if (byId == null) return "Err";
                String address = f.getOrDefault("withdrawalEmail", "");
                if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "MESSAGE-Enter a valid email";
                if (address.equals(byId.wallets.get(f.get("Wallet")))) return "ALREADY";
                emailCodes.put(byId.userId, new String[]{address, f.get("Wallet"), "" + (100000 + random.nextInt(900000))});
                return "OK";
            }
            case "verifyEmailCode": {
                String[] sent = byId == null ? null : emailCodes.get(byId.userId);
                if (sent == null || !sent[0].equals(f.get("withdrawalEmail")) || !sent[2].equals(f.get("code"))) return "DIFF";
                byId.wallets.put(sent[1], sent[0]);
                byId.withdrawalEmail = sent[0];
                emailCodes.remove(byId.userId);
                return "OK";
            }
            default:
                if (path.startsWith("coinPrice/") && path.endsWith(".txt")) {
                    String price = coinPrices.get(path.substring(10, path.length() - 4));
                    if (price != null) return price;
                }
                return "Err: unknown " + path;
        }
    }

    private int minutesLeft(User u, long now) {
        return (int) Math.max(0, (u.waitUntil - now + 59999) / 60000);
    }

    private JSONObject userJson(User u) throws Exception {
        return new JSONObject().put("code", u.code).put("userId", u.userId).put("email", u.email).put("lvl", u.lvl)
                .put("language", u.language).put("country", u.country).put("allPoints", u.allPoints)
                .put("userStateId", u.userStateId).put("allGivePoints", u.allGivePoints).put("referalVar1", u.referalVar1)
                .put("referalVar2", u.referalVar2).put("wait", minutesLeft(u, System.currentTimeMillis()))
                .put("withdrawalEmail", u.withdrawalEmail);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b & 0xFF));
        return s.toString();
    }
}
