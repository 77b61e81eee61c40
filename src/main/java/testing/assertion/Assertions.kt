package testing.assertion

/**
 * Formats the text of a failed comparison.
 */
internal object Assertions {
    /**
     * A null or empty message drops the prefix: format(null, "1", "2") gives "expected:<1> but
     * was:<2>".
     */
    fun format(message: String?, expected: String?, actual: String?): String =
        (if (message.isNullOrEmpty()) "" else "$message ") + "expected:<$expected> but was:<$actual>"
}
