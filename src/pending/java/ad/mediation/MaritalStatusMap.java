/*
 * Five fixed pairs translate internal marital status values into the public MaritalStatus enum.
 * The map is built once at class load.
 */
package ad.mediation;

import com.fyber.fairbid.ads.offerwall.user.MaritalStatus;

import java.util.Map;

import maps.ExtraParamsProvider;
import pairs.PairFactory;
import userdata.MaritalStatusValue;

public final class MaritalStatusMap {
    public static final Map<MaritalStatusValue, MaritalStatus> MARITAL_STATUS_MAP = ExtraParamsProvider.mapOf(
            PairFactory.pairOf(MaritalStatusValue.single, MaritalStatus.SINGLE),
            PairFactory.pairOf(MaritalStatusValue.married, MaritalStatus.MARRIED),
            PairFactory.pairOf(MaritalStatusValue.divorced, MaritalStatus.DIVORCED),
            PairFactory.pairOf(MaritalStatusValue.engaged, MaritalStatus.ENGAGED),
            PairFactory.pairOf(MaritalStatusValue.relationship, MaritalStatus.RELATIONSHIP)
    );
}
