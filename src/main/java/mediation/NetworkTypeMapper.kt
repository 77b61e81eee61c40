package mediation

/**
 * The test suite's kind (InstanceType position) of a network model's instance type: 0 and 1 are
 * waterfall instances, 2 programmatic, 4 the exchange's marketplace, 3 non-traditional.
 */
object NetworkTypeMapper {
    /**
     * Unknown types give -1, which matches no InstanceType position. For example, 4 gives 2.
     */
    fun code(instanceType: Int): Int = when (instanceType) {
        0, 1 -> 0
        2 -> 1
        4 -> 2
        3 -> 3
        else -> -1
    }
}
