package com.fyber.offerwall

/** Why a network's SDK could not be integrated, when it is known. */
enum class NotIntegratedReason {
    /**
     * Only these two causes are told apart.
     */
    CLEAR_TEXT_PERMITTED_IS_FALSE, MINIMUM_OS_REQUIREMENTS_NOT_MET
}
