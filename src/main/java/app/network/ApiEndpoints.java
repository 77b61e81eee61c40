package app.network;

/**
 * The backend's endpoints. Every URL is formed from one base URL, the system property
 * "cryptowin.api.url" (runs and tests point it at the local backend).
 */
public class ApiEndpoints {

    private static String url(String path) {
        // Read on every call, so a change to the property applies to the next URL built.
        String base = System.getProperty("cryptowin.api.url", "https://api-main.example/");
        // Adds a missing slash: base "b" gives "b/user", and base "b/" stays as it is.
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    /** Server config read by LogoActivity. */
    public static String configUrl() { return url("config"); }

    /** Country check: {"country": code} when the country is blocked. */
    public static String k() { return url("country"); }

    /** The user with the given email. */
    public static String userUrl() { return url("user"); }

    /** A one-time token that the next write sends back encrypted. */
    public static String tokenUrl() { return url("token"); }

    /** Registers a new user. */
    public static String d() { return url("register"); }

    /**
     * Like every endpoint here, it is a path under the same base URL.
     */
    public static String rewardClaimUrl() { return url("reward"); }

    public static String videoRouteUrl() { return url("videoRoute"); }

    public static String adImpressionUrl() { return url("impression"); }

    public static String getJsonUrl() { return url("win"); }

    public static String getReferalUrl() { return url("referral"); }

    public static String getValidateCodeUrl() { return url("validateCode"); }

    public static String getRedeemCodeUrl() { return url("redeemCode"); }

    public static String lastClaimUrl() { return url("lastClaim"); }

    public static String claimUrl() { return url("claim"); }

    /** Followed by the coin's short name and ".txt". */
    public static String coinPriceUrl() { return url("coinPrice/"); }

    public static String coinsUrl() { return url("coins"); }

    public static String walletsUrl() { return url("wallets"); }

    public static String requestEmailCodeUrl() { return url("requestEmailCode"); }

    public static String verifyEmailCodeUrl() { return url("verifyEmailCode"); }
}
