/*
 * Holds a single lazily built PollfishCacheImpl made from a weakly held Context. inject or update
 * must run before provide, because provide reads the lateinit reference. update replaces the
 * context for the factory and for any existing cache.
 */
package com.pollfish.internal.data.cache

import android.annotation.SuppressLint
import android.content.Context
import java.lang.ref.WeakReference

@SuppressLint("StaticFieldLeak")
internal object CacheFactory {

    private var cache: PollfishCacheImpl? = null
    private lateinit var contextWeakReference: WeakReference<Context>

    fun inject(context: Context) {
        contextWeakReference = WeakReference(context)
    }

    fun provide(): PollfishCache? {
        if (cache == null) {
            // If the context has been collected, this returns null, and creation is tried again on
            // the next call.
            cache = contextWeakReference.get()?.let {
                PollfishCacheImpl(it)
            }
        }
        return cache
    }

    fun update(context: Context) {
        contextWeakReference = WeakReference(context)
        cache?.update(context)
    }
}
