package ad.mediation

import com.fyber.fairbid.internal.f_2
import com.fyber.offerwall.v0_2

class LazyOfferwallProvider(val fairBidComponent: f_2) :
    Function0<v0_2> {

    override fun invoke(): v0_2 {
        // Read on every invoke; the cast throws ClassCastException if the value is not a v0_2.
        val value = fairBidComponent.w.value

        return value as v0_2
    }
}
