/*
 * Writes each log line to Android's Log and then passes it to every registered listener, iterating
 * while holding a lock on the list.
 */
package testing.assertion

import android.util.Log

internal object LogDispatcher {
    private val listeners = mutableListOf<LogListener>()
    
    /**
     * A cast rather than a copy, so callers see the same list that logAndDispatch iterates.
     */
    fun getListeners() = listeners as List<LogListener>

    fun logAndDispatch(priority: Int, tag: String, msg: String) {
        Log.println(priority, tag, msg)
        synchronized(listeners) {
            getListeners().forEach {
                it.onLog(priority, tag, msg)
            }
        }
    }
}
