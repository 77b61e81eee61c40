package ad.mediation

import android.os.Handler

class LazyHandlerServices(@JvmField val handler: Handler) {
    // Allow the handler service to be built on demand
    @JvmField
    val handlerServiceLazy = lazy {
        HandlerService(handler)
    }
    /**
     * Both services use the same handler. Each is built at most once, on first access.
     */
    @JvmField
    val secondaryServiceLazy = lazy {
        SecondaryHandlerService(handler)
    }
}
