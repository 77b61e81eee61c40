/*
 * Acts as a hand-wired dependency container. inject stores the repositories, endpoint, logger and
 * handler in lateinit fields. The private provide functions build use cases from those fields, and
 * provideInteractor assembles the start-flow, send-to-server and report-error use cases at the
 * top. inject must run before provideInteractor; otherwise reading an unset field throws
 * UninitializedPropertyAccessException. Every provide call constructs new instances, so a
 * dependency needed by several use cases is built again for each consumer rather than shared.
 */
package com.pollfish.internal.domain.usecase

import com.pollfish.internal.core.logger.PollfishLogger
import com.pollfish.internal.domain.Interactor
import com.pollfish.internal.domain.ReportErrorUseCase
import com.pollfish.internal.domain.StartFlowUseCase
import com.pollfish.internal.domain.advertising.AdvertisingRepository
import com.pollfish.internal.domain.advertising.RetrieveAdvertisingInfoUseCase
import com.pollfish.internal.domain.assets.AssetRepository
import com.pollfish.internal.domain.assets.CleanInvalidAssetsUseCase
import com.pollfish.internal.domain.assets.ClearLocalCacheUseCase
import com.pollfish.internal.domain.assets.DownloadAssetsUseCase
import com.pollfish.internal.domain.assets.SaveContentPageUseCase
import com.pollfish.internal.domain.base.RetrieveBaseParamsUseCase
import com.pollfish.internal.domain.configuration.FetchPollfishOverlayParamsUseCase
import com.pollfish.internal.domain.configuration.PollfishConfigurationRepository
import com.pollfish.internal.domain.configuration.RetrievePollfishConfigurationRequestParamsUseCase
import com.pollfish.internal.domain.device.DeviceSpecsRepository
import com.pollfish.internal.domain.device.RetrieveDeviceInfoUseCase
import com.pollfish.internal.domain.device.RetrieveDeviceSpecsUseCase
import com.pollfish.internal.domain.endpoint.Endpoint
import com.pollfish.internal.domain.endpoint.SendToServerUseCase
import com.pollfish.internal.domain.framework.FrameworkInfoRepository
import com.pollfish.internal.domain.framework.RetrieveFrameworkInfoUseCase

/**
 * Factory for providing different use cases
 */
internal object UseCaseFactory {

    /**
     * None of these fields has a default; only inject assigns them.
     */
    private lateinit var pollfishConfigurationRepository: PollfishConfigurationRepository
    /**
     * Used by the clean-invalid-assets, clear-cache, download-assets and save-content-page use
     * cases.
     */
    private lateinit var assetRepository: AssetRepository
    private lateinit var advertisingRepository: AdvertisingRepository
    /**
     * Used by the base-params, device-info and device-specs use cases.
     */
    private lateinit var deviceSpecsRepository: DeviceSpecsRepository
    /**
     * Used by the device-info and framework-info use cases, and passed directly to the
     * request-params use case.
     */
    private lateinit var frameworkInfoRepository: FrameworkInfoRepository
    /**
     * Only the send-to-server use case receives the endpoint.
     */
    private lateinit var endpoint: Endpoint
    /**
     * Only the report-error use case receives the logger.
     */
    private lateinit var logger: PollfishLogger
    /**
     * Shared by the four use cases built here that take a handler: download assets, report error,
     * send to server and start flow.
     */
    private lateinit var useCaseHandler: UseCaseHandler

    private fun provideCleanInvalidAssetsUseCase() = CleanInvalidAssetsUseCase(assetRepository)

    private fun provideClearLocalCacheUseCase() = ClearLocalCacheUseCase(assetRepository)

    /**
     * The download use case gets its own newly built clean-invalid-assets use case, passed in
     * through let.
     */
    private fun provideDownloadAssetsUseCase() = provideCleanInvalidAssetsUseCase().let {
        DownloadAssetsUseCase(assetRepository, it, useCaseHandler)
    }

    /**
     * Builds FetchPollfishOverlayParamsUseCase with one device-info use case, one advertising-info
     * use case and a full request-params chain.
     */
    private fun provideFetchPollfishConfigurationUseCase() = FetchPollfishOverlayParamsUseCase(
        pollfishConfigurationRepository = pollfishConfigurationRepository,
        retrieveDeviceInfoUseCase = provideRetrieveDeviceInfoUseCase(),
        retrieveAdvertisingInfoUseCase = provideRetrieveAdvertisingIdUseCase(),
        retrievePollfishConfigurationRequestParamsUseCase =
        provideRetrievePollfishConfigurationRequestParamsUseCase()
    )

    private fun provideReportErrorUseCase() = ReportErrorUseCase(logger, useCaseHandler)

