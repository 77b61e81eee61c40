package com.velvovik.mediation

/**
 * Told when a network has finished (or failed) its initialization.
 */
fun interface MediationInitListener {
    /**
     * Called once initialization ends, whether it succeeded or failed.
     */
    fun onMediationInitialized(wrapper: MediationNetwork)
}
