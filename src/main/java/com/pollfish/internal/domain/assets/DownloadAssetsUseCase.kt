package com.pollfish.internal.domain.assets

import com.pollfish.internal.core.Result
import com.pollfish.internal.domain.usecase.SyncUseCase
import com.pollfish.internal.domain.usecase.UseCaseHandler
import com.pollfish.internal.model.Asset
import java.util.concurrent.Callable

/**
 * Fetches every requested asset, then removes local files not in the request; cleanup runs only
 * after all fetches succeed.
 */
internal class DownloadAssetsUseCase(
    private val assetRepository: AssetRepository,
    private val cleanInvalidAssetsUseCase: SyncUseCase<List<Asset>, Unit>,
    private val useCaseHandler: UseCaseHandler
) : SyncUseCase<List<Asset>, Unit>() {

    /**
     * Retrieves and downloads all assets needed by the SDK, if they are included in the given
     * [request]. Then, it cleans any invalid assets.
     *
     * @param request: The list of [Asset] which are needed by the SDK.
     * @return A [Result.Success] result if the assets are downloaded successfully, [Result.Error]
     * otherwise.
     */
    override fun invoke(request: List<Asset>?): Result<Unit> {
        return if (request == null) {
            Result.Error.WrongOrNullParameters
        } else {
            // One callable per asset, so fetches can run through the handler rather than one after
            // another here.
            val callables = request.map { Callable { assetRepository.fetch(it) } }
            val executeMultipleResult = useCaseHandler.executeMultiple(callables)
            // A failed batch skips cleanup, leaving existing local files untouched.
            return if (executeMultipleResult is Result.Success) {
                cleanInvalidAssetsUseCase(request)
            } else {
                // The cast relies on executeMultiple returning only Success or Error.
                executeMultipleResult as Result.Error
            }
        }
    }

}
