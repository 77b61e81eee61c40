package com.pollfish.internal.domain.assets

import com.pollfish.internal.core.Result
import com.pollfish.internal.model.Asset

/**
 * Storage for downloaded assets and the saved content page; every method reports success or
 * failure as a Result instead of throwing.
 */
internal interface AssetRepository {

    /**
     * #fetch
     * Fetch an asset given the source and the local path defined on the passed [Asset].
     *
     * @param asset: The [Asset] to fetch.
     * @return: A [Result] object [Unit], that denotes whether the operation was successful or not.
     *
     */
    fun fetch(asset: Asset): Result<Unit>

    /**
     * #saveContentPage
     * Saves the raw content of the html page.
     *
     * @param content: The contents to save.
     * @return: A [Result] object [Unit], that denotes whether the operation was successful or not.
     *
     */
    fun saveContentPage(content: String): Result<Unit>

    /**
     * #cleanInvalidAssets
     * Remove any saved content from the directory specified, that do not match the files list.
     * Called when a new batch of assets have been fetched and we need to clear local content.
     *
     * @param assets: The reference list of [Asset] to match the directory files against.
     * @return: A [Result] object [Unit], that denotes whether the operation was successful or not.
     *
     */
    fun cleanInvalidAssets(assets: List<Asset>): Result<Unit>

    /**
     * #clearCache
     * Clear local cache.
     *
     * @return: A [Result] object [Unit], that denotes whether the operation was successful or not.
     *
     */
    fun clearCache(): Result<Unit>

}
