/*
 * Builds an uncaught-exception analytics event and either stores it or sends it with retries. The
 * setters fill nullable fields that shape the event's parameters. report assembles the event from
 * SDK info, the exception and the module report parameters. If neither product is started, it only
 * stores the event. Otherwise a per-report single-thread scheduler runs a retrying send. When an
 * adapter pool future exists, the first send waits until network reports can be attached.
 */
package com.fyber.offerwall

import com.fyber.SdkInfo
import com.fyber.fairbid.ads.FairBid
import com.fyber.fairbid.ads.OfferWall
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.adapter.AdapterPool
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.Executors
import ad.mediation.AdvertisingIdHolder
import ad.mediation.CustomParamsProvider
import ad.mediation.DataHolder
import ad.mediation.EventReporter
import ad.mediation.OfferWallHandler
import mediation.StartOptions

class OfferWallCrashReporter(
    private val crashEventFactoryProvider: AnalyticsEvent.EventFactory,
    private val eventSender: EventReporter,
    private val dataHolder: DataHolder,
    private val crashReportUtils: CrashReportUtils,
) : OfferWallHandler {

    private var eventListener: AdvertisingIdHolder? = null
    /**
     * Both config and startOptions hold StartOptions. When both are set, config wins for the
     * advertising-id flag.
     */
    private var config: StartOptions? = null
    private var startOptions: StartOptions? = null
    private var fairBidModule: CustomParamsProvider? = null
    private var offerWallModule: CustomParamsProvider? = null

    override fun setOfferWallModule(module: CustomParamsProvider?) {
        offerWallModule = module
    }

    override fun setFairBidModule(module: CustomParamsProvider?) {
        fairBidModule = module
    }

    override fun setStartOptions(startOptions: StartOptions?) {
        this.startOptions = startOptions
    }

    override fun setConfig(config: StartOptions?) {
        this.config = config
    }

    override fun reportException(exception: Throwable, adapterPool: AdapterPool?) {
        report(exception, adapterPool, false, null)
    }

    override fun report(
        exception: Throwable,
        adapterPool: AdapterPool?,
        wrappedRunnable: Boolean,
        onComplete: Runnable?
    ) {
        // fairBidModule is checked first, so it decides when both modules are set. With neither
        // module set, the method throws before any event is built.
        val product = when {
            fairBidModule != null -> ProductName.FAIRBID
            offerWallModule != null -> ProductName.OFFERWALL
            else -> throw IllegalArgumentException("This should never happen™. Either FairBid or Offer Wall has to be running at this point.")
        }
        val customEvent = crashEventFactoryProvider.create(EventType.UNCAUGHT_EXCEPTION).apply {
            params["fairbid_sdk_plugin_version"] = SdkInfo.getSdkPluginVersion()
            params["agp_version"] = SdkInfo.getAgpVersion()
            params["soomla_integrated"] = dataHolder.isSoomlaIntegrated()
            params["advertising_id_disabled"] =
                config?.isAdvertisingIdDisabled ?: startOptions?.isAdvertisingIdDisabled

            params["exception_name"] = exception.javaClass.name
            params["exception_reason"] = exception.localizedMessage
            // printStackTrace writes into the StringWriter's buffer, which turns the full trace
            // into one string parameter.
            params["exception_stack_trace"] = StringWriter().also {
                exception.printStackTrace(PrintWriter(it))
            }.buffer.toString()
            params["wrapped_runnable"] = wrappedRunnable
            params["networks"] = null

            val reportParams = (offerWallModule?.getReportParams()
                ?.mapKeys { if (it.key == "app_id") "" else it.key }
                ?: mapOf("" to null)).toMutableMap()
            // FairBid parameters are added last, so they override matching keys from the
            // offer-wall map. Without a fairBid module, app_id is written as null.
            fairBidModule?.let { reportParams.putAll(it.getReportParams()) }
                ?: reportParams.put("app_id", null)
            params.putAll(reportParams)

            // A native framework adds no framework info. A framework name missing from byName
            // throws, and a missing plugin version is recorded as "unknown".
            Framework.framework?.takeIf { it != "native" }?.let {
                val frameworkType = FrameworkInfo.FrameworkType.byName[it]
                    ?: throw IllegalArgumentException(it)
                frameworkInfo = FrameworkInfo(
                    frameworkType,
                    Framework.frameworkVersion,
                    Framework.pluginVersion ?: "unknown"
                )
            }
        }

        // In this path no scheduler is created and nothing is sent; onComplete still runs so
        // callers are not left waiting.
        if (!FairBid.isStarted() && !OfferWall.isStarted()) {
            // Neither FairBid nor Offer Wall is started: only store the event.
            crashReportUtils.storeEvent(customEvent)
            onComplete?.run()
            return
        }

        val scheduler = Executors.newSingleThreadScheduledExecutor()

        val responseHandler = EventResponseHandler(customEvent.type.code)

        // Each attempt stores the event before sending, so a copy persists until a successful
        // response clears it.
        val retryTask =
            RetryOnSuccessTask({
                crashReportUtils.storeEvent(customEvent)
                eventSender.sendEvent(customEvent, responseHandler)
            }, scheduler, { })

        // Send responses reach retryTask through the same handler as the completion listener
        // below.
        responseHandler.callbacks.add(retryTask)

        responseHandler.callbacks.add(object : CallbackResponseHandler.Listener {
            override fun onSuccess() {
                // Success is the only path that clears the stored event and shuts the scheduler
                // down.
                crashReportUtils.clearStoredEvent()
                onComplete?.run()
                scheduler.shutdown()
            }

            override fun onFailure() {
                // On failure the stored copy is kept, and only onComplete is run.
                onComplete?.run()
            }
        })

        // The adapters future and the repository's ready signal both deliver on the scheduler.
        // This delays the first send until network reports can be built.
        if (adapterPool?.adaptersFuture != null) {
            adapterPool.adaptersFuture!!.addListener({ adapters, _ ->
                ServiceLocator.adapterStatusRepository.let { adapterStatusRepository ->
                    adapterStatusRepository.ready.addListener(
                        {
                            // Reports are attached only when the list is non-empty; an empty list
                            // leaves the event's reports untouched.
                            AdapterReportBuilder.buildNetworkReports(
                                adapters,
                                adapterStatusRepository,
                                true
                            ).takeIf { list -> list.isNotEmpty() }
                                ?.let { list ->
                                    customEvent.reports = list
                                }

                            retryTask.start()
                        },
                        scheduler
                    )
                }
            }, scheduler)
        } else {
            // Without an adapters future, the send starts at once and carries no network reports.
            retryTask.start()
        }
    }

    override fun setEventListener(eventListener: AdvertisingIdHolder?) {
        // Stored here only; report does not read it.
        this.eventListener = eventListener
    }

}
