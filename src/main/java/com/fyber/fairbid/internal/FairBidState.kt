package com.fyber.fairbid.internal

/** Where the SDK's start stands: started or starting once FairBid.start made its manager. */
class FairBidState {
    /**
     * True from the moment the manager is made, before its config has come in.
     */
    val isFairBidSdkStartedOrStarting: Boolean
        get() = ServiceLocator.mediationManager != null
}
