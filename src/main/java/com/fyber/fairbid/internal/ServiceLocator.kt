package com.fyber.fairbid.internal

import ad.mediation.CrashReportingHandler
import ad.mediation.DataHolder
import ad.mediation.EventReporter
import ad.mediation.ExecutorProvider
import ad.mediation.FyberExecutor
import ad.mediation.ListenerHolder
import ad.mediation.OfferWallHandler
import ad.mediation.ScreenUtils
import com.fyber.offerwall.AnalyticsEvent
import com.fyber.offerwall.CrashReportUtils
import com.fyber.offerwall.OfferWallCrashReporter
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.sdk.R
import mediation.AdapterStatusRepository
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Creates and holds the SDK's parts.
 */
object ServiceLocator {
    /** Setting that names the config server's URL; the resource string fairbid_config_url otherwise. */
    const val CONFIG_URL_PROPERTY = "fairbid.config.url"

    /** Setting that names the event server's URL; the resource string fairbid_events_url otherwise. */
    const val EVENTS_URL_PROPERTY = "fairbid.events.url"

    /** Setting that names the exchange's auction URL; the resource string fairbid_exchange_url otherwise. */
    const val EXCHANGE_URL_PROPERTY = "fairbid.exchange.endpoint"

    /**
     * One per process; it holds the application and the foreground activity for every product.
     */
    val contextReference = ContextReference()
    /** The SDK's pool, sized as the first commit's FyberExecutor: a shown ad's metadata wait (up to 10 s) holds a thread. */
    val executor = ScheduledThreadPoolExecutor(FyberExecutor.THREAD_COUNT, FyberExecutor.FyberThreadFactory())
    val uiExecutor = ExecutorProvider()
    val listenerHolder = ListenerHolder()
    val sessionTracker = UserSessionTracker()

    /** The offer wall, set by OfferWall.start; it holds null until then. */
    @Volatile
    var offerwall: Lazy<com.fyber.offerwall.Offerwall?> = lazyOf(null)

    /** Set by the SDK's start. */
    @Volatile
    var mediationManager: MediationManager? = null

    /**
     * Returns the locator itself.
     */
    val components get() = this

    /** The started SDK's event reporter (the test suite's screens send their events through it). */
    val analyticsReporter get() = mediationManager!!.analyticsReporter

    /** The started SDK's placements. */
    val placementsHandler get() = mediationManager!!.placementsHandler
    /**
     * One pool per process, shared by every manager.
     */
    val adapterPool = AdapterPool()

    /** Reports uncaught exceptions; made at each product's start. */
    @Volatile
    var crashReporter: ad.mediation.OfferWallHandler? = null
    /**
     * Filled as each network reports its start; its ready flag is set once all configured networks
     * have reported.
     */
    val adapterStatusRepository = AdapterStatusRepository()
    /**
     * Reads mediationManager on every provide, so it sees a manager set after this was first used.
     */
    val fairBidInfoProvider = lazy { FairBidInfoProvider { mediationManager } }

    /** The device's screen, made on first use. */
    val deviceUtils = lazy { ScreenUtils(contextReference.applicationContext) }

    /**
     * At a product's start: sends the crash stored at the last run, makes the crash reporter (for the product
     * started last) and installs the handler that reports the next uncaught exception.
     */
    fun startCrashReporting(sender: EventReporter, eventFactory: AnalyticsEvent.EventFactory): OfferWallHandler {
        // Needs setActivity first, because the application context is null until then.
        val context = contextReference.applicationContext
        val crashReportUtils = CrashReportUtils(context)
        // The crash stored at the last run is sent before the new reporter replaces the old one.
        crashReportUtils.sendStoredEvent(sender)
        val reporter = OfferWallCrashReporter(eventFactory, sender, DataHolder(context), crashReportUtils)
        // Replaces the reporter of a product that started earlier.
        crashReporter = reporter
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Wraps the existing handler only once. A second start finds its own handler installed, so
        // the chain does not grow.
        if (defaultHandler !is CrashReportingHandler) Thread.setDefaultUncaughtExceptionHandler(CrashReportingHandler(defaultHandler))
        return reporter
    }

    /**
     * The system property wins over the resource, and it is read again on every call.
     */
    fun exchangeUrl(): String =
        System.getProperty(EXCHANGE_URL_PROPERTY) ?: contextReference.applicationContext.getString(R.string.fairbid_exchange_url)

    /**
     * The system property wins over the resource, and it is read again on every call.
     */
    fun eventsUrl(): String =
        System.getProperty(EVENTS_URL_PROPERTY) ?: contextReference.applicationContext.getString(R.string.fairbid_events_url)
}
