package com.velvovik.internal

import ads.core.AdSize2
import ads.core.AdType
import com.velvovik.internal.impl.AdsManagerImpl

/**
 * Example: manager id abc caches its configuration in cas_settings_abc.json.
 */
object PlacementUtils {

    /**
     * Banner placements of every size share the banner flag.
     */
    @JvmStatic
    fun getPlacementFlag(size: AdSize2): Int = AdType.Banner.toBitFlag()

    /**
     * Name of the file that caches a manager's configuration.
     */
    @JvmStatic
    fun getSettingsKey(manager: AdsManagerImpl): String = "cas_settings_${manager.managerId}.json"
}
