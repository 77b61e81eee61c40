package com.fyber.fairbid.mediation.pmn

import com.fyber.fairbid.internal.Constants
import java.util.EnumSet

/** A network adapter that also bids in the exchange's auction (programmatic). */
interface ProgrammaticNetworkAdapter {
    val allProgrammaticAdTypeCapabilities: EnumSet<Constants.AdType>
}
