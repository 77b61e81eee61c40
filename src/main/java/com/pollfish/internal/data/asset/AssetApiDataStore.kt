/*
 * Implements only fetch: a GET of the asset's url path that yields its bytes, or an ApiError or
 * IOError. Every save and clear throws UnsupportedOperationException, so writes have to go to a
 * local store instead.
 */
package com.pollfish.internal.data.asset

import android.net.Uri
import com.pollfish.internal.core.Result
import com.pollfish.internal.data.api.ApiService
import com.pollfish.internal.model.Asset

/**
 * Downloads assets from the survey server; it stores nothing.
 */
internal class AssetApiDataStore(private val apiService: ApiService) : AssetDataStore {

    override fun fetch(asset: Asset): Result<ByteArray> = apiService.get(asset.urlPath)

    override fun save(asset: Asset, data: ByteArray): Result<Uri> = throw UnsupportedOperationException()

    override fun clear(exclude: List<Asset>): Result<Unit> = throw UnsupportedOperationException()

    override fun clear(): Result<Unit> = throw UnsupportedOperationException()

    override fun save(contentPage: String): Result<Unit> = throw UnsupportedOperationException()
}
