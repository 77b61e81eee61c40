/*
 * Describes the offerwall server's HTTP calls for Retrofit; each method returns a Call that the
 * caller must execute or enqueue. Most endpoints identify the app with api_key and api_secret
 * query parameters and the user with user_id, and they return arrays of the SDK's entity types.
 * getExternalIp and sendSurveyProfile take a full @Url instead of a path relative to the base URL.
 */
package api;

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

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The offerwall server's API, relative to the base URL IxtarelSdk gives Retrofit.
 */
public interface WannadsApiService {
    /**
     * The claim form is sent in the request body, while the credentials and user go in the query
     * string.
     */
    @POST("claims")
    Call<ClaimResponse> sendClaim(@Query("api_key") String apiKey, @Query("api_secret") String apiSecret,
                                  @Query("user_id") String userId, @Body ClaimForm form);

    @GET("pending-claims")
    Call<IxtarelPendingClaim[]> getPendingClaims(@Query("api_key") String apiKey, @Query("api_secret") String apiSecret,
                                                 @Query("user_id") String userId);

    @GET("clicks")
    Call<IxtarelClick[]> getClicks(@Query("api_key") String apiKey, @Query("api_secret") String apiSecret,
                                   @Query("user_id") String userId);

    @GET("claims")
    Call<IxtarelClaim[]> getClaims(@Query("api_key") String apiKey, @Query("api_secret") String apiSecret,
                                   @Query("user_id") String userId);

    @GET
    Call<ExternalIpResponse> getExternalIp(@Url String url);

    @GET("offers")
    Call<IxtarelOffer[]> getOffers(@Query("api_key") String apiKey, @Query("api_secret") String apiSecret,
                                   @Query("user_id") String userId, @Query("cat_id") String catId,
                                   @Query("category") String category, @Query("ip") String ip,
                                   @Query("platform") String platform, @Query("og") String origin);

    @GET("user")
    Call<IxtarelUser> getUser(@Query("api_key") String apiKey, @Query("api_secret") String apiSecret,
                              @Query("user_id") String userId);

    /**
     * The fields are posted form-encoded to a URL the caller supplies, and the reply is typed as a
     * plain String.
     */
    @FormUrlEncoded
    @POST
    Call<String> sendSurveyProfile(@Url String url, @FieldMap Map<String, String> fields);

    /**
     * sdk is a boolean query parameter and is sent as "true" or "false".
     */
    @GET("surveys")
    Call<IxtarelSurvey[]> getSurveys(@Query("api_key") String apiKey, @Query("api_secret") String apiSecret,
                                     @Query("provider") String provider, @Query("user_id") String userId,
                                     @Query("ip") String ip, @Query("sdk") boolean sdk, @Query("og") String origin);

    /**
     * Needs only the key and the secret, with no user id.
     */
    @GET("surveys-providers")
    Call<IxtarelSurveysProvider[]> getSurveysProviders(@Query("api_key") String apiKey,
                                                       @Query("api_secret") String apiSecret);
}
