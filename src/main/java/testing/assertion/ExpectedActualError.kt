/*
 * Builds an assertion error whose message is produced lazily by a nested formatter that compares
 * the expected and actual strings. The formatter first measures the common prefix, then the common
 * suffix (which depends on the prefix length), and only then wraps each string's differing middle
 * in brackets with up to 20 characters of shared context on each side. Both lengths are instance
 * state, so findCommonPrefix must run before findCommonSuffix, and both before formatDiff.
 */
package testing.assertion

import kotlin.math.max
import kotlin.math.min

/**
 * Assertion error whose message marks where the expected and actual texts differ.
 */
internal class ExpectedActualError(
    message: String?,
    private val expected: String,
    private val actual: String
) : AssertionError(message) {
    /**
     * A new formatter with 20 characters of context is built on every read, so the message is
     * recomputed each time from the stored texts.
     */
    override val message: String get() = DiffFormatter(20, expected, actual).format(super.message)

    private class DiffFormatter(
        private val contextSize: Int,
        private val expectedText: String?,
        private val actualText: String?
    ) {
        // Number of leading characters shared by both texts; set by findCommonPrefix.
        private var prefixLength: Int = 0
        // One more than the number of shared trailing characters, because it is measured from the
        // index of the last mismatch; the +1 in the substring calls undoes this offset.
        private var suffixLength: Int = 0

        companion object {
            private const val ELLIPSIS = "..."
            private const val DELTA_START = "["
            private const val DELTA_END = "]"
        }

        private fun valuesEqual() = expectedText.equals(actualText)

        // Example: expected "abcXdef", actual "abcYdef" gives prefixLength 3 and suffixLength 4,
        // so the middle is substring(3, 4) = "X" and the result is "abc[X]def".
        private fun formatDiff(currentText: String) = (DELTA_START +
                currentText.substring(prefixLength, currentText.length - suffixLength + 1)
                        + DELTA_END).let { diffText ->
            (if (prefixLength > 0) prefixContext() + diffText else diffText).let {
                if (suffixLength > 0) it + suffixContext() else it
            }
        }

        // Context is read from expectedText only; this works because the prefix is identical in
        // both texts.
        private fun prefixContext() =
            (if (prefixLength > contextSize) ELLIPSIS else "") + expectedText!!.substring(
                max(0, prefixLength - contextSize),
                prefixLength
            )

        // Takes up to contextSize characters after the bracketed part and appends the ellipsis
        // only when more text follows beyond them.
        private fun suffixContext() =
            expectedText!!.substring(
                expectedText.length - suffixLength + 1,
                min(
                    expectedText.length - suffixLength + 1 + contextSize,
                    expectedText.length
                )
            ) + if (expectedText.length - suffixLength + 1 < expectedText.length - contextSize) ELLIPSIS else ""

        private fun findCommonPrefix() {
            prefixLength = 0
            val end = min(expectedText!!.length, actualText!!.length)
            while (prefixLength < end && expectedText[prefixLength] == actualText[prefixLength]) prefixLength++
        }

        // The scan stops at prefixLength so the suffix never overlaps the prefix, e.g. "aa"
        // against "aaa".
        private fun findCommonSuffix() {
            var expectedSuffix = expectedText!!.length - 1
            var actualSuffix = actualText!!.length - 1
            while (actualSuffix >= prefixLength && expectedSuffix >= prefixLength && expectedText[expectedSuffix] == actualText[actualSuffix]) {
                expectedSuffix--
                actualSuffix--
            }
            suffixLength = expectedText.length - expectedSuffix
        }

        fun format(message: String?) =
            if (expectedText == null || actualText == null || valuesEqual())
                // Null or equal texts are passed through unbracketed, since there is no differing
                // region to mark.
                Assertions.format(message, expectedText, actualText)
            else {
                findCommonPrefix()
                findCommonSuffix()
                Assertions.format(message, formatDiff(expectedText), formatDiff(actualText))
            }
    }
}
