/*
 * Receives load results per ad type, and may be called from any thread.
 */
package ads.core

import androidx.annotation.AnyThread

interface AdManagerListener {

    @AnyThread
    fun onLoaded(type: AdType)

    @AnyThread
    fun onFailed(type: AdType, errorMessage: String?)

}
