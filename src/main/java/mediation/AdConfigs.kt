package mediation

import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.Network
import java.util.concurrent.ConcurrentHashMap

/**
 * The networks and formats whose shown ads get their metadata read and screenshots taken; none
 * unless the config turns them on.
 */
object AdConfigs {
    val configs = Configs()

    class Configs {
        val metadata = FormatSwitches()
        val screenshots = FormatSwitches()
    }

    class FormatSwitches {
        /**
         * Concurrent key set, so reads and writes from several threads need no lock. A pair that
         * is absent means off.
         */
        private val enabled = ConcurrentHashMap.newKeySet<Pair<Network, Constants.AdType>>()

        fun forNetworkAndFormat(network: Network, adType: Constants.AdType) = (network to adType) in enabled

        /**
         * Each call builds a new Settings from the set as it is at that moment. Later changes do
         * not reach it.
         */
        fun settingsFor(network: Network, adType: Constants.AdType) = Settings(forNetworkAndFormat(network, adType))
    }

    class Settings(val enabled: Boolean)
}
