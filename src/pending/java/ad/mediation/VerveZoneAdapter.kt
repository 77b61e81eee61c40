/*
 * Passes the wrapper, the context, the zone ID and the optional app ID unchanged to g1's
 * constructor.
 */
package ad.mediation

import android.content.Context
import com.fyber.offerwall.g1
import com.fyber.offerwall.g_2

class VerveZoneAdapter(
    verveSDKAPIWrapper: g_2,
    context: Context,
    zoneId: String,
    appId: String?
) : g1(verveSDKAPIWrapper, context, zoneId, appId)
