/*
 * Parses HTML into styled text, using the legacy mode flag on API 24+ and the deprecated overload
 * below.
 */
package com.pollfish.internal.ext

import android.os.Build
import android.text.Html
import android.text.Spanned

/**
 * Extension for parsing [String] as [Spanned]
 */
@Suppress("DEPRECATION")
internal fun String.toSpanned(): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(this)
    }
}
