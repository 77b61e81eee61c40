/*
 * Holds one process-wide client for the offerwall and surveywall servers and stores its
 * configuration when init is first called. Each fetch or send method runs one blocking Retrofit
 * call inside an AsyncTask and passes the result to its callback on the main thread. Failed
 * requests go to ErrorReporter, and the callback then gets the task's starting value, which is an
 * empty array for the list fetches. SharedPreferences hold the state that calls share: the
 * external IP with its timestamp and postal-code regex, a surveys-providers cache with its
 * timestamp, and the registration flag. Call init before the fetch methods, since prefs and the
 * credentials are only set there.
 */
package com.ixtarel.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.ixtarel.sdk.entities.ClaimForm;
import com.ixtarel.sdk.entities.ClaimResponse;
import com.ixtarel.sdk.entities.ExternalIpResponse;
import com.ixtarel.sdk.entities.IxtarelClaim;
import com.ixtarel.sdk.entities.IxtarelClick;
import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.sdk.entities.IxtarelPendingClaim;
import com.ixtarel.sdk.entities.IxtarelSurvey;
import com.ixtarel.sdk.entities.IxtarelSurveysProvider;
import com.ixtarel.sdk.entities.IxtarelUser;
import com.ixtarel.ixtarel_app.R;

import analytics.ErrorReporter;
import analytics.ScreenTracker;

