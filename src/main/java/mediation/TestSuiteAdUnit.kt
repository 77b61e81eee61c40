package mediation

/**
 * An ad unit (variant) of a placement as the test suite lists it: its line items by kind.
 */
data class TestSuiteAdUnit(
    val id: Int,
    val name: String?,
    val waterfallLineItems: List<LineItemState>,
    val programmaticLineItems: List<LineItemState>,
    val nonTraditionalLineItems: List<LineItemState>
) {
    /**
     * Computed once when the object is built. It is not part of equals or hashCode.
     */
    val idString: String = id.toString()
}
