/*
 * Turns one network adapter's state into a JSON object for the mediation start event. The base
 * class writes each constructor value under a fixed snake_case key. AdapterStartedReport builds on
 * the base object and adds only the adapter_started key, so the two outputs differ in that one
 * key.
 */
package mediation

import org.json.JSONArray
import org.json.JSONObject

/** What the mediation start event tells of one network's adapter. */
open class AdapterReport(
    val adapterAdTypes: List<String>,
    val pmnAdTypes: List<String>?,
    val adapterHasPlacements: Boolean,
    val adapterIsActive: Boolean,
    val adapterIsPresent: Boolean,
    val adapterIsTest: Boolean,
    val adapterPackageName: String,
    val adapterNotSupported: Boolean,
    val cleartextPermitted: Boolean,
    val adapterVersion: String,
    val metadata: List<String>,
    val screenshotCodes: List<String>,
    val version: String?,
    val hasConsent: Boolean?,
) {
    /**
     * Lists are wrapped in JSONArray and plain values go through put. The three nullable values
     * (pmnAdTypes, version, hasConsent) go through putOpt, which in org.json leaves the key out
     * when the value is null. So a report whose version is null has no version key at all, not a
     * JSON null. Each put returns the same object, which is what lets the calls chain.
     */
    open fun toJson(): JSONObject = JSONObject()
        .put("adapter_ad_types", JSONArray(adapterAdTypes)).putOpt("pmn_ad_types", pmnAdTypes?.let { JSONArray(it) })
        .put("adapter_has_placements", adapterHasPlacements).put("adapter_is_active", adapterIsActive)
        .put("adapter_is_present", adapterIsPresent).put("adapter_is_test", adapterIsTest)
        .put("adapter_package_name", adapterPackageName).put("adapter_not_supported", adapterNotSupported)
        .put("cleartext_permitted", cleartextPermitted).put("adapter_version", adapterVersion)
        .put("metadata", JSONArray(metadata)).put("screenshot_codes", JSONArray(screenshotCodes))
        .putOpt("version", version).putOpt("has_consent", hasConsent)
}

/** The report of an adapter once the SDK has started: whether the adapter started too. */
class AdapterStartedReport(
    adapterAdTypes: List<String>,
    pmnAdTypes: List<String>?,
    adapterHasPlacements: Boolean,
    adapterIsActive: Boolean,
    adapterIsPresent: Boolean,
    adapterIsTest: Boolean,
    adapterPackageName: String,
    adapterNotSupported: Boolean,
    cleartextPermitted: Boolean,
    adapterVersion: String,
    val adapterStarted: Boolean,
    metadata: List<String>,
    screenshotCodes: List<String>,
    version: String?,
    hasConsent: Boolean?,
) : AdapterReport(
    adapterAdTypes, pmnAdTypes, adapterHasPlacements, adapterIsActive, adapterIsPresent, adapterIsTest, adapterPackageName,
    adapterNotSupported, cleartextPermitted, adapterVersion, metadata, screenshotCodes, version, hasConsent,
) {
    /**
     * Builds on super.toJson() so that every shared key is kept. A further override should also
     * start from super to keep them.
     */
    override fun toJson(): JSONObject = super.toJson().put("adapter_started", adapterStarted)
}
