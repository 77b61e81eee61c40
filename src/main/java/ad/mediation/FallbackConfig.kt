/*
 * A ValueStore whose two get overloads both return the wrapped default store, cast to the caller's
 * type.
 */
package ad.mediation

import com.fyber.offerwall.ValueStore

class FallbackConfig(private val default: ValueStore) : ValueStore() {
    override fun <T : Any?> get(key: String): T {
        return default as T
    }

    override fun <T : Any?> get(key: String, defaultValue: T): T {
        return default as T
    }
}
