package ad.mediation

import com.fyber.fairbid.mediation.abstr.CachedAd

/**
 * Base of the networks' cached ads.
 */
abstract class AbstractAd : CachedAd
