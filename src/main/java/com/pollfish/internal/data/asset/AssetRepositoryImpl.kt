/*
 * Combines a local store, used as a cache, with an API store that is read only when the local copy
 * is missing. Clearing and saving the content page touch only the local store.
 */
package com.pollfish.internal.data.asset

import com.pollfish.internal.core.Result
import com.pollfish.internal.domain.assets.AssetRepository
import com.pollfish.internal.model.Asset

internal class AssetRepositoryImpl(
    private val localDataStore: AssetDataStore,
    private val apiDataStore: AssetDataStore
) : AssetRepository {

    override fun cleanInvalidAssets(assets: List<Asset>): Result<Unit> =
        localDataStore.clear(assets)

    override fun clearCache(): Result<Unit> =
        localDataStore.clear()

    /**
     * Succeeds once the asset is in the local store. It downloads and caches the asset only when
     * the local fetch reports AssetNotFoundInCache. A download or save error is returned as is,
     * and so is any other local error.
     */
    override fun fetch(asset: Asset): Result<Unit> {
        val result = localDataStore.fetch(asset)
        return if (result is Result.Error.AssetNotFoundInCache) {
            val apiDataResult = apiDataStore.fetch(asset)
            if (apiDataResult is Result.Success) {
                val saveToCacheResult = localDataStore.save(asset, apiDataResult.data)
                if (saveToCacheResult is Result.Success)
                    Result.Success(Unit)
                else saveToCacheResult as Result.Error
            } else apiDataResult as Result.Error
        } else if (result is Result.Success)
            Result.Success(Unit)
        else result as Result.Error
    }

    override fun saveContentPage(contentPage: String): Result<Unit> =
        localDataStore.save(contentPage)
}
