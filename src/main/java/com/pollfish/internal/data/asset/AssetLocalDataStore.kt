/*
 * Implements asset storage on top of a PollfishCache, using each asset's cachePath as its key and
 * returning the cache's Result unchanged.
 */
package com.pollfish.internal.data.asset

import android.net.Uri
import com.pollfish.internal.core.Result
import com.pollfish.internal.data.cache.PollfishCache
import com.pollfish.internal.model.Asset

internal class AssetLocalDataStore(private val cache: PollfishCache) : AssetDataStore {

    override fun clear(): Result<Unit> = cache.clear()

    override fun fetch(asset: Asset): Result<ByteArray> = cache.readFrom(asset.cachePath)

    override fun save(asset: Asset, data: ByteArray): Result<Uri> = cache.save(asset.cachePath, data)

    /**
     * Converts the assets to their cache paths before calling the path-based clear.
     */
    override fun clear(exclude: List<Asset>): Result<Unit> =
        cache.clear(exclude.map { it.cachePath })

    /**
     * The page text is always stored under the fixed file name index.html.
     */
    override fun save(contentPage: String): Result<Unit> =
        cache.save(contentPage, "index.html")
}
