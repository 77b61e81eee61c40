package com.velvovik.internal

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property that holds its value weakly, so it keeps nothing alive.
 */
class WeakHolder<T>(initial: T?) : ReadWriteProperty<Any?, T?> {
    private var reference = WeakReference(initial)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // Each set makes a new weak reference, so a value may read back null once it is collected.
        reference = WeakReference(value)
    }
}
