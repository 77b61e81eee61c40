package com.pollfish.internal.domain.assets

import com.pollfish.internal.core.Result
import com.pollfish.internal.domain.usecase.SyncUseCase

/**
 * Saves the raw HTML page through the repository.
 */
internal class SaveContentPageUseCase(
    private val assetRepository: AssetRepository
) : SyncUseCase<String, Unit>() {

    /**
     * Invokes the [AssetRepository.saveContentPage] method of the [assetRepository] in order to save any updated
     * HTML page.
     *
     * @param request: The raw content of the HTML document.
     *
     * @return A [Result] object [Unit], that denotes whether the operation was successful or not.
     *
     */
    override fun invoke(request: String?): Result<Unit> {
        // Null content yields WrongOrNullParameters; an empty string is still passed on to be
        // saved.
        return request?.let {
            assetRepository.saveContentPage(it)
        } ?: Result.Error.WrongOrNullParameters
    }
}
