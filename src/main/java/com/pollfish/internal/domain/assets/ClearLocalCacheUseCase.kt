package com.pollfish.internal.domain.assets

import com.pollfish.internal.core.Result
import com.pollfish.internal.domain.usecase.SyncUseCase

/**
 * Clears the asset cache on request.
 */
internal class ClearLocalCacheUseCase(private val assetRepository: AssetRepository) :
    SyncUseCase<Boolean, Unit>() {

    // The cache is cleared only when the request is true; false succeeds without doing anything.
    override fun invoke(request: Boolean?): Result<Unit> {
        // Null yields WrongOrNullParameters instead of being treated as false.
        return request?.let {
            if (it) {
                assetRepository.clearCache()
            } else {
                Result.Success(Unit)
            }
        } ?: Result.Error.WrongOrNullParameters
    }

}
