package ad.mediation

/** The values a product's module adds to its reports. */
fun interface CustomParamsProvider {
    /**
     * Keys are the report's parameter names; values may be null.
     */
    fun getReportParams(): Map<String, Any?>
}
