/*
 * Wraps an ad unit id and exposes it as a one-entry parameter map under the key ad_unit_id.
 */
package ad.mediation;

import java.util.Map;

import maps.ExtraParamsProvider;
import pairs.PairFactory;

public final class AdUnitParams implements ParamsSource {
    public final int adUnitId;

    public AdUnitParams(int adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public final Map<String, ?> toParams() {
        return ExtraParamsProvider.singleMapOf(PairFactory.pairOf("ad_unit_id", adUnitId));
    }
}
