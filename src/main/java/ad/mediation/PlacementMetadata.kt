/*
 * Holds the identifying details of a mediated placement instance, with value equality over every
 * field except data, so instances can serve as map keys or set members. toString prints every
 * field, data included.
 */
package ad.mediation

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.placements.Placement

class PlacementMetadata(
    val networkName: String,
    val instanceId: String,
    val adType: Constants.AdType,
    val placement: Placement,
    val adUnit: AdUnit,
    val placementId: Int,
    val data: Map<String, Any>
) {
    // data takes no part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as PlacementMetadata
        if (networkName != other.networkName) return false
        if (instanceId != other.instanceId) return false
        if (adType != other.adType) return false
        if (placement != other.placement) return false
        if (adUnit != other.adUnit) return false
        return placementId == other.placementId
    }

    override fun hashCode(): Int {
        // Mixes the same six fields that equals compares, so equal objects get equal hashes.
        // instanceId enters twice, once as the seed and once through combine.
        var result = instanceId.hashCode() * 31
        result = HashCodes.combine(networkName, result, 31)
        result = HashCodes.combine(instanceId, result, 31)
        result = (adType.hashCode() + result) * 31
        result = (placement.hashCode() + result) * 31
        result = (adUnit.hashCode() + result) * 31
        return placementId + result
    }

    override fun toString(): String {
        // The output is labeled TPNPlacementMetadata, and only instanceId is wrapped in quotes.
        return "TPNPlacementMetadata{" +
                "networkName=" + this.networkName +
                ", instanceId='" + this.instanceId + '\'' +
                ", adType=" + this.adType +
                ", placement=" + this.placement +
                ", adUnit=" + this.adUnit +
                ", placementId=" + this.placementId +
                ", data=" + this.data +
                '}'
    }
}
