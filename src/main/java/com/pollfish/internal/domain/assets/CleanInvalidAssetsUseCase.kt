package com.pollfish.internal.domain.assets

import com.pollfish.internal.core.Result
import com.pollfish.internal.domain.usecase.SyncUseCase
import com.pollfish.internal.model.Asset
import com.pollfish.internal.model.AssetType

/**
 * Wraps the repository cleanup so that the content page saved at "/index.html" is always kept
 * alongside the requested assets.
 */
internal class CleanInvalidAssetsUseCase(private val assetRepository: AssetRepository) :
    SyncUseCase<List<Asset>, Unit>() {

    /**
     * Handles the process of cleaning invalid assets, by invoking the corresponding method on the
     * [AssetRepository].
     *
     * @param request: The reference list of [Asset] to match the directory files against.
     *
     * @return A [Result] object [Unit], that denotes whether the operation was successful or not.
     *
     */
    override fun invoke(request: List<Asset>?): Result<Unit> {
        // A null list is rejected, while an empty list still runs the cleanup and keeps only
        // "/index.html".
        return if (request == null) {
            Result.Error.WrongOrNullParameters
        } else {
            val assets = mutableListOf<Asset>().apply {
                addAll(request)
                // Without this entry the saved content page would not match the reference list and
                // would be removed.
                add(Asset("/index.html", "", AssetType.WEB_ASSET))
            }
            assetRepository.cleanInvalidAssets(assets)
        }
    }

}
