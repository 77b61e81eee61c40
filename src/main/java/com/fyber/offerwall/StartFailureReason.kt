package com.fyber.offerwall

/** Why a network's adapter did not start. */
class StartFailureReason(val description: String) {
    companion object {
        @JvmField
        val ADAPTER_NOT_FOUND = StartFailureReason("Adapter not found")
    }
}
