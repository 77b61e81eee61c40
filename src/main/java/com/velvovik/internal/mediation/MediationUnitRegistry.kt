/*
 * Contract through which placement agents register with a settings string, optionally allowing
 * refresh, and unregister, next to the context, ad type and optional size.
 */
package com.velvovik.internal.mediation

import android.content.Context
import com.velvovik.mediation.PlacementAgent
import ads.core.AdSize2
import ads.core.AdType

interface MediationUnitRegistry {

    val context: Context?
    val adType: AdType
    val adSize: AdSize2?

    fun registerUnit(settings: String, unit: PlacementAgent)
    fun registerUnitWithFlag(settings: String, unit: PlacementAgent, allowRefresh: Boolean)

    fun unregisterUnit(unit: PlacementAgent)
}
