/*
 * Pairs each supported image extension with its Bitmap compression format. Lookup matches the
 * extension exactly, so "jpeg" or "PNG" returns null.
 */
package com.fyber.offerwall

import android.graphics.Bitmap

enum class ImageFormat(
    val extension: String,
    val compressFormat: Bitmap.CompressFormat
) {
    PNG("png", Bitmap.CompressFormat.PNG),
    JPEG("jpg", Bitmap.CompressFormat.JPEG);

    companion object {
        fun fromExtension(format: String) : ImageFormat? = when (format) {
            PNG.extension -> PNG
            JPEG.extension -> JPEG
            else -> null
        }
    }
}
