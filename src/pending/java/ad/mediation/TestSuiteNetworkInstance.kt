/*
 * Immutable record of one test-suite network instance and its prices.
 */
package ad.mediation

import com.fyber.offerwall.l2_2
import com.fyber.offerwall.r2_2

data class TestSuiteNetworkInstance(
    val id: String,
    val networkName: String,
    val networkIcon: Int,
    val price: Double,
    val manualECpm: Double,
    val autoECpm: Double,
    val requestStatus: l2_2,
    val instanceType: r2_2
) {
    /**
     * A manual eCPM of exactly 0.0 counts as not set.
     */
    fun hasManualECpm(): Boolean = manualECpm != 0.0
}
