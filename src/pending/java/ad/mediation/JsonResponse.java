/*
 * Response type that wraps a JSON object and passes it straight to its base class.
 */
package ad.mediation;

import org.json.JSONObject;

public final class JsonResponse extends AbstractResponse {

    public static final int defaultType = 0;

    public JsonResponse(final JSONObject response) {
        super(response);
    }
}
