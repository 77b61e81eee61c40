package ad.mediation

import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.offerwall.Offerwall

class LazyOfferwallProvider(val fairBidComponent: ServiceLocator) :
    Function0<Offerwall> {

    override fun invoke(): Offerwall {
        // Read on every invoke; the cast throws ClassCastException if the value is not an Offerwall.
        val value = fairBidComponent.offerwall.value

        return value as Offerwall
    }
}
