package ad.mediation

import com.fyber.offerwall.i1

/**
 * A singleton function object, so it can be passed wherever an (i1) -> Unit is expected.
 */
internal object AdapterDisposer : (i1) -> Unit {
    override fun invoke(adapter: i1) {
        adapter.d()
    }
}
