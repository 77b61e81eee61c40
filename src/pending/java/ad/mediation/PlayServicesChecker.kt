/*
 * Checks on first read whether Google Play services is available for the context; later reads
 * reuse the cached lazy result.
 */
package ad.mediation

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class PlayServicesChecker(private val context: Context) {
    val playServicesAvailable by lazy {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }
}
