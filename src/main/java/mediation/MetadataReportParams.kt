package mediation

import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import org.json.JSONObject

/** An ad's metadata as an event carries it; metadata that is not a JSON object throws JSONException. */
class MetadataReportParams(report: MetadataReport) {
    /**
     * A null creative id leaves the creative_id key out instead of writing null.
     */
    val json: JSONObject = JSONObject(report.metadata).putOpt("creative_id", report.creativeId)
}
