/*
 * Turns varargs into a List, exposed as a static method for Java callers.
 */
package util

object ArrayToListUtils {

    @JvmStatic
    fun <T> asList(vararg items: T): List<T> = items.toList()
}
