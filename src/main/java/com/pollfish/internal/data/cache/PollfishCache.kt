/*
 * Declares a file cache that saves text or bytes, reads bytes by path, checks whether a path
 * exists, and offers a clear-all and a clear that takes a list of paths.
 */
package com.pollfish.internal.data.cache

import android.net.Uri
import com.pollfish.internal.core.Result

internal interface PollfishCache {
    fun save(content: String, fileName: String): Result<Unit>
    fun save(path: String, data: ByteArray): Result<Uri>
    fun clear(paths: List<String>): Result<Unit>
    fun clear(): Result<Unit>
    fun readFrom(path: String): Result<ByteArray>
    fun fileExists(path: String): Boolean
}
