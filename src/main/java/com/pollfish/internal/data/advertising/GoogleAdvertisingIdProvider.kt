/*
 * Reads the device advertising ID and the limit-ad-tracking flag through Google Play services and
 * returns failures as Result.Error values. Both public getters go through getAdInfo, which needs
 * the weakly held context, then checks Play services availability, then queries
 * AdvertisingIdClient. update swaps the context used by later lookups.
 */
package com.pollfish.internal.data.advertising

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.pollfish.internal.core.Result
import com.pollfish.internal.core.succeeded
import common.EmptyResult
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * [GoogleAdvertisingIdProvider] implementation class for the Advertising handler
 */
class GoogleAdvertisingIdProvider(context: Context) : AdvertisingIdProvider {

  private var contextWeakReference: WeakReference<Context> = WeakReference(context)

  /**
   * Queries again on every call and caches nothing. A collected context gives
   * NullContextWeakReference, and unavailable services return the availability error.
   * InterruptedException and IOException both map to Interrupted, and any other Exception maps to
   * AdvertisingIdRetrieval.
   */
  private fun getAdInfo(): Result<AdvertisingIdClient.Info> {
    val context = contextWeakReference.get()
    return context?.let { ctx ->
      val googlePlayServicesAvailability = isGooglePlayServicesAvailable(ctx)
      return if (googlePlayServicesAvailability.succeeded) { // Test if Google Play Services are available first
        try {
          Result.Success(AdvertisingIdClient.getAdvertisingIdInfo(ctx))
        } catch (i: InterruptedException) {
          Result.Error.Interrupted
        } catch (i: IOException) {
          Result.Error.Interrupted
        } catch (g: Exception) {
          Result.Error.AdvertisingIdRetrieval(g)
        }
      } else {
        googlePlayServicesAvailability as Result.Error
      }
    } ?: Result.Error.NullContextWeakReference
  }

  /**
   * A status other than SUCCESS becomes GoogleServicesError, carrying the error code and message,
   * with "Unknown Error" used when the message is null. Any Throwable raised by the check becomes
   * GooglePlayServicesNotIncluded.
   */
  private fun isGooglePlayServicesAvailable(context: Context): Result<EmptyResult> {
    try {
      val statusCode =
        GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context)

      if (statusCode != ConnectionResult.SUCCESS) {
        val connectionResult = ConnectionResult(statusCode)

        return Result.Error.GoogleServicesError(
          """
                        {
                            errorCode: ${connectionResult.errorCode}, 
                            reason: ${connectionResult.errorMessage ?: "Unknown Error"}                        
                        }
                        """
        )
      }
      return Result.Success(EmptyResult)
    } catch (throwable: Throwable) {
      return Result.Error.GooglePlayServicesNotIncluded
    }
  }

  override fun getAdvertisingId(): Result<String> {
    return when (val result = getAdInfo()) {
      is Result.Success -> {
        // The info's id may be null, and that case becomes NullAdInfo rather than a success.
        result.data.id?.let { advertisingId ->
          Result.Success(advertisingId)
        } ?: Result.Error.NullAdInfo
      }
      is Result.Error -> {
        result
      }
    }
  }

  override fun isLimitAdTrackingEnabled(): Result<Boolean> {
    return when (val result = getAdInfo()) {
      is Result.Success -> {
        Result.Success(result.data.isLimitAdTrackingEnabled)
      }
      is Result.Error -> {
        result
      }
    }
  }

  fun update(context: Context) {
    contextWeakReference = WeakReference(context)
  }
}
