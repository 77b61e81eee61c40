/*
 * Bundles the futures and streams through which one ad show reports its events.
 * adDisplayedListener is derived from the others: the first display result decides it, unless
 * billable impression callbacks are supported. In that case a successful result leaves the
 * decision to billableImpressionListener.
 */
package com.fyber.fairbid.common.lifecycle

import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.common.concurrency.SettableFuture

/**
 * The events of one shown ad: display result, clicks, display, close, reward, billable
 * impression and ad metadata.
 */
open class AdDisplay(builder: Builder) {
    val displayEventStream: EventStream<DisplayResult> = EventStream.create()
    val clickEventStream: EventStream<Boolean> = EventStream.create()
    val adDisplayedListener: SettableFuture<Boolean> = SettableFuture.create()
    val closeListener: SettableFuture<Boolean> = SettableFuture.create()
    val rewardListener: SettableFuture<Boolean> = SettableFuture.create()
    val billableImpressionListener: SettableFuture<Boolean> = SettableFuture.create()
    val reportAdMetadataListener: SettableFuture<Result<MetadataReport>> = SettableFuture.create()
    val activityStarted: SettableFuture<String> = SettableFuture.create()
    /**
     * Fixed at construction from the builder; init reads it to choose which signal completes
     * adDisplayedListener.
     */
    private val billableImpressionSupported = builder.supportsBillableImpressionCallback

    init {
        // A display result tells whether the ad was displayed.
        displayEventStream.firstEventFuture.addListener({ result, _ ->
            if (result?.isSuccess != true) adDisplayedListener.set(false)
            else if (!billableImpressionSupported) adDisplayedListener.set(true)
        }, Runnable::run)
        // Sets true only when billable == true; a failure or a null value sets false. Whichever
        // listener completes adDisplayedListener first wins, because later sets are ignored.
        billableImpressionListener.addListener({ billable, _ -> adDisplayedListener.set(billable == true) }, Runnable::run)
    }

    open fun supportsBillableImpressionCallback(): Boolean = billableImpressionSupported

    class Builder {
        var supportsBillableImpressionCallback = false

        fun supportsBillableImpressionCallback(supported: Boolean) = apply { supportsBillableImpressionCallback = supported }

        fun build() = AdDisplay(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
