/*
 * Holds the values reported for one ad impression and exposes them through ImpressionData, with
 * the currency fixed to USD. The companion's create builds it from a NetworkResult. Price accuracy
 * comes from the payout and the instance type, the rendering SDK name and version from the network
 * adapter, the country from the application context, and the depth from the current user session's
 * impression count for the ad type. When the result has no network adapter, create returns a
 * FallbackImpressionData instead. toString lists every field plus jsonString.
 */
package ad.mediation

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.ImpressionData.PriceAccuracy
import com.fyber.fairbid.ads.PlacementType
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.Locale

class ImpressionDataInternal(
    override val netPayout: Double,
    override val priceAccuracy: PriceAccuracy,
    override val demandSource: String,
    override val renderingSdk: String,
    override val renderingSdkVersion: String,
    override val networkInstanceId: String?,
    override val placementType: PlacementType,
    override val countryCode: String?,
    override val impressionId: String,
    override val advertiserDomain: String?,
    override val creativeId: String?,
    override val campaignId: String?,
    override val impressionDepth: Int,
    override val variantId: String
) : ImpressionData {

    /**
     * A three letter code defining the valuation currency
     */
    override val currency: String
        get() = "USD"

    /**
     * String fields are quoted but numbers and enums are not, so a null string field prints as
     * 'null' inside quotes.
     */
    override fun toString(): String {
        return "ImpressionDataInternal{" +
                "netPayout=" + netPayout +
                ", currency='" + currency + '\'' +
                ", priceAccuracy=" + priceAccuracy +
                ", demandSource='" + demandSource + '\'' +
                ", renderingSdk='" + renderingSdk + '\'' +
                ", renderingSdkVersion='" + renderingSdkVersion + '\'' +
                ", networkInstanceId='" + networkInstanceId + '\'' +
                ", placementType=" + placementType +
                ", countryCode='" + countryCode + '\'' +
                ", impressionId='" + impressionId + '\'' +
                ", advertiserDomain='" + advertiserDomain + '\'' +
                ", creativeId='" + creativeId + '\'' +
                ", campaignId='" + campaignId + '\'' +
                ", impressionDepth=" + impressionDepth +
                ", variantId='" + variantId + '\'' +
                ", jsonString='" + jsonString + '\'' +
                '}'
    }

    companion object {
        @JvmStatic
        fun create(
            networkResult: NetworkResult,
            netPayout: Double,
            userSessionTracker: UserSessionTracker
        ): ImpressionData {
            val networkModel = networkResult.networkModel
            // A zero payout wins over the instance type. For example, payout 0.0 with instanceType
            // 1 gives UNDISCLOSED, payout 0.5 with instanceType 1 gives PREDICTED, and payout 0.5
            // with any other type gives PROGRAMMATIC.
            val accuracy =
                if (netPayout == 0.0) PriceAccuracy.UNDISCLOSED
                else if (networkModel.instanceType == 1) PriceAccuracy.PREDICTED
                else PriceAccuracy.PROGRAMMATIC

            val adType = networkModel.adType
            // Without an adapter there is no marketing name or version, so create returns early
            // with the placement type and the fixed values 0, null and "0".
            val adapter = networkResult.networkAdapter
                ?: run {
                    Logger.warn("ImpressionDataInternal - the network result is incorrect: it's missing network adapter. Falling back to ImpressionDataUnavailable…")
                    return FallbackImpressionData(adType.placementType, 0, null, "0")
                }

            val demandSource = networkResult.demandSource
            val renderingSdk = adapter.marketingName
            val renderingSdkVersion = adapter.marketingVersion
            // Only the first two instance types expose their instance id
            val networkInstanceId =
                when (networkModel.instanceType) {
                    0, 1 -> networkModel.instanceId
                    else -> null
                }

            val placementType = networkModel.adType.placementType
            // The country code is null when there is no application context or the ISO code is
            // null or empty. Otherwise it is upper-cased with Locale.ROOT, so the result doesn't
            // depend on the device locale; for example, "de" becomes "DE".
            val countryCode = ServiceLocator.contextReference.applicationContext?.let {
                Utils.getCountryIso(it)
            }.takeIf {
                it?.isNotEmpty() == true
            }?.uppercase(Locale.ROOT)

            val impressionId = networkResult.impressionId
            val advertiserDomain = networkResult.advertiserDomain
            val creativeId = networkResult.creativeId
            val campaignId = networkResult.campaignId
            val impressionDepth = userSessionTracker.currentSession.impressionsFor(networkModel.adType)
            val variantId: String = networkModel.variantId.toString()
            return ImpressionDataInternal(
                netPayout,
                accuracy,
                demandSource,
                renderingSdk,
                renderingSdkVersion,
                networkInstanceId,
                placementType,
                countryCode,
                impressionId,
                advertiserDomain,
                creativeId,
                campaignId,
                impressionDepth,
                variantId
            )
        }
    }
}
