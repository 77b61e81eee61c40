/*
 * Keeps the one live view model and event bus, and rebuilds the SDK's factories in a fixed order
 * on each initWith. Params become a configuration, and the cache and advertising id providers are
 * refreshed with the activity. Then data stores, repositories, endpoint, scheduler, logger and use
 * cases are injected, and any earlier view model is hidden and replaced by a new started one. show
 * and hide act only on that view model, so they do nothing until an initWith has run to its end.
 */
package com.pollfish

import android.app.Activity
import android.view.ViewGroup
import com.pollfish.builder.Params
import com.pollfish.internal.core.event.EventBus
import com.pollfish.internal.data.DataStoreFactory
import com.pollfish.internal.data.EndpointFactory
import com.pollfish.internal.data.RepositoryFactory
import com.pollfish.internal.data.advertising.AdvertisingIdProviderFactory
import com.pollfish.internal.data.api.ApiService
import com.pollfish.internal.data.cache.CacheFactory
import com.pollfish.internal.domain.usecase.UseCaseFactory
import com.pollfish.internal.domain.usecase.UseCaseHandler
import com.pollfish.internal.domain.usecase.UseCaseThreadPoolScheduler
import com.pollfish.internal.ext.mapToConfiguration
import com.pollfish.internal.ext.releaseMode
import com.pollfish.internal.logger.LoggerFactory
import com.pollfish.internal.presentation.alert.PollfishAlertHelper
import com.pollfish.internal.presentation.surveypanel.PollfishSurveyPanelOnTopOfView
import com.pollfish.internal.presentation.viewmodel.PollfishViewModel

/**
 * The survey SDK's entry: initWith fetches a survey for the user and caches its page, show puts
 * the survey panel over the activity.
 */
object Pollfish {

    /**
     * Null until an initWith run gets past every early return.
     */
    private var viewModel: PollfishViewModel? = null
    private var eventBus = EventBus()

    @JvmStatic
    fun initWith(activity: Activity, params: Params) {
        val configuration = params.mapToConfiguration(activity.releaseMode())
        val apiService = ApiService(configuration.wss)
        // If either provider still yields null after the refresh, initWith returns early and any
        // view model from an earlier run stays in place.
        CacheFactory.update(activity)
        AdvertisingIdProviderFactory.update(activity)
        val cache = CacheFactory.provide() ?: return
        val advertisingIdProvider = AdvertisingIdProviderFactory.provide() ?: return
        // Repositories are built from the data stores injected here, and use cases from the
        // repositories, endpoint, logger and handler, so this order must be kept.
        DataStoreFactory.inject(apiService = apiService, cache = cache)
        RepositoryFactory.inject(
            pollfishConfigurationApiDataSource = DataStoreFactory.providePollfishConfigurationDataStore(),
            assetApiDataSource = DataStoreFactory.provideAssetApiDataStore(),
            assetLocalDataSource = DataStoreFactory.provideAssetLocalDataStore(),
            advertisingIdProvider = advertisingIdProvider,
            context = activity
        )
        RepositoryFactory.update(activity)
        val deviceSpecsRepository = RepositoryFactory.provideDeviceSpecsRepository() ?: return
        EndpointFactory.inject(apiService)
        UseCaseHandler.inject(UseCaseThreadPoolScheduler())
        LoggerFactory.inject(
            sdkConfiguration = configuration,
            frameworkInfoRepository = RepositoryFactory.provideFrameworkInfoRepository(),
            deviceSpecsRepository = deviceSpecsRepository,
            advertisingRepository = RepositoryFactory.provideAdvertisingRepository(),
            apiService = apiService
        )
        UseCaseFactory.inject(
            pollfishConfigurationRepository = RepositoryFactory.providePollfishConfigurationRepository(),
            assetRepository = RepositoryFactory.provideAssetRepository(),
            advertisingRepository = RepositoryFactory.provideAdvertisingRepository(),
            deviceSpecsRepository = deviceSpecsRepository,
            frameworkInfoRepository = RepositoryFactory.provideFrameworkInfoRepository(),
            endpoint = EndpointFactory.provideEndpoint(),
            logger = LoggerFactory.provideLogger(),
            useCaseHandler = UseCaseHandler.getInstance()
        )
        viewModel?.hide()
        // A fresh bus for each run means listeners subscribed to the old bus stop getting the new
        // model's events.
        eventBus = EventBus()
        viewModel = PollfishViewModel(UseCaseFactory.provideInteractor(), configuration, params, eventBus)
            .also { it.start() }
    }

    /** A survey has been received and not yet finished. */
    @JvmStatic
    fun isPollfishPresent(): Boolean = viewModel?.isPresent == true

    @JvmStatic
    fun show(activity: Activity) {
        val model = viewModel ?: return
        // Nothing opens without a received survey, and a call while the panel is already visible
        // is ignored, so repeated calls add no second panel.
        if (!model.isPresent || model.getSurveyPanelVisibility().value == true) return
        // Without a content view, show returns before the model is changed.
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        model.show()
        PollfishSurveyPanelOnTopOfView(rootView, model, eventBus, PollfishAlertHelper())
    }

    @JvmStatic
    fun hide() {
        viewModel?.hide()
    }
}
