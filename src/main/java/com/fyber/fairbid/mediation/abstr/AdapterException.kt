package com.fyber.fairbid.mediation.abstr

import com.fyber.offerwall.StartFailureReason

/** A network adapter's failure, with the reason the test suite shows for it. */
class AdapterException(val reason: StartFailureReason) : Exception(reason.description)
