package com.fyber.offerwall

/** How an instance takes part in a request. */
enum class InstanceType {
    /**
     * Shares three names with NetworkType; MARKETPLACE appears only here.
     */
    TRADITIONAL, PROGRAMMATIC, MARKETPLACE, NON_TRADITIONAL
}
