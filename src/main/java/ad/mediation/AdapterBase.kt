/*
 * Holds the shared state of a Pangle ad wrapper: the loaded ad, a future for the fetch outcome and
 * an AdDisplay whose streams and listeners carry events to callers. A subclass stores the ad and
 * calls onLoadError on failure, which completes fetchResult with the failure. The report methods
 * push click, close and display events into adDisplay. After a successful display,
 * reportDisplaySuccess asks the metadata provider for this instance's metadata and sets
 * reportAdMetadataListener with a success or failure Result.
 */
package ad.mediation

import android.content.Context
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

/**
 * Common base for the Pangle ad wrappers
 */
abstract class AdapterBase<Ad : PangleAd>(
    val instanceId: String,
    context: Context,
    val activityProvider: ActivityProvider,
    val uiExecutor: ExecutorService,
    metadataProvider: PangleInterceptor,
    val adType: Constants.AdType
) {

    /**
     * Kept as the MetadataProvider interface, since reportDisplaySuccess only calls
     * getMetadataForInstance on it.
     */
    val metadataProvider: MetadataProvider = metadataProvider

    val adDisplay: AdDisplay = AdDisplayFactory.createDisplay("newBuilder().build()")

    var ad: Ad? = null
    abstract val logPrefix: String

    val fetchResult: SettableFuture<DisplayableFetchResult> = SettableFuture.create()

    fun onLoadError(loadError: FetchFailure) {
        Logger.warn("$logPrefix - onLoadError() called. Error: ${loadError.errorType}")
        fetchResult.set(DisplayableFetchResult(loadError))
    }

    fun reportClick() {
        adDisplay.clickEventStream.sendEvent(true)
    }

    fun reportClose() {
        adDisplay.closeListener.set(true)
    }

    fun reportDisplaySuccess() {
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        // Metadata is requested only after the display event is sent. The callback sets
        // reportAdMetadataListener on both outcomes, so its listeners receive a Result even when
        // metadata is missing.
        metadataProvider.getMetadataForInstance(
            adType,
            instanceId,
            object : MetadataStore.MetadataCallback {
                override fun onError(error: MissingMetadataException) {
                    Logger.debug("$logPrefix - $error")
                    adDisplay.reportAdMetadataListener.set(Result.failure(error))
                }

                override fun onSuccess(adMetadata: MetadataReport) {
                    adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
                }
            })
    }
}
