/*
 * On any message, loads the mediation config into the loader for the activity and then registers
 * itself as the loader's callback.
 */
package ad.mediation

import android.app.Activity
import android.os.Handler
import android.os.Message
import com.fyber.fairbid.mediation.config.MediationConfig

class ConfigLoadCallback(
    val loader: ConfigLoader,
    val activity: Activity,
    val config: MediationConfig
) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        loader.load(activity, config)
        loader.callback = this
        // Returning false lets the Handler also run its own handleMessage.
        return false
    }
}
