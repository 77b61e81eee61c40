/*
 * A property delegate that computes its value lazily on first read, using a check outside the lock
 * and a second check inside it; writes replace the value under the same lock. A private marker
 * object means "not yet set", so null can be stored as a real value.
 */
package ad.mediation

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SynchronizedValue<T>(
    initializer: Function0<T>
) : ReadWriteProperty<Any?, T> {

    private var value: Any? = UninitializedMarker.instance
    private val initializer: Function0<T> = initializer

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // The first check skips locking once a value exists. The re-check inside the lock stops
        // the initializer from running twice when two readers arrive together.
        if (value === UninitializedMarker.instance) {
            return synchronized(this) {
                if (value === UninitializedMarker.instance) {
                    val newValue = initializer.invoke()
                    value = newValue
                    newValue
                } else {
                    value
                }
            } as T
        }
        return value as T
    }

    /**
     * A write before the first read means the initializer is never called.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        synchronized(this) { this.value = value }
    }

    private class UninitializedMarker {
        companion object {
            val instance = UninitializedMarker()
        }
    }
}
