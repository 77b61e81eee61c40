package ad.mediation

import android.content.Context
import com.fyber.offerwall.VerveCachedAdBase
import com.fyber.offerwall.VerveSdkWrapper

/**
 * Verve cached ad for a zone; all behaviour comes from [VerveCachedAdBase].
 */
class VerveCachedAd internal constructor(
    verveSDKAPIWrapper: VerveSdkWrapper,
    context: Context,
    zoneId: String
) : VerveCachedAdBase(verveSDKAPIWrapper, context, zoneId, null)
