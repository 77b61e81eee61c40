package ad.mediation

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.placements.Placement

/**
 * Identity of a placement instance; data is extra payload only.
 */
class PlacementMetadata(
    val networkName: String,
    val instanceId: String,
    val type: Constants.AdType,
    val placement: Placement,
    val adUnit: AdUnit,
    val id: Int,
    val data: Map<String, Any>
) {
    // data takes no part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as PlacementMetadata
        if (networkName != other.networkName) return false
        if (instanceId != other.instanceId) return false
        if (type != other.type) return false
        if (placement != other.placement) return false
        if (adUnit != other.adUnit) return false
        return id == other.id
    }

    override fun hashCode(): Int {
        // Hash covers the same fields as equals and never data, keeping equal objects at equal
        // hashes; instanceId is mixed in twice, which only changes the value.
        var result = instanceId.hashCode() * 31
        result = HashCodes.combine(networkName, result, 31)
        result = HashCodes.combine(instanceId, result, 31)
        result = (type.hashCode() + result) * 31
        result = (placement.hashCode() + result) * 31
        result = (adUnit.hashCode() + result) * 31
        return id + result
    }

    override fun toString(): String {
        // The "TPN" prefix in the output differs from the class name; data is printed even though
        // it is left out of equality.
        return "TPNPlacementMetadata{" +
                "networkName=" + this.networkName +
                ", instanceId='" + this.instanceId + '\'' +
                ", type=" + this.type +
                ", placement=" + this.placement +
                ", adUnit=" + this.adUnit +
                ", id=" + this.id +
                ", data=" + this.data +
                '}'
    }
}
