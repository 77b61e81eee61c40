/*
 * Holds one DisplayResult.Error value, exposed read-only.
 */
package ad.mediation

import com.fyber.fairbid.common.lifecycle.DisplayResult

class CachedAdListener(val displayError: DisplayResult.Error)
