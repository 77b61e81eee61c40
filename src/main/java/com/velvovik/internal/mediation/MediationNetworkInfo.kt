/*
 * Describes one mediation network entry read by Gson from the keys net, label, settings and lvl.
 * It builds ad unit names from a type flag and a size, and parses its settings string lazily.
 * Network plus label form its identity.
 */
package com.velvovik.internal.mediation

import com.velvovik.mediation.MediationSettings
import com.velvovik.mediation.NetworkInfo
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import ads.core.AdSize2

class MediationNetworkInfo(
    @SerializedName("net")
    override val network: String = "",
    @SerializedName("label")
    override val label: String = "",
    @SerializedName("settings")
    private val settings: String = "",
    @SerializedName("lvl")
    override val level: Int = 0
) : NetworkInfo {

    /**
     * The type is a bit flag: 8 is native, 1 banner, 2 interstitial, 4 rewarded and 64 open-app.
     * Banner names depend on the size. For example, a 320x50 size with MREC and adaptive off gives
     * "banner_" + name, and a height of 49 or less gives null.
     */
    override fun buildUnitName(
        name: String,
        type: Int,
        adSize: AdSize2?,
        isMREC: Boolean,
        enableAdaptive: Boolean
    ): String? {
        return when (type) {
            8 -> "native_" + name
            1 -> if (adSize == null) {
                null
            } else if (isMREC && adSize.height > 249) {
                "banner_" + name + "MREC"
            } else if (enableAdaptive && adSize.height > 89
                && adSize.width >= AdSize2.leaderboard.width
            ) {
                "banner_" + name + "LEAD"
            } else if (adSize.height > 49) {
                "banner_" + name
            } else {
                null
            }
            2 -> "inter_" + name
            4 -> "reward_" + name
            64 -> "openapp_" + name
            // Combined banner and native flags
            else -> if ((type and 8) == 8 && (type and 8.inv()) == 1) {
                "banner_native_" + name
            } else {
                null
            }
        }
    }

    /**
     * The settings are parsed on the first read and kept until resetSettingsCache clears them. If
     * parsing throws JSONException, nothing is stored, so the next read tries again.
     */
    override var settingsCache: MediationSettings? = null
        @Throws(JSONException::class)
        get() = field ?: MediationSettings(settings).also { field = it }
        private set

    override fun resetSettingsCache() {
        settingsCache = null
    }

    /**
     * Equality uses network and label only, which matches hashCode and identifier. Settings and
     * level are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return other is MediationNetworkInfo
                && network == other.network
                && label == other.label
    }

    /**
     * For example, network "x" with label "a" gives "x_a".
     */
    override val identifier: String
        get() = if (label.isEmpty()) network else "${network}_$label"

    override fun hashCode(): Int {
        return 31 * network.hashCode() + label.hashCode()
    }

    override fun toString(): String {
        return identifier
    }
}
