/*
 * A Long property delegate that allows a single change: from -1 to a value above
 * placementShow.timeout.
 */
package ad.mediation

import com.fyber.offerwall.PlacementShow
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ValueThresholdProperty(value: Long, private val placementShow: PlacementShow) :
    ObservableProperty<Long>(value) {

    /**
     * With timeout 500 and value -1, assigning 300 is vetoed and 800 is kept. Every later
     * assignment then fails, because oldValue is no longer -1.
     */
    override fun beforeChange(property: KProperty<*>, oldValue: Long, newValue: Long): Boolean {
        val startTime = placementShow.timeout
        return newValue > startTime && oldValue == -1L
    }
}
