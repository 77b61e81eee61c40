/*
 * Passes all of its arguments unchanged to the e2 constructor and adds no members of its own.
 */
package ad.mediation

import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.offerwall.e2
import com.fyber.offerwall.g_2

class VerveCachedAd2(verveSDKAPIWrapper: g_2,
                     context: Context,
                     zoneId: String,
                     appToken: String?,
                     adDisplay: AdDisplay) :
        e2(verveSDKAPIWrapper, context, zoneId, appToken, adDisplay)
