package requests

import android.content.Intent

/** Hears of the intent that shows the offer wall, or why there is none. */
interface IntentResultCallback {
    /**
     * intent is nullable even here. Check it before starting an activity.
     */
    fun onIntentAvailable(intent: Intent?)

    fun onRequestError(error: ShowErrorType)
}
