package testing.assertion

/**
 * Receives every line that LogDispatcher writes to the log.
 */
internal interface LogListener {
    /**
     * Both tag and msg are non-null Kotlin Strings, so neither can be null here.
     */
    fun onLog(priority: Int, tag: String, msg: String)
}
