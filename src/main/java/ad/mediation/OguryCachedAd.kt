/*
 * Abstract cached-ad base that keeps an ad unit ID and a display; context and enableMuting are not
 * stored.
 */
package ad.mediation

import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.mediation.abstr.CachedAd

abstract class OguryCachedAd @JvmOverloads constructor(
    val adUnitId: String,
    context: Context,
    val adDisplay: AdDisplay,
    enableMuting: Boolean = false
) : CachedAd
