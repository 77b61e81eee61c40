/*
 * Listens to ad lifecycle events and, after a successful show, reports the shown ad's metadata or
 * the reason it is missing. onEvent filters the event through a chain of early returns: a show
 * event not from fill, a waterfall fill, a displayed ad, a known network, a pooled adapter, an
 * interceptor, and transparency enabled for the ad type. It then blocks for the metadata result
 * and hands it to reportMetadata. Every failure from that point is turned into a missing-metadata
 * reason through analyticsReporter.
 */
package com.fyber.offerwall

import android.util.Log
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.adapter.AdapterPool
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import mediation.MetadataReportParams
import mediation.SnoopyLog
import org.json.JSONException
import com.fyber.offerwall.MediationEventReporter.Companion.toAuctionHeaders
import com.fyber.offerwall.MediationEventReporter.Companion.toNetworkInfoWithReason
import com.fyber.offerwall.MediationEventReporter.Companion.toRequestInfo

class SnoopyEventListener(
    private val analyticsReporter: MediationEventReporter,
    private val adapterPool: AdapterPool
) : EventStream.EventListener<AdLifecycleEvents.Event> {
    override fun onEvent(event: AdLifecycleEvents.Event) {
        // Event type 1 is a show lifecycle event
        if (event.eventType == 1 && !(event as AdLifecycleEvents.AdShowLifecycleEvent).fromFill) {
            val placementShow = event.displayedAd ?: return
            val adDisplay = event.adDisplay
            if (placementShow.fallbackResult == null) {
                Logger.debug("AdTransparencyEventReporter - Ad metadata not being reported because the waterfall doesn't have a fill")
                return
            }
            if (adDisplay == null) {
                Logger.debug("AdTransparencyEventReporter - Ad metadata not being reported because the the ad display was not successful")
                return
            }
            val networkModel = placementShow.getNetworkModel() ?: return
            val networkName = networkModel.name

            // Pool access is synchronized on the pool object itself. A missing adapter ends
            // processing without any report.
            val adapter = synchronized(adapterPool) {
                adapterPool.getAdapter(
                    networkName,
                    true
                )
            } ?: return
            // The adapter's marketingVersion is later sent as the network version in the event's
            // network info.
            val marketingVersion = adapter.marketingVersion
            // Adapters without an interceptor, or with transparency disabled for this ad type,
            // return silently. They only log when SnoopyLog is enabled, and no missing-metadata
            // report is made.
            if (adapter.interceptor == null) {
                val message = "Network " + networkModel.name + " does not support snooping"
                if (SnoopyLog.isEnabled) {
                    Log.d("Snoopy", message)
                }
                return
            }
            if (!adapter.isAdTransparencyEnabledFor(
                    placementShow.placementRequestResult.adType
                )
            ) {
                val message = "Snooping not enabled for " + networkModel.name
                if (SnoopyLog.isEnabled) {
                    Log.d("Snoopy", message)
                }
                return
            }
            try {
                // This blocks the calling thread for up to 10000 ms. If it expires, the
                // TimeoutException catch reports the read-timeout reason.
                val logMetadata = adDisplay.reportAdMetadataListener[
                    10000, TimeUnit.MILLISECONDS
                ]
                if (logMetadata.isSuccess) {
                    reportMetadata(placementShow, marketingVersion, logMetadata.getOrThrow())
                }
                val error = logMetadata.exceptionOrNull()
                // Any failure other than MissingMetadataException throws IllegalArgumentException
                // inside this try. The generic catch below then reports it with the unknown
                // reason.
                if (error != null) {
                    val missingMetadataException = error as? MissingMetadataException
                        ?: throw IllegalArgumentException(
                            "Unexpected exception value, should be MissingMetadataException, got " + error::class.simpleName
                        )
                    Logger.debug("AdTransparencyEventReporter - Ad metadata not being reported because of the following error:\n$missingMetadataException")
                    // A MissingMetadataException failure forwards its own reason rather than a
                    // fixed one.
                    analyticsReporter.reportMissingMetadata(
                        placementShow,
                        missingMetadataException.reason
                    )
                }
            } catch (e: TimeoutException) {
                Logger.debug("AdTransparencyEventReporter - Ad metadata not being reported because of the timeout while waiting for it:\n$e")
                analyticsReporter.reportMissingMetadata(
                    placementShow,
                    MissingMetadataException.metadataReadTimeoutException.reason
                )
            } catch (e: Exception) {
                Logger.debug("AdTransparencyEventReporter - Ad metadata not being reported because of the following error:\n$e")
                analyticsReporter.reportMissingMetadata(
                    placementShow,
                    MissingMetadataException.unknownException.reason
                )
            }
        }
    }

    fun reportMetadata(
        placementShow: PlacementShow,
        networkVersion: String?,
        metadataReport: MetadataReport?
    ) {
        // An empty report is treated like an unknown failure, and no metadata event is built.
        if (metadataReport!!.isEmpty) {
            Logger.debug("AdTransparencyEventReporter - Ad metadata not being reported because it's empty")
            analyticsReporter.reportMissingMetadata(
                placementShow,
                MissingMetadataException.unknownException.reason
            )
            return
        }
        try {
            // The event combines request info, network info with the given version, the winner's
            // auction headers and the metadata. It is tagged as triggered by an impression.
            val event = analyticsReporter.eventFactory.create(EventType.SNOOPY_AD_IMPRESSION_METADATA)
            event.requestInfo = placementShow.placementRequestResult.request.toRequestInfo()
            event.networkInfo = placementShow.getNetworkModel().toNetworkInfoWithReason(networkVersion)
            event.headers = placementShow.winnerInfo.toAuctionHeaders()
            event.metadataParams = MetadataReportParams(metadataReport)
            event.params["triggered_by"] = "impression"
            analyticsReporter.blockingEventSender.sendEvent(event, false)
        } catch (e: JSONException) {
            analyticsReporter.reportMissingMetadata(
                placementShow,
                MissingMetadataException.metadataParsingException.reason
            )
        }
    }
}
