/*
 * Runs the startup sequence for an SDK configuration: it fetches the overlay params, passes their
 * clearCache flag to the cache-clearing step, then saves the content page and downloads the assets
 * in one combined call on the handler. Each stage stops the flow on failure and hands its error
 * back unchanged. Only a full pass returns the fetched params to the caller.
 */
package com.pollfish.internal.domain

import com.pollfish.internal.core.Result
import com.pollfish.internal.core.failed
import com.pollfish.internal.domain.usecase.AsyncUseCase
import com.pollfish.internal.domain.usecase.SyncUseCase
import com.pollfish.internal.domain.usecase.UseCaseHandler
import com.pollfish.internal.model.Asset
import com.pollfish.internal.model.PollfishOverlayParams
import com.pollfish.internal.model.SdkConfiguration
import common.EmptyResult
import util.ArrayToListUtils
import java.util.concurrent.Callable

internal class StartFlowUseCase(
    private val fetchPollfishOverlayParamsUseCase: SyncUseCase<SdkConfiguration, PollfishOverlayParams>,
    internal val downloadAssetsUseCase: SyncUseCase<List<Asset>, EmptyResult>,
    internal val saveContentPageUseCase: SyncUseCase<String, EmptyResult>,
    private val clearLocalCacheUseCase: SyncUseCase<Boolean, EmptyResult>,
    private val useCaseHandler: UseCaseHandler
) : AsyncUseCase<SdkConfiguration, PollfishOverlayParams>(useCaseHandler) {

    override fun execute(parameter: SdkConfiguration?): Result<PollfishOverlayParams> {
        return parameter?.run {
            // If the fetch fails, every later step is skipped, so neither the cache nor the saved
            // content is touched.
            val fetchPollfishOverlayParamsResult = fetchPollfishOverlayParamsUseCase(this)

            if (fetchPollfishOverlayParamsResult is Result.Success) {

                val pollfishOverlayParams = (fetchPollfishOverlayParamsResult as Result.Success).data

                val clearCacheResult = clearLocalCacheUseCase(pollfishOverlayParams.pollfishConfiguration.clearCache)
                // return@run leaves the run block with this error, so content saving and asset
                // downloads never start after a failed cache step.
                if (clearCacheResult.failed) {
                    return@run clearCacheResult as Result.Error
                }

                // Saving the content page and downloading the assets run together
                val saveAndDownloadResult = useCaseHandler.executeMultiple(
                    ArrayToListUtils.asList(
                        Callable { saveContentPageUseCase(pollfishOverlayParams.pollfishConfiguration.content) },
                        Callable { downloadAssetsUseCase(pollfishOverlayParams.pollfishConfiguration.assets) }
                    )
                )

                // executeMultiple gives back one result for both callables; any non-success is
                // cast to an error and returned in place of the params.
                if (saveAndDownloadResult is Result.Success)
                    Result.Success(pollfishOverlayParams)
                else saveAndDownloadResult as Result.Error
            } else fetchPollfishOverlayParamsResult as Result.Error
        } ?: Result.Error.WrongOrNullParameters
    }
}
