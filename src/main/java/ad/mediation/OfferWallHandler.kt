package ad.mediation

import com.fyber.fairbid.mediation.adapter.AdapterPool
import mediation.StartOptions

/** The crash reporter: what the running product tells it, and the reports of uncaught exceptions. */
interface OfferWallHandler {
    fun setOfferWallModule(module: CustomParamsProvider?)
    fun setFairBidModule(module: CustomParamsProvider?)
    fun setStartOptions(startOptions: StartOptions?)
    fun setConfig(config: StartOptions?)
    fun setEventListener(eventListener: AdvertisingIdHolder?)
    fun reportException(exception: Throwable, adapterPool: AdapterPool?)
    /**
     * Kotlin defaults do not reach Java callers of an interface method, so those must pass all
     * four arguments.
     */
    fun report(exception: Throwable, adapterPool: AdapterPool?, wrappedRunnable: Boolean = false, onComplete: Runnable? = null)
}
