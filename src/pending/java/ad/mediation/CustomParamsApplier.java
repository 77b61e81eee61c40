/*
 * Copies the placement, request id and custom parameters from the request options into the
 * builder's request data. When no request id is given, it generates a random UUID.
 */
package ad.mediation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import util.StringUtils;

public final class CustomParamsApplier implements RequestParamsProcessor {
    @Override
    public final void applyRequestParams(RequestOptions request, RequestBuilder builder) {
        String leadId = request.requestId;

        if (StringUtils.isNullOrEmpty(leadId)) {
            leadId = UUID.randomUUID().toString();
            // The generated id is written back to the request, so the request and the request data
            // share it.
            request.requestId = leadId;
        }

        RequestData cacheData = builder.requestData;
        cacheData.placementId = request.placementId;
        cacheData.configured = true;
        cacheData.requestId = leadId;

        HashMap<String, Object> extra = request.extras;
        // Custom parameters come from extras under CUSTOM_PARAMS_KEY, and the unchecked cast
        // assumes string keys and values.
        Map<String, String> customParams = extra != null ? (Map<String, String>) extra.get("CUSTOM_PARAMS_KEY") : null;

        if (MapUtils.isNotEmpty(customParams)) {
            if (cacheData.customParams == null) {
                cacheData.customParams = new HashMap<>();
            }
            // Merges rather than replaces, so existing entries survive unless a matching key
            // overwrites them.
            cacheData.customParams.putAll(customParams);
        }
    }
}
