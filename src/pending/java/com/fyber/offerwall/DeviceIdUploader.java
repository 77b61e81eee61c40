package com.fyber.offerwall;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fyber.fairbid.http.connection.HttpClient;
import com.fyber.fairbid.http.requests.JsonPostBodyProvider;
import com.fyber.fairbid.user.UserInfo;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DeviceIdUploader sends a single request with the advertising id and the publisher supplied
 * user ID to the given endpoint.
 * <p>
 * The endpoint's response status code and/or content are not used.
 */
public final class DeviceIdUploader {

	/**
	 * Uploads device ids to the given URL.
	 *
	 * @param deviceIdUploadUrl       The url to upload the ids
	 * @param executorService         The executor service to use
	 * @param advertisingInfoProvider The advertising info provider
	 */
	public static void uploadDeviceIds(final String deviceIdUploadUrl,
								@NonNull final ScheduledExecutorService executorService,
								@NonNull final AdvertisingInfoProvider advertisingInfoProvider) {
		// A null or empty URL returns at once; nothing is built or scheduled.
		if (TextUtils.isEmpty(deviceIdUploadUrl)) {
			return;
		}

		final AdCacheRequests.CacheResult adInfo =
				advertisingInfoProvider.getAdvertisingInfo(500L);

		// A null advertising result leaves adId null, so device_id is left out of the body.
		final String adId = adInfo != null ? adInfo.name : null;
		final String publisherSuppliedUserId = UserInfo.getUserId();

		final HttpClient.HttpConnectionBuilder builder =
				HttpClient.createHttpConnectionBuilder(deviceIdUploadUrl);

		final JSONObject postJson = new JSONObject();
		try {
			if (!TextUtils.isEmpty(adId)) {
				postJson.put("device_id", adId);
			}
			// The user id is sent only when set and different from the ad id; if both are "abc",
			// only device_id is sent.
			if (publisherSuppliedUserId != null && !publisherSuppliedUserId.equals(adId)) {
				postJson.put("publisher_supplied_user_id", publisherSuppliedUserId);
			}
		} catch (final JSONException ignored) {
			// Not expected, only strings with non-null keys are put
		}

		// The body may be an empty JSON object when neither id is present; it is still posted.
		builder.withPostBodyProvider(new JsonPostBodyProvider(postJson))
				.build()
				.trigger(executorService);
	}
}
