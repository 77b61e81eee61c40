/*
 * Keeps a weak reference to a context and lazily creates one GoogleAdvertisingIdProvider from it,
 * returning that same instance on later calls. inject or update must set the reference before
 * provide reads it, and provide returns null if the context has been collected before the first
 * creation.
 */
package com.pollfish.internal.data.advertising

import android.content.Context
import java.lang.ref.WeakReference

/**
 * [AdvertisingIdProviderFactory] factory class for all the Advertising handler instances
 */
object AdvertisingIdProviderFactory {

    /**
     * Created lazily on the first call of [provide].
     */
    private var advertisingIdProvider: GoogleAdvertisingIdProvider? = null
    private lateinit var contextWeakReference: WeakReference<Context>

    fun inject(context: Context) {
        contextWeakReference =
            WeakReference(context)
    }

    fun provide(): AdvertisingIdProvider? {
        return advertisingIdProvider
                ?: contextWeakReference.get()?.let {
                    GoogleAdvertisingIdProvider(context = it).apply {
                        advertisingIdProvider = this
                    }
                }
    }

    /**
     * Unlike inject, this also pushes the new context into a provider that already exists, so its
     * later lookups stop using the old context.
     */
    fun update(context: Context) {
        contextWeakReference = WeakReference(context)
        advertisingIdProvider?.update(context = context)
    }
}
