/*
 * Declares storage operations for assets: saving bytes or a content page, fetching bytes, and
 * clearing either everything or based on a list of assets.
 */
package com.pollfish.internal.data.asset

import android.net.Uri
import com.pollfish.internal.core.Result
import com.pollfish.internal.model.Asset

internal interface AssetDataStore {
    fun save(asset: Asset, data: ByteArray): Result<Uri>
    fun clear(exclude: List<Asset>): Result<Unit>
    fun clear(): Result<Unit>
    fun save(contentPage: String): Result<Unit>
    fun fetch(asset: Asset): Result<ByteArray>
}
