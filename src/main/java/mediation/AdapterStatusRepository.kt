/*
 * Keeps each network's state by name in a concurrent map: put stores a state and forName reads it
 * back. The class also holds a settable future, ready, which starts unset here.
 */
package mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import java.util.concurrent.ConcurrentHashMap

/**
 * Each network's status as the mediation start event reports it; ready once the statuses are known.
 */
class AdapterStatusRepository {
    val ready: SettableFuture<Boolean> = SettableFuture.create()
    private val states = ConcurrentHashMap<String, State>()

    /**
     * Returns null when no state was put for that name. A later put under the same name replaces
     * the earlier state.
     */
    fun forName(name: String): State? = states[name]

    fun put(name: String, state: State) {
        states[name] = state
    }

    class State(
        val placements: List<Int>,
        val enabled: Boolean,
        val hasSdk: Boolean,
        val isTest: Boolean,
        val isUsable: Boolean,
        val version: String?,
        private val hasConsent: Boolean?,
    ) {
        /**
         * The nullable consent flag is exposed only wrapped in a ConsentStatus.
         */
        fun statusProvider() = ConsentStatus(hasConsent)
    }

    class ConsentStatus(val hasConsent: Boolean?)
}
