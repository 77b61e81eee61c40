package ad.mediation

import android.content.Context
import com.ogury.sdk.Ogury

/** Starts the Ogury SDK with the app's asset key. */
class OguryAPIWrapper {
    /**
     * Only the context and the key are passed.
     */
    fun start(context: Context, assetKey: String) = Ogury.start(context, assetKey)
}
