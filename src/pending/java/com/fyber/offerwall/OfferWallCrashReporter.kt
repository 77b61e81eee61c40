package com.fyber.offerwall

import com.fyber.SdkInfo
import com.fyber.fairbid.ads.OfferWall
import com.fyber.fairbid.ads.OfferWallStartOptions
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.adapter.AdapterPool
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.Executors
import ad.mediation.AdvertisingIdHolder
import ad.mediation.AdvertisingSettings
import ad.mediation.CustomParamsProvider
import mediation.DataHolder
import ad.mediation.DetailedParamsSource
import mediation.EventSender
import mediation.FairBidEventBaseParams
import ad.mediation.NetworkUtils
import mediation.OfferWallEventBaseParams
import ad.mediation.OfferWallHandler

class OfferWallCrashReporter(
    private val crashEventFactoryProvider: CrashEventFactoryProvider,
    private val eventSender: EventSender,
    private val dataHolder: DataHolder,
    private val crashReportUtils: CrashReportUtils,
) : OfferWallHandler {

    private var eventListener: AdvertisingIdHolder? = null
    private var config: AdvertisingSettings? = null
    private var startOptions: OfferWallStartOptions? = null
    private var fairBidModule: CustomParamsProvider? = null
    private var offerWallModule: CustomParamsProvider? = null

    override fun setOfferWallModule(module: OfferWallInfoProvider?) {
        offerWallModule = module
    }

    override fun setFairBidModule(module: DeviceInfoParams?) {
        fairBidModule = module
    }

    override fun setStartOptions(startOptions: OfferWallStartOptions?) {
        this.startOptions = startOptions
    }

    override fun setConfig(config: AdvertisingSettings?) {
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
        val product = when {
            fairBidModule != null -> ProductName.FAIRBID
            offerWallModule != null -> ProductName.OFFERWALL
            else -> throw IllegalArgumentException("This should never happen™. Either FairBid or Offer Wall has to be running at this point.")
        }
        val applicationContext = crashEventFactoryProvider.context.applicationContext
        val baseParams = when (product) {
            ProductName.FAIRBID -> FairBidEventBaseParams(
                2999,
                System.currentTimeMillis(),
                12,
                crashEventFactoryProvider.dataHolder,
                crashEventFactoryProvider.fairBidTrackingIDsUtils.trackingId,
                NetworkUtils.connectionType(applicationContext),
                crashEventFactoryProvider.userSessionManager.currentSession.id
            )
            ProductName.OFFERWALL -> OfferWallEventBaseParams(
                2999,
                System.currentTimeMillis(),
                12,
                crashEventFactoryProvider.dataHolder.getSessionStartTime(),
                crashEventFactoryProvider.offerWallTrackingIDsUtils.trackingId,
                NetworkUtils.connectionType(applicationContext),
                crashEventFactoryProvider.offerWallTrackingIDsUtils.trackingId
            )
        }

        val customEvent = AnalyticsEvent(baseParams, null, null, null, null, null, null, null, null, null).apply {
            customParams["fairbid_sdk_plugin_version"] = SdkInfo.getPluginVersion()
            customParams["agp_version"] = SdkInfo.getAgpVersion()
            customParams["soomla_integrated"] = dataHolder.isSoomlaIntegrated()
            customParams["advertising_id_disabled"] =
                config?.isAdvertisingIdDisabled ?: startOptions?.isAdvertisingIdDisabled

            customParams["exception_name"] = exception.javaClass.name
            customParams["exception_reason"] = exception.localizedMessage
            customParams["exception_stack_trace"] = StringWriter().also {
                exception.printStackTrace(PrintWriter(it))
            }.buffer.toString()
            customParams["wrapped_runnable"] = wrappedRunnable
            customParams["networks"] = null

            val reportParams = (offerWallModule?.getReportParams()
                ?.mapKeys { if (it.key == "app_id") "" else it.key }
                ?: mapOf("" to null)).toMutableMap()
            fairBidModule?.let { reportParams.putAll(it.getReportParams()) }
                ?: reportParams.put("app_id", null)
            customParams.putAll(reportParams)

            eventListener?.let { keylessInfo = it.advertisingId() }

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

        if (!SdkInfo.isFairBidStarted() && !OfferWall.isStarted()) {
            // Neither FairBid nor Offer Wall is started: only store the event.
            crashReportUtils.storeEvent(customEvent)
            onComplete?.run()
            return
        }

        val scheduler = Executors.newSingleThreadScheduledExecutor()

        val responseHandler = EventResponseHandler(customEvent.baseParams.eventId)

        val retryTask =
            RetryOnSuccessTask({
                crashReportUtils.storeEvent(customEvent)
                eventSender.send(customEvent, responseHandler)
            }, scheduler, { })

        responseHandler.callbacks.add(retryTask)

        responseHandler.callbacks.add(object : CallbackResponseHandler.Listener {
            override fun onSuccess() {
                crashReportUtils.clearStoredEvent()
                onComplete?.run()
                scheduler.shutdown()
            }

            override fun onFailure() {
                onComplete?.run()
            }
        })

        if (adapterPool?.adaptersFuture != null) {
            adapterPool.adaptersFuture!!.addListener({ adapters, _ ->
                ServiceLocator.instance.getAdapterStatusRepository().let { adapterStatusRepository ->
                    adapterStatusRepository.ready.addListener(
                        {
                            AdapterReportBuilder.createNetworkReports(
                                adapters,
                                adapterStatusRepository,
                                true
                            ).takeIf { list -> list.isNotEmpty() }
                                ?.let { list ->
                                    customEvent.customParams["networks"] =
                                        list.map(DetailedParamsSource::getReportParams)
                                }

                            retryTask.execute()
                        },
                        scheduler
                    )
                }
            }, scheduler)
        } else {
            retryTask.execute()
        }
    }

    override fun setEventListener(eventListener: AdvertisingIdHolder?) {
        this.eventListener = eventListener
    }

}
