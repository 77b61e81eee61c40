/*
 * Pairs a clock helper with an insertion-ordered, untyped map.
 */
package ad.mediation

import com.fyber.fairbid.internal.Utils

class ClockCache(val clockHelper: Utils.ClockHelper) {
    val cache = LinkedHashMap<Any?, Any?>()
}