import api.ApiException;
import api.WannadsApiService;
import callbacks.ResponseCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class IxtarelSdk {
    /**
     * Tag for Logcat messages of this class
     */
    private static final String LOG_TAG = "b";

    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile IxtarelSdk instance = null;

    /**
     * Built once in the constructor, so the ixtarel.server property must be set before the first
     * getInstance call for it to change this base URL.
     */
    private final WannadsApiService apiService;

    private Context context;
    private String apiKey;
    private String apiSecret;
    private String userId;
    /**
     * When null, the offers request sends an empty string as the category filter.
     */
    private Integer offerCategoryId;
    private SharedPreferences prefs;

    /**
     * Both colours stay -1 until init resolves them from resources.
     */
    private int primaryColor = -1;
    private int secondaryColor = -1;

    private String packageName = "";

    private String customParam;

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    protected IxtarelSdk() {
        Log.d("OFFERWALL", "IxtarelSdk");

        // Each request made through this client waits at most 30 seconds to connect and 30 seconds
        // between reads before it throws, and that exception lands in the calling task's catch
        // block.
        OkHttpClient okHttpClient  = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Retrofit requires the base URL to end in "/", and the "v2/" path provides it.
        apiService = new Retrofit.Builder()
                .baseUrl(serverUrl("api", "v2/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
                .create(WannadsApiService.class);
    }

    /**
     * A URL on one of the offerwall's hosts. The system property ixtarel.server, when set, is the
     * base of all of them (e.g. "http://127.0.0.1:8080/").
     */
    static String serverUrl(String host, String path) {
        return System.getProperty("ixtarel.server", "https://" + host + ".offerwall.example/") + path;
    }

    public static IxtarelSdk getInstance() {
        Log.d(IxtarelSdk.class.getSimpleName(),"getInstance");

        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (IxtarelSdk.class) {
                if (instance == null) {
                    instance = new IxtarelSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so two concurrent calls cannot both pass the isInitialized check. Only context
     * and apiKey are checked for null; apiSecret and userId are stored as given.
     */
    public synchronized void init(Context context, String apiKey, String apiSecret, String userId) {
        if (context == null || apiKey == null) {
            throw new IllegalArgumentException(
                    "IxtarelSdk configuration can not be initialized with null values"
            );
        }

        if (!isInitialized()) {
            Log.d(LOG_TAG, "Initialize IxtarelSdk with configuration");
            packageName = context.getApplicationContext().getPackageName();

            // The application context of the given context is stored, so isInitialized becomes
            // true as soon as this line runs.
            this.context = context.getApplicationContext();
            // The default SharedPreferences file is per application, so the given context and the
            // stored application context lead to the same file.
            this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            this.apiKey = apiKey;
            this.apiSecret = apiSecret;
            this.userId = userId;

            // These must run after this.context is assigned, because both read colours through it.
            this.resolvePrimaryColor();
            this.resolveSecondaryColor();

            try {
                // The result is thrown away; this only checks that the configuration locale can be
                // read, and any exception is logged, not thrown.
                this.context.getResources().getConfiguration().locale.toString();
            } catch (Exception e) {
                IxtarelLog.logError(e.getMessage());
            }

            // Both requests start in the background and init returns before they finish. Right
            // after init, the IP cache, postal-code regex and registration flag may therefore
            // still be unset.
            this.fetchExternalIpFromNetwork();
            this.fetchUserInfo();
        } else {
            // A repeat init keeps the first configuration and ignores the new arguments.
            Log.w(LOG_TAG, "Try to initialize IxtarelSdk which had already been initialized before. " +
                    "To re-init IxtarelSdk with new configuration call IxtarelSdk.destroy() at first.");
        }
    }

    /**
     * Tells if IxtarelSdk is already initialized
     *
     * @return {@code true} if SDK is already initialized
     */
    public boolean isInitialized() {
        return context != null;
    }

    /**
     * Returns false before init, when prefs is still null.
     */
    protected boolean isUserRegistered() {
        if (prefs != null) {
            return this.prefs.getBoolean("IXTAREL_USER_REGISTERED_PREF", false);
        }
        return false;
    }

    protected void trackScreenView(String screenName) {
        ScreenTracker.trackScreen(screenName, buildErrorContext());
    }

    /**
     * The result starts as null and stays null when the request throws or the body is empty, so
     * the callback may receive null here, unlike the array fetches.
     */
    protected void sendClaim(ClaimForm form, ResponseCallback<ClaimResponse> callback) {
        IxtarelLog.logInfo("sendClaim...");
        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
        // so the network call stays off the UI thread and the callback runs on it. Per the
        // platform rules, execute has to be called from the main thread.
        new AsyncTask<Void, Void, Void>() {
            ClaimResponse result = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Retrofit returns a null body() for non-2xx responses, and that leaves result
                    // null.
                    result = apiService.sendClaim(apiKey, apiSecret, userId, form).execute().body();
                } catch (Exception ex) {
                    ErrorReporter.report("sendClaim", "request error", ex, buildErrorContext());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                callback.onResponse(result);
            }
        }.execute();
    }

    protected void fetchPendingClaims(ResponseCallback<IxtarelPendingClaim[]> callback) {
        IxtarelLog.logInfo("Getting pending claims...");
        new AsyncTask<Void, Void, Void>() {
            // Starting with an empty array means the callback never gets null: a thrown request or
            // a null body both leave it empty.
            IxtarelPendingClaim[] result = new IxtarelPendingClaim[0];

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Response<IxtarelPendingClaim[]> data =
                            apiService.getPendingClaims(apiKey, apiSecret, userId).execute();

                    if (data != null && data.body() != null) {
                        result = data.body();
                    }
                } catch (Exception ex) {
                    ErrorReporter.report("getPendingClaims", "request error", ex, buildErrorContext());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                callback.onResponse(result);
            }
        }.execute();
    }

    protected void fetchClicks(ResponseCallback<IxtarelClick[]> callback) {
        IxtarelLog.logInfo("Getting clicks...");
        new AsyncTask<Void, Void, Void>() {
            IxtarelClick[] result = new IxtarelClick[0];

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Follows the same pattern as fetchPendingClaims: an empty array unless a
                    // non-null body arrives.
                    Response<IxtarelClick[]> data = apiService.getClicks(apiKey, apiSecret, userId).execute();

                    if (data != null && data.body() != null) {
                        result = data.body();
                    }
                } catch (Exception ex) {
                    ErrorReporter.report("getClicks", "request error", ex, buildErrorContext());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                callback.onResponse(result);
            }
        }.execute();
    }

    protected void fetchClaims(ResponseCallback<IxtarelClaim[]> callback) {
        IxtarelLog.logInfo("Getting claims...");
        new AsyncTask<Void, Void, Void>() {
            IxtarelClaim[] result = new IxtarelClaim[0];

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A failed request or a null body leaves the empty starting array for the
                    // callback.
                    Response<IxtarelClaim[]> data = apiService.getClaims(apiKey, apiSecret, userId).execute();

                    if (data != null && data.body() != null) {
                        result = data.body();
                    }

                } catch (Exception ex) {
                    ErrorReporter.report("getClaims", "request error", ex, buildErrorContext());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                callback.onResponse(result);
            }
        }.execute();
    }

    protected void fetchOffersByCategory(final String category, ResponseCallback<IxtarelOffer[]> callback) {
        IxtarelLog.logInfo("Getting offers...");

        new AsyncTask<Void, Void, Void>() {
            IxtarelOffer[] result = new IxtarelOffer[0];

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Before init, prefs is null and this throws; the catch then reports the error
                    // and the callback gets an empty array.
                    String ip = prefs.getString("EXTERNAL_IP_PREF_KEY", "");

                    // The server sees a fresh IP whenever the cached one is missing or older than
                    // six hours. Otherwise the cached value read above is used and no IP request
                    // is made.
                    if (!isExternalIpCached()) {
                        Response<ExternalIpResponse> externalIpResponse =
                                apiService.getExternalIp(serverUrl("wall", "ipsrv")).execute();

                        // A null IP response body throws NullPointerException here, and an empty
                        // IP makes saveExternalIp throw ApiException. Both skip the offers request
                        // and end in the catch with an empty result.
                        ip = externalIpResponse.body().getIp();
                        saveExternalIp(externalIpResponse.body());
                    }

                    String catFilter = "";
                    if (offerCategoryId != null) {
                        catFilter = String.valueOf(offerCategoryId);
                    }

                    // The platform and source values are fixed strings, and category is passed
                    // through exactly as the caller gave it.
                    Response<IxtarelOffer[]> data =
                            apiService.getOffers(apiKey, apiSecret, userId, catFilter, category, ip, "android", "sdk-offerwall").execute();

                    if (data != null && data.body() != null) {
                        result = data.body();
                    }
                } catch (Exception ex) {
                    // buildErrorContext returns a new map on each call, so adding the category
                    // here changes only this report.
                    Map<String, String> errorContext = buildErrorContext();
                    errorContext.put("category", category);

                    ErrorReporter.report("getOffersByCategory", "request error", ex, errorContext);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                callback.onResponse(result);
            }
        }.execute();
    }

    /**
     * Fire-and-forget: nothing is returned, and its only effect is to set the registration flag
     * when the server knows the user.
     */
    private void fetchUserInfo() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Response<IxtarelUser> userInfo = apiService.getUser(apiKey, apiSecret, userId).execute();
                    // A null body reaches saveUserInfo, which ignores null, so an unknown user
                    // leaves the flag unchanged.
                    saveUserInfo(userInfo.body());
                } catch (Exception ex) {
                    ErrorReporter.report("getUserInfo", "request error", ex, buildErrorContext());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
            }
        }.execute();
    }

    /**
     * The credentials and eight answers are sent as a key-value map. answers must have at least
     * eight elements, or an ArrayIndexOutOfBoundsException is thrown on the caller's thread before
     * any task starts.
     */
    protected void sendSurveyProfileAnswers(String[] answers, ResponseCallback<String> callback) {
        IxtarelLog.logInfo("sendSurveyProfileAnswers...");

        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("api_key", apiKey);
        stringStringMap.put("api_secret", apiSecret);
        stringStringMap.put("user_id", userId);

        stringStringMap.put("answers[0]", answers[0]);
        stringStringMap.put("answers[1]", answers[1]);
        stringStringMap.put("answers[2]", answers[2]);
        stringStringMap.put("answers[3]", answers[3]);
        stringStringMap.put("answers[4]", answers[4]);
        stringStringMap.put("answers[5]", answers[5]);
        stringStringMap.put("answers[6]", answers[6]);
        stringStringMap.put("answers[7]", answers[7]);

        new AsyncTask<Void, Void, Void>() {
            // Stays empty only when the call throws; a response with a null body replaces it with
            // null.
            String result = "";

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Passing a full URL makes Retrofit ignore the api base URL for this call, so
                    // the request goes to the surveywall host.
                    result = apiService.sendSurveyProfile(serverUrl("surveywall", "api/panelist"), stringStringMap)
                            .execute()
                            .body();
                } catch (Exception ex) {
                    ErrorReporter.report("sendSurveyProfileAnswers", "request error", ex, buildErrorContext());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                callback.onResponse(result);
            }
        }.execute();
    }

    public void setCustomParam(String param) {
        this.customParam = param;
    }

    protected void fetchSurveys(final String category, ResponseCallback<IxtarelSurvey[]> callback) {
        IxtarelLog.logInfo("Getting surveys...");
        new AsyncTask<Void, Void, Void>() {
            IxtarelSurvey[] result = new IxtarelSurvey[0];

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The IP is handled as in fetchOffersByCategory: the cached value is reused
                    // unless it is missing or older than six hours.
                    String ip = prefs.getString("EXTERNAL_IP_PREF_KEY", "");

                    if (!isExternalIpCached()) {
                        Response<ExternalIpResponse> externalIpResponse =
                                apiService.getExternalIp(serverUrl("wall", "ipsrv")).execute();

                        ip = externalIpResponse.body().getIp();
                        saveExternalIp(externalIpResponse.body());
                    }

                    Response<IxtarelSurvey[]> data =
                            apiService.getSurveys(apiKey, apiSecret, category, userId, ip, true, "sdk-surveywall").execute();

                    if (data != null && data.body() != null) {
                        result = data.body();

                        // Score and count shown for each survey are random values
                        Random rand = new Random();
                        for (IxtarelSurvey survey : result) {
                            // nextInt(3) returns 0 to 2, so the score is 3 to 5. For example, a
                            // draw of 1 gives 4.
                            int score = rand.nextInt(3) + 3;
                            survey.setScore(score);

                            // nextInt(111) returns 0 to 110, so the count is 90 to 200. For
                            // example, a draw of 25 gives 115.
                            int count = rand.nextInt(111) + 90;
                            survey.setCount(count);
                        }
                    }

                } catch (Exception ex) {
                    ErrorReporter.report("getSurveys", "request error", ex, buildErrorContext());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                callback.onResponse(result);
            }
        }.execute();
    }

    /**
     * After init, this returns the regex that saveExternalIp stored, or an empty string if no IP
     * response has been saved yet. Only before init, while prefs is null, does it return the
     * built-in pattern.
     */
    protected String getPostalCodeRegex() {
        if (prefs != null) {
            return prefs.getString("POSTA_CODE_REGEX_PREF_KEY", "");
        }
        return "^[a-zA-Z0-9_.-]*$";
    }

    /**
     * When the cache is fresh, the callback runs at once on the caller's thread with the cached
     * array and no task is started. Otherwise it runs later, from a network fetch that refreshes
     * the cache only when a non-null body arrives.
     */
    protected void fetchSurveysProviders(ResponseCallback<IxtarelSurveysProvider[]> callback) {
        if (shouldRefreshSurveys()) {
            IxtarelLog.logInfo("Getting surveys providers...");
            new AsyncTask<Void, Void, Void>() {
                IxtarelSurveysProvider[] result = new IxtarelSurveysProvider[0];

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Response<IxtarelSurveysProvider[]> data =
                                apiService.getSurveysProviders(apiKey, apiSecret).execute();

                        if (data != null && data.body() != null) {
                            result = data.body();
                            // Saving here also stamps the current time, which restarts the
                            // one-week window checked by shouldRefreshSurveys.
                            saveSurveysProviders(result);
                        }
                    } catch (Exception ex) {
                        ErrorReporter.report("getSurveysProviders", "request error", ex, buildErrorContext());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void param) {
                    callback.onResponse(result);
                }
            }.execute();
        } else {
            // This branch is reached only when prefs holds a non-empty JSON string with a non-zero
            // timestamp, so the parse has data to work on.
            callback.onResponse(loadCachedSurveysProviders());
        }
    }

    /**
     * Must be called after init; before that prefs is null and this throws.
     */
    protected void markUserRegistered() {
        prefs.edit()
                .putBoolean("IXTAREL_USER_REGISTERED_PREF", true)
                .apply();
    }

    public String getCustomParam() {
        return customParam;
    }

    private void resolvePrimaryColor() {
        // Needs the context set by init, so this must not run earlier.
        primaryColor = ContextCompat.getColor(context, R.color.e);
    }

    private void resolveSecondaryColor() {
        secondaryColor = ContextCompat.getColor(context, R.color.c);
    }

    public void openOfferWall() {
        // Before init this does nothing. After init the activity starts from the stored
        // application context.
        if (isInitialized()) {
            OfferWallActivity.start(context);
        }
    }


    public void openSurveyWall() {
        if (isInitialized()) {
            // Registered users go straight to the survey list, and everyone else sees the welcome
            // screen first.
            if (isUserRegistered()) {
                SurveysOfferWallActivity.start2(context);
            } else {
                SurveysWelcomeActivity.startActivity(context);
            }
        }
    }

    private Map<String, String> buildErrorContext() {
        // A new map on each call, so callers may add keys freely. The ip entry is the cached
        // value, or "" when none is cached or prefs is unset.
        Map<String, String> errorContext = new HashMap<>();
        errorContext.put("package", packageName);
        errorContext.put("api_key", apiKey);
        errorContext.put("api_secret", apiSecret);
        errorContext.put("sub_id", userId);
        errorContext.put("ip", getCachedExternalIp());
        return errorContext;
    }

    private String getCachedExternalIp() {
        if (prefs != null) {
            return prefs.getString("EXTERNAL_IP_PREF_KEY", "");
        }
        return "";
    }

    // Cached surveys providers are refreshed after one week
    private boolean shouldRefreshSurveys() {
        if (prefs != null) {
            String surveysRequestResponseValue = prefs.getString(
                    "SURVEYS_REQUEST_RESPONSE_PREF_KEY", "");
            if (TextUtils.isEmpty(surveysRequestResponseValue)) {
                return true;
            }

            // A timestamp of 0 means none was saved, so the cache is treated as stale.
            long lastCheck = prefs.getLong("SURVEYS_REQUEST_DATE_PREF_KEY", 0);
            if (lastCheck == 0) {
                return true;
            }

            // 604800 seconds is 7 × 24 × 3600. For a cache saved three days ago, 259200 < 604800,
            // so this returns false and the cached array is used.
            return (System.currentTimeMillis() - lastCheck) / 1000 >= 604800L;
        }
        return true;
    }

    private IxtarelSurveysProvider[] loadCachedSurveysProviders() {
        // Starts as an empty array, so a parse that throws, or a null prefs, returns an empty
        // array.
        IxtarelSurveysProvider[] providers = new IxtarelSurveysProvider[0];
        try {
            Gson gson = new Gson();
            String surveysProvidersJsonFormat = prefs.getString("SURVEYS_REQUEST_RESPONSE_PREF_KEY", "");

            providers = gson.fromJson(surveysProvidersJsonFormat, IxtarelSurveysProvider[].class);
        } catch (Exception ex) {
        }
        return providers;
    }

    private void saveSurveysProviders(IxtarelSurveysProvider[] providers) {
        Gson gson = new Gson();
        String surveysProvidersJsonFormat = gson.toJson(providers);

        // commit writes the JSON synchronously. The timestamp then goes through a separate editor
        // with apply, so the two keys are not written together as one change.
        prefs.edit()
                .putString("SURVEYS_REQUEST_RESPONSE_PREF_KEY", surveysProvidersJsonFormat)
                .commit();
        prefs.edit()
                .putLong("SURVEYS_REQUEST_DATE_PREF_KEY", System.currentTimeMillis())
                .apply();
    }

    private void fetchExternalIpFromNetwork() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Response<ExternalIpResponse> externalIpResponse =
                            apiService.getExternalIp(serverUrl("wall", "ipsrv")).execute();

                    saveExternalIp(externalIpResponse.body());
                } catch (Exception ex) {
                    ErrorReporter.report("getExternalIpConfigFromNetwork", "request error", ex, buildErrorContext());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
            }
        }.execute();
    }

    // The cached external IP is valid for six hours
    private boolean isExternalIpCached() {
        // Reads prefs without a null check; every caller runs inside a try block that catches the
        // resulting exception.
        String ip = prefs.getString("EXTERNAL_IP_PREF_KEY", "");
        if (TextUtils.isEmpty(ip)) {
            return false;
        }

        long lastCheck = prefs.getLong("EXTERNAL_IP_DATE_PREF_KEY", 0);
        // A missing timestamp makes a cached IP count as stale, even when the IP string is
        // present.
        if (lastCheck == 0) {
            return false;
        }

        // 21600 seconds is 6 × 3600. An IP saved two hours ago gives 7200 < 21600, so it counts as
        // cached; one saved seven hours ago gives 25200, so it is fetched again.
        return (System.currentTimeMillis() - lastCheck) / 1000 < 21600L;
    }

    private void saveExternalIp(ExternalIpResponse externalIpResponse) throws ApiException {
        // This dereferences the response before any check, so a null response throws
        // NullPointerException here, and callers catch it.
        IxtarelLog.logDebug("saveExternalIp - " + externalIpResponse.getZipRe());
        if (prefs != null) {
            // Throwing before any write means a response with an empty IP leaves the previous IP,
            // timestamp and regex as they were.
            if (TextUtils.isEmpty(externalIpResponse.getIp())) {
                throw new ApiException("Invalid Ip");
            }

            prefs.edit()
                    .putString("EXTERNAL_IP_PREF_KEY", externalIpResponse.getIp())
                    .apply();
            // The timestamp is taken at save time, and isExternalIpCached measures its six-hour
            // window from this value.
            prefs.edit()
                    .putLong("EXTERNAL_IP_DATE_PREF_KEY", System.currentTimeMillis())
                    .apply();
            prefs.edit()
                    .putString("POSTA_CODE_REGEX_PREF_KEY", externalIpResponse.getZipRe())
                    .apply();
        } else {
            ErrorReporter.report("saveExternalIp", "prefs == null", new Exception("prefs == null"), buildErrorContext());
        }
    }

    private void saveUserInfo(IxtarelUser ixtarelUser) {
        // Only a positive sub_id sets the flag, and this method never clears it once set.
        if (ixtarelUser != null && ixtarelUser.getSub_id() > 0) {
            prefs.edit().putBoolean("IXTAREL_USER_REGISTERED_PREF", true).apply();
        }
    }
}
