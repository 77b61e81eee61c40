package mediation

import ad.mediation.CustomParamsProvider

/** A product's module: the device and app values sent with the start event and with its crash reports. */
fun interface SystemParamsProvider : CustomParamsProvider {
    /**
     * May return null. Reports then get an empty map instead.
     */
    fun getSystemParams(): Map<String, Any?>?

    override fun getReportParams(): Map<String, Any?> = getSystemParams().orEmpty()
}
