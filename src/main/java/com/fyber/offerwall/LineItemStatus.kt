package com.fyber.offerwall

/** A line item's state in the test suite: idle until requested, then its fetch or load result. */
enum class LineItemStatus {
    IDLE, NOT_REQUESTED, REQUESTING, FILL, NO_FILL, TIMEOUT, CAPPED, ADAPTER_ERROR, UNSUPPORTED_AD_TYPE, SKIPPED,
    /**
     * The load states, kept apart from the fetch states above.
     */
    LOADING, LOAD_SUCCESS, LOAD_FAILURE, LOAD_TIMEOUT, UNKNOWN_ERROR
}
