package mediation

/** The device and app values sent with the start event. */
fun interface SystemParamsProvider {
    fun getSystemParams(): Map<String, Any?>?
}