    /**
     * Called once by the fetch provider and once per base-params use case, so one interactor ends
     * up with three separate advertising-info instances: fetch (1) plus base params in request
     * params (1) plus base params in send to server (1).
     */
    private fun provideRetrieveAdvertisingIdUseCase() = RetrieveAdvertisingInfoUseCase(
        advertisingRepository
    )

    /**
     * Each call builds a fresh framework-info and advertising-info use case. The request-params
     * and send-to-server providers both call this, so one interactor holds two independent
     * base-params use cases.
     */
    private fun provideRetrieveBaseParamsUseCase() = RetrieveBaseParamsUseCase(
        retrieveFrameworkInfoUseCase = provideRetrieveFrameworkInfoUseCase(),
        retrieveAdvertisingInfoUseCase = provideRetrieveAdvertisingIdUseCase(),
        deviceSpecsRepository = deviceSpecsRepository
    )

    private fun provideRetrieveDeviceInfoUseCase() = RetrieveDeviceInfoUseCase(
        deviceSpecsRepository, frameworkInfoRepository
    )

    private fun provideRetrieveDeviceSpecsUseCase() = RetrieveDeviceSpecsUseCase(
        deviceSpecsRepository
    )

    /**
     * Built once per base-params use case, which makes two per interactor.
     */
    private fun provideRetrieveFrameworkInfoUseCase() = RetrieveFrameworkInfoUseCase(
        frameworkInfoRepository
    )

    /**
     * Combines a device-specs use case and a base-params use case with the framework repository
     * passed directly.
     */
    private fun provideRetrievePollfishConfigurationRequestParamsUseCase() =
        RetrievePollfishConfigurationRequestParamsUseCase(
            retrieveDeviceSpecsUseCase = provideRetrieveDeviceSpecsUseCase(),
            retrieveBaseParamsUseCase = provideRetrieveBaseParamsUseCase(),
            frameworkInfoRepository = frameworkInfoRepository
        )

    private fun provideSaveContentPageUseCase() = SaveContentPageUseCase(
        assetRepository
    )

    /**
     * Gets its own base-params chain, separate from the one inside the start flow.
     */
    private fun provideSendToServerUseCase() = SendToServerUseCase(
        endpoint = endpoint,
        retrieveBaseParamsUseCase = provideRetrieveBaseParamsUseCase(),
        useCaseHandler = useCaseHandler
    )

    /**
     * Holds the deepest chain in the factory: through the fetch provider it reaches device info,
     * advertising info, request params and base params.
     */
    private fun provideStartFlowUseCase() = StartFlowUseCase(
        fetchPollfishOverlayParamsUseCase = provideFetchPollfishConfigurationUseCase(),
        downloadAssetsUseCase = provideDownloadAssetsUseCase(),
        saveContentPageUseCase = provideSaveContentPageUseCase(),
        clearLocalCacheUseCase = provideClearLocalCacheUseCase(),
        useCaseHandler = useCaseHandler
    )

    /**
     * Inject the given dependencies in order to make use cases usable
     *
     * @param pollfishConfigurationRepository the repository serving pollfish configuration info
     * @param assetRepository the repository serving content assets info
     * @param advertisingRepository the repository serving advertising info
     * @param deviceSpecsRepository the repository serving device specs info
     * @param frameworkInfoRepository the repository serving framework info
     * @param endpoint the implementation of client to sending information
     * @param logger the logger for reporting errors
     * @param useCaseHandler the handler executing use cases
     */
    fun inject(
        pollfishConfigurationRepository: PollfishConfigurationRepository,
        assetRepository: AssetRepository,
        advertisingRepository: AdvertisingRepository,
        deviceSpecsRepository: DeviceSpecsRepository,
        frameworkInfoRepository: FrameworkInfoRepository,
        endpoint: Endpoint,
        logger: PollfishLogger,
        useCaseHandler: UseCaseHandler,
    ) {
        // These assignments only replace references. A later inject affects use cases provided
        // afterwards, while use cases built earlier keep the instances they were constructed with.
        this.pollfishConfigurationRepository = pollfishConfigurationRepository
        this.assetRepository = assetRepository
        this.advertisingRepository = advertisingRepository
        this.deviceSpecsRepository = deviceSpecsRepository
        this.frameworkInfoRepository = frameworkInfoRepository
        this.endpoint = endpoint
        this.logger = logger
        this.useCaseHandler = useCaseHandler
    }

    /**
     * Provide interactor
     *
     * @return interactor
     */
    fun provideInteractor() = Interactor(
        startFlowUseCase = provideStartFlowUseCase(),
        sendToServerUseCase = provideSendToServerUseCase(),
        reportErrorUseCase = provideReportErrorUseCase()
    )
}
