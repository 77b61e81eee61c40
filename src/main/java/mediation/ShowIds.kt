package mediation

import org.json.JSONObject

/** What an offer wall show event is about: the show's request id (none yet at show time) and its scope. */
class ShowIds(val requestId: String?, val scope: String?) {
    /**
     * Null fields leave their keys out, so the JSON may contain neither key.
     */
    fun toJson(): JSONObject = JSONObject().putOpt("request_id", requestId).putOpt("scope", scope)
}
