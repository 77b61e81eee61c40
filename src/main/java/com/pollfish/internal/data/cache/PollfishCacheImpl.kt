/*
 * Reads and writes files relative to a root directory, turning IOExceptions into IOError results.
 * Saving creates any missing parent directories first. update points the root at another context's
 * cache directory, which affects only later calls.
 */
package com.pollfish.internal.data.cache

import android.content.Context
import android.net.Uri
import com.pollfish.internal.core.Result
import java.io.File
import java.io.IOException

/**
 * Files under cacheDir/pollfish; a path such as "/index.html" names a file inside it.
 */
internal class PollfishCacheImpl(context: Context) : PollfishCache {

    private var root = rootOf(context)

    fun update(context: Context) {
        root = rootOf(context)
    }

    override fun save(content: String, fileName: String): Result<Unit> =
        io { file(fileName).writeText(content) }

    override fun save(path: String, data: ByteArray): Result<Uri> =
        io { file(path).run { writeBytes(data); Uri.fromFile(this) } }

    override fun clear(paths: List<String>): Result<Unit> = io {
        // Listed paths are resolved against the root the same way save resolves them, so each
        // listed file is kept. Every other file under the root, at any depth, is deleted, while
        // directories remain.
        val kept = paths.map { File(root, it) }.toSet()
        root.walkBottomUp().filter { it.isFile && it !in kept }.forEach { it.delete() }
    }

    override fun clear(): Result<Unit> = io { root.deleteRecursively(); Unit }

    /**
     * A missing file gives AssetNotFoundInCache rather than an IOError.
     */
    override fun readFrom(path: String): Result<ByteArray> =
        if (fileExists(path)) io { File(root, path).readBytes() } else Result.Error.AssetNotFoundInCache

    override fun fileExists(path: String): Boolean = File(root, path).isFile

    private fun file(path: String) = File(root, path).apply { parentFile?.mkdirs() }

    private fun <T> io(block: () -> T): Result<T> = try {
        Result.Success(block())
    } catch (e: IOException) {
        Result.Error.IOError(e)
    }

    companion object {
        fun rootOf(context: Context) = File(context.cacheDir, "pollfish")
    }
}
