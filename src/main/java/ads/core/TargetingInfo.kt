package ads.core

import android.location.Location

class TargetingInfo(
    /**
     * User age, 0 by default.
     */
    val age: Int = 0,

    /**
     * User gender, 0 by default.
     */
    val gender: Int = 0,

    /**
     * User location, null by default.
     */
    val location: Location? = null
) {

    /**
     * Declared empty; it still lets extensions be defined on TargetingInfo.Companion.
     */
    companion object
}
