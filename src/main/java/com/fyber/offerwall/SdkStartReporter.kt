/*
 * Builds and sends the SDK start and start-fail analytics events. Each public method creates the
 * event on the caller's thread with the plugin version, AGP version, advertising-ID flag and an
 * integration flag from DataHolder, then moves to ioExecutor. There, system params and framework
 * info are added, plus FairBid info for the FAIRBID module. The send is wrapped in a PausableTask
 * built from the foreground state, and that task in a RetryOnSuccessTask that is registered on a
 * response handler before it starts. Start events share startEventResponseHandler, while each fail
 * event gets a new EventResponseHandler.
 */
package com.fyber.offerwall

import android.text.TextUtils
import com.fyber.SdkInfo
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.internal.ServiceLocator
import ad.mediation.DataHolder
import ad.mediation.EventReporter
import mediation.StartOptions
import mediation.SystemParamsProvider
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

class SdkStartReporter(
    val module: ProductName,
    val eventFactory: AnalyticsEvent.EventFactory,
    ioExecutorService: ScheduledThreadPoolExecutor,
    val eventSender: EventReporter,
    val startEventResponseHandler: EventSender,
    val systemParamsProvider: SystemParamsProvider,
    val foregroundRunnableFactory: PausableTask.Dependencies,
    val dataHolder: DataHolder,
    val startOptions: StartOptions
) {
    /**
     * The same executor as the constructor argument, typed as ScheduledExecutorService; it runs
     * the prepare steps and is also passed to every RetryOnSuccessTask built here.
     */
    val ioExecutor: ScheduledExecutorService = ioExecutorService

    /**
     * Sends the event and hands the response to the start event response handler.
     */
    private fun sendEvent(sdkStartEvent: AnalyticsEvent) {
        eventSender.sendEvent(sdkStartEvent, startEventResponseHandler)
    }

    /**
     * Sends the event and hands the response to the given handler.
     */
    private fun sendEventWithHandler(
        sdkStartEvent: AnalyticsEvent,
        responseHandler: EventResponseHandler
    ) {
        eventSender.sendEvent(sdkStartEvent, responseHandler)
    }

    /**
     * Completes the start event and schedules sending it; runs on the ioExecutor thread.
     */
    private fun prepareAndSendStart(sdkStartEvent: AnalyticsEvent) {
        // A null result merges nothing; any returned key that is already in params overwrites the
        // value set earlier.
        systemParamsProvider.getSystemParams()?.let {
            sdkStartEvent.params.putAll(it)
        }

        Framework.framework?.let {
            // The framework name "native" gets no frameworkInfo. Any other name missing from
            // FrameworkType.byName throws IllegalArgumentException on the io thread before the
            // send task is built, so that event is never sent. A missing plugin version is
            // recorded as "unknown".
            if (it != "native") {
                sdkStartEvent.frameworkInfo = FrameworkInfo(
                    FrameworkInfo.FrameworkType.byName[it] ?: throw IllegalArgumentException(it),
                    Framework.frameworkVersion, Framework.pluginVersion ?: "unknown"
                )
            }
        }

        if (module == ProductName.FAIRBID) {
            sdkStartEvent.fairBidInfo = ServiceLocator.components.fairBidInfoProvider.value.provide()
        }

        PausableTask(Runnable { sendEvent(sdkStartEvent) },
            foregroundRunnableFactory.activityProvider.getForegroundState(),
            foregroundRunnableFactory.executor
        ).apply {
            // The retry task is added to the shared handler's callbacks before start(), so it is
            // listening before any response can arrive.
            RetryOnSuccessTask(this, ioExecutor) { }.apply {
                startEventResponseHandler.callbacks.add(this)
                start()
            }
        }
    }

    /**
     * Completes the start-fail event and schedules sending it; runs on the ioExecutor thread.
     */
    private fun prepareAndSendStartFail(
        sdkStartEvent: AnalyticsEvent,
        errorCode: Int,
        errorMessage: String?
    ) {
        systemParamsProvider.getSystemParams()?.let {
            sdkStartEvent.params.putAll(it)
        }

        Framework.framework?.let {
            if (it != "native") {
                sdkStartEvent.frameworkInfo = FrameworkInfo(
                    FrameworkInfo.FrameworkType.byName[it] ?: throw IllegalArgumentException(it),
                    Framework.frameworkVersion,
                    Framework.pluginVersion ?: "unknown"
                )
            }
        }

        // status_code is always set; error_message is added only when it is non-null and
        // non-empty, because TextUtils.isEmpty treats null as empty.
        sdkStartEvent.params["status_code"] = errorCode
        if (!TextUtils.isEmpty(errorMessage)) {
            sdkStartEvent.params["error_message"] = errorMessage
        }

        if (module == ProductName.FAIRBID) {
            sdkStartEvent.fairBidInfo = ServiceLocator.components.fairBidInfoProvider.value.provide()
        }

        val requestId = sdkStartEvent.type.code
        // A new handler keyed by the event type's code is made for each fail event, and in this
        // class only this retry task is added to its callbacks.
        val failEventHandler = EventResponseHandler(requestId)
        PausableTask(Runnable { sendEventWithHandler(sdkStartEvent, failEventHandler) },
            foregroundRunnableFactory.activityProvider.getForegroundState(),
            foregroundRunnableFactory.executor
        ).apply {
            RetryOnSuccessTask(this, ioExecutor) { }.apply {
                failEventHandler.callbacks.add(this)
                start()
            }
        }
    }

    fun sendStartEvent() {
        eventFactory.create(EventType.SDK_START).apply {
            // Add SDK plugin version and AGP version

            params["fairbid_sdk_plugin_version"] = SdkInfo.getSdkPluginVersion()

            params["agp_version"] = SdkInfo.getAgpVersion()

            params["soomla_integrated"] = dataHolder.isSoomlaIntegrated()

            params["advertising_id_disabled"] = startOptions.isAdvertisingIdDisabled

            // Finishing the event and sending it happen on ioExecutor, so this call returns
            // without waiting for either.
            ioExecutor.execute {
                prepareAndSendStart(this)
            }
        }
    }

    fun sendStartFailEvent(errorCode: Int, errorMessage: String?) {
        eventFactory.create(EventType.SDK_START_FAIL).apply {
            // Add SDK plugin version and AGP version

            params["fairbid_sdk_plugin_version"] = SdkInfo.getSdkPluginVersion()

            params["agp_version"] = SdkInfo.getAgpVersion()

            params["soomla_integrated"] = dataHolder.isSoomlaIntegrated()

            params["advertising_id_disabled"] = startOptions.isAdvertisingIdDisabled

            ioExecutor.execute {
                prepareAndSendStartFail(this, errorCode, errorMessage)
            }
        }
    }
}
