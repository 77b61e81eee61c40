package ad.mediation

import java.lang.reflect.Field

/**
 * Reads fields, private ones included, of an outside SDK's objects.
 */
object ReflectionHelper {

    /** The field of that name declared by the class or one of its superclasses; null when none. */
    fun findField(type: Class<*>?, name: String): Field? {
        // A null type skips the loop and returns null.
        var current = type
        while (current != null) {
            // The walk starts at the given class, so its fields win over same-named superclass
            // fields.
            current.declaredFields.firstOrNull { it.name == name }?.let {
                // Makes private fields readable too.
                it.isAccessible = true
                return it
            }
            current = current.superclass
        }
        return null
    }

    /** The value of the object's field of that name; throws NoSuchFieldException when it has none. */
    fun getFieldValue(name: String, target: Any?): Any? =
        (findField(target?.javaClass, name) ?: throw NoSuchFieldException(name)).get(target)
}
