package ad.mediation

import com.fyber.offerwall.k0_2

/**
 * Function object whose only job is to call d() on the adapter it is given.
 */
class AdapterDisposer2 : (k0_2) -> Unit {
    override fun invoke(adapter: k0_2) {
        adapter.d()
    }

    companion object {
        @JvmField
        val INSTANCE: (k0_2) -> Unit = AdapterDisposer2()
    }
}
