package mediation

import ads.core.AdManager
import ads.core.AdSettings
import ads.core.AdType
import ads.core.InitListener
import ads.core.TargetingInfo
import android.app.Activity
import com.velvovik.internal.impl.AdsSettings
import com.velvovik.internal.impl.SettingsBuilder
import com.velvovik.internal.services.CoreServices

/**
 * Entry point of the mediation SDK: builds a manager per id and holds the shared settings.
 */
object AdManagerBuilder {

    /**
     * Builder of a manager; SettingsBuilder is the one implementation.
     */
    interface Builder {
        /**
         * Each with- call returns the builder so the calls chain. create ends the chain.
         */
        fun withCasId(casId: String): Builder
        fun withAdTypes(vararg adType: AdType): Builder
        fun withDemoMode(demoMode: Boolean): Builder
        fun withListener(listener: InitListener): Builder
        fun withConfigurator(configurator: Configurator): Builder
        fun create(activity: Activity): AdManager
    }

    /**
     * Configures a manager while it is built.
     */
    fun interface Configurator {
        fun configure(setup: Setup)
    }

    interface Setup {
        /** The consent flow is presented when the manager's config allows it. */
        fun configureConsent()

        /** Requests carry the shared targeting options. */
        fun configureTargeting()
    }

    /**
     * A single settings object, shared by every manager this object builds.
     */
    @JvmField
    val settings: AdSettings = AdsSettings()

    /**
     * Java sees this as a mutable static field. Assigning replaces the whole object rather than
     * changing the old one.
     */
    @JvmField
    var targetingOptions = TargetingInfo()

    /**
     * The last manager built.
     */
    @JvmStatic
    val manager: AdManager?
        get() = CoreServices.activeManager

    /**
     * Each call makes a new SettingsBuilder.
     */
    @JvmStatic
    fun newBuilder(): Builder = SettingsBuilder()

    @JvmStatic
    fun getVersion(): String = "3.3.2"

    /**
     * Read from the shared settings on each call, so it gives their current test device ids.
     */
    @JvmStatic
    fun testDeviceIds(): Set<String> = settings.testDeviceIds
}
