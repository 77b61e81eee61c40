/*
 * Carries a single FetchFailure as an immutable value.
 */
package ad.mediation

import com.fyber.fairbid.common.lifecycle.FetchFailure

internal class CachedAdRequest(val fetchFailure: FetchFailure)
