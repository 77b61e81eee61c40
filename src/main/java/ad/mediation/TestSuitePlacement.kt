/*
 * Holds one test suite placement's name, numeric ID, ad type, ad units and MREC flag, with value
 * equality over all five fields. hashCode mixes the same fields with the multiplier 31, so equal
 * placements hash equally.
 */
package ad.mediation

import com.fyber.fairbid.internal.Constants
import mediation.TestSuiteAdUnit

class TestSuitePlacement(
    val name: String,
    val id: Int,
    val adType: Constants.AdType,
    val adUnits: List<TestSuiteAdUnit>,
    val isMrec: Boolean
) {
    /**
     * Decimal string form of id, computed once at construction, and matched against placement IDs
     * that callbacks pass as strings.
     */
    val idString: String = id.toString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TestSuitePlacement) return false
        if (name != other.name) return false
        if (id != other.id) return false
        if (adType != other.adType) return false
        // List equality compares ad units element by element in order, so the same units in
        // another order make two placements unequal.
        if (adUnits != other.adUnits) return false
        if (isMrec != other.isMrec) return false
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + id
        result = 31 * result + adType.hashCode()
        result = 31 * result + adUnits.hashCode()
        // The flag contributes 1 or 0, not Boolean.hashCode()
        result = 31 * result + (if (isMrec) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "TestSuitePlacement(name=$name, id=$id, adType=$adType, adUnits=$adUnits, isMrec=$isMrec)"
    }
}
