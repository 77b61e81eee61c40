package com.pollfish.internal.domain.advertising

import com.pollfish.internal.core.Result
import com.pollfish.internal.domain.usecase.SyncUseCase
import com.pollfish.internal.model.AdvertisingInfo

/**
 * Use case responsible for retrieving the user's advertising info.
 */
internal class RetrieveAdvertisingInfoUseCase(
    private val advertisingRepository: AdvertisingRepository
) : SyncUseCase<Nothing, AdvertisingInfo>() {

    /**
     * Retrieves the user's advertising info and returns them as an [AdvertisingInfo] model object.
     *
     * @return A [com.pollfish.internal.core.Result.Success] result containing the user's advertising info, or a
     * [com.pollfish.internal.core.Result.Error] result if the advertising info could not be retrieved.
     */
    override fun invoke(request: Nothing?): Result<AdvertisingInfo> {
        // The opt-out flag is read only after the advertising id succeeds; an id error is returned
        // as is and the flag is never queried.
        return when (val adIdResult = advertisingRepository.retrieveAdvertisingId()) {
            is Result.Error -> adIdResult
            is Result.Success -> {
                // Either failure is passed through unchanged, so callers see the repository's own
                // error rather than a wrapped one.
                when (val optOutResult = advertisingRepository.retrieveOptOutFlag()) {
                    is Result.Error -> optOutResult
                    is Result.Success -> Result.Success(AdvertisingInfo(adIdResult.data, optOutResult.data))
                }
            }
        }
    }

}
