/*
 * A property delegate that runs the initializer on the first read unless a value was already set.
 * It uses a quick unlocked check and then a second check inside the lock. Writes also take the
 * lock and replace the value, and after that the initializer is never run.
 */
package ad.mediation

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SynchronizedLazyProperty<T>(private val initializer: () -> T) : ReadWriteProperty<Any?, T> {
    /**
     * This sentinel can't equal any real value, so a stored null still counts as initialized.
     */
    object UNINITIALIZED_VALUE

    private var value: Any? = UNINITIALIZED_VALUE

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (value === UNINITIALIZED_VALUE) {
            return synchronized(this) {
                if (this.value === UNINITIALIZED_VALUE) {
                    initializer().also {
                        value = it as Any?
                    }
                } else {
                    this.value
                }
            } as T
        }
        return value as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        synchronized(this) {
            this.value = value as Any?
        }
    }
}
