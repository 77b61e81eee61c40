/*
 * Stores values by key, and a lookup that misses falls back along a chain of parent stores. A
 * value found in this store wins. Otherwise each parent is asked in turn, and finally the caller's
 * default is used. setDefaultValueProvider links the chain.
 */
package com.fyber.offerwall

import java.util.HashMap

public abstract class ValueStore {

    public class CyclicDefaultException : Throwable()

    private val values = HashMap<String, Any?>()

    //this is pseudo-recursive linked list
    private var parent: ValueStore? = null

    public fun setDefaultValueProvider(defaultValueProvider: ValueStore) {
        // This throws if this store already sits above the new parent. Example: if B's parent is
        // A, then A.setDefaultValueProvider(B) throws.
        if (defaultValueProvider.hasAncestor(this)) {
            throw CyclicDefaultException()
        }
        parent = defaultValueProvider
    }


    private fun hasAncestor(other: ValueStore): Boolean {
        return parent?.let { it == other || it.hasAncestor(other) } ?: false
    }

    internal fun put(key: String, any: Any?) {
        values[key] = any
    }

    internal open operator fun <T> get(key: String): T? {
        return get<T?>(key, null)
    }

    internal open operator fun <T> get(key: String, default : T): T {
        // A key stored with a null value counts as absent, so the lookup continues to the parents.
        // The cast to T is unchecked, so a wrong type fails only where the value is used.
        return (values[key] ?: parent?.get<T>(key))?.let { it as T } ?: default
    }
}
