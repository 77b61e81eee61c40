/*
 * Keeps an optional shared instance in a private companion field, readable through a static
 * getter.
 */
package tv.superawesome.sdk.publisher

/**
 * A simple instance provider.
 */
class InstanceHolder {
    companion object {
        
        private var instance: InstanceHolder? = null
        
        @JvmStatic
        fun getInstance(): InstanceHolder? = instance
    }
}
