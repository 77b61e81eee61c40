/*
 * Declares the asset getters each network's native ad implements. Every getter may return null
 * when the network gives no such asset. The icon can come as a loaded Drawable, as a Uri, or as
 * both.
 */
package com.velvovik.sdk.nativead

import android.graphics.drawable.Drawable
import android.net.Uri

/**
 * A native ad's assets, as a network delivers them.
 */
abstract class NativeAd2 {
    abstract fun getTitle(): String?

    abstract fun getBody(): String?

    abstract fun getAdvertiser(): String?

    abstract fun getAdLabel(): String?

    abstract fun getDomain(): String?

    abstract fun getIcon(): Drawable?

    abstract fun getIconUri(): Uri?

    abstract fun getStore(): String?

    abstract fun getWarning(): String?

    abstract fun getRating(): Double?

    abstract fun getPrice(): String?
}
