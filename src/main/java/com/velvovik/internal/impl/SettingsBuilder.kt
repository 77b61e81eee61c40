/*
 * Collects ad manager settings through chained calls, then createManager decides which manager to
 * return. A secondary process gets a StubMediationManager after an optional adapter hook. An empty
 * CAS ID outside demo mode gets an invalid stub or an exception, and an ID already registered in
 * CoreServices gets the existing manager. Otherwise a new AdsManagerImpl is built from this
 * builder. Every field has a private setter, so only the builder methods change it.
 */
package com.velvovik.internal.impl

import android.app.Activity
import android.util.Log
import ads.core.AdConfigurator
import ads.core.AdManager
import ads.core.AdType
import ads.core.InitListener
import ads.core.ConsentFlow
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.services.ActivityContextService
import com.velvovik.internal.services.AdapterLoader
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.ContextService
import com.velvovik.sdk.ProcessUtils
import com.velvovik.sdk.base.AdEventHub
import mediation.AdManagerBuilder

class SettingsBuilder : AdManagerBuilder.Builder {

    var contextService: ContextService? = null
        private set
    var listener: InitListener? = null
        private set
    var demoMode = false
        private set
    var casId = ""
        private set
    // Bit flags of the enabled ad types
    var adTypes = 7
        private set
    var adUnitId = ""
        private set
    var extras: HashMap<String, String> = HashMap()
        private set
    var userId: String? = null
        private set
    var appVersion: String? = null
        private set
    var consent: ConsentFlow? = null
        private set

    override fun withListener(listener: InitListener): AdManagerBuilder.Builder {
        this.listener = listener
        return this
    }

    override fun withDemoMode(demoMode: Boolean): AdManagerBuilder.Builder {
        this.demoMode = demoMode
        return this
    }

    /**
     * The mask is rebuilt from scratch, so calling this with no types leaves 0 rather than the
     * default 7.
     */
    override fun withAdTypes(vararg adType: AdType): AdManagerBuilder.Builder {
        adTypes = 0;
        for (item in adType) {
            adTypes = adTypes or item.toBitFlag()
        }
        return this
    }

    override fun create(activity: Activity): AdManager {
        return createManager(ActivityContextService(activity.application, activity))
    }

    override fun withConfigurator(configurator: AdManagerBuilder.Configurator): AdManagerBuilder.Builder {
        configurator.configure(object : AdManagerBuilder.Setup {
            // Consent is set only when the configurator calls this; otherwise it stays null.
            override fun configureConsent() {
                consent = ConsentFlow()
            }

            // Every request reads AdManagerBuilder.targetingOptions.
            override fun configureTargeting() {}
        })
        return this
    }

    override fun withCasId(casId: String): AdManagerBuilder.Builder {
        this.casId = casId
        return this
    }

    fun createManager(contextService: ContextService): AdManager {
        val application = contextService.getApplication()
        if (!ProcessUtils.isMainProcess(application)) { // Second Process?
            val message = "Second process initialized!\n" +
                    "The second process could be created by services such as Yandex App Metric.\n" +
                    "The code in the Application.onCreate() method runs for each processes.\n" +
                    "Make sure the third party libraries is initialized in the main process only."
            Log.d("CAS.AI", message)
            CoreServices.onSecondProcess()
            // A missing adapter class is ignored silently; any other failure is logged, and the
            // stub is still returned.
            try {
                val adapter = AdapterLoader.loadAdapter("Yandex")
                if (adapter != null) {
                    adapter.initMainFromSecondProcess(application)
                }
            } catch (e: NoClassDefFoundError) {
                // Not installed mediation adapter.
            } catch (e: ClassNotFoundException) {
                // Not installed mediation adapter.
            } catch (e: Throwable) {
                ErrorLogger.logError(e, "Init second process: ", "CAS.AI", e)
            }
            // On this path the context service is neither stored nor registered, and AdEventHub is
            // not started.
            return StubMediationManager(casId)
        }

        this.contextService = contextService
        CoreServices.setContextService(contextService)
        AdEventHub.start(application)

        // Demo mode replaces an empty ID with "demo". Otherwise a listener receives a failed init
        // result holding a stub, and without a listener the call throws.
        if (casId.isEmpty()) {
            if (demoMode) {
                casId = "demo"
            } else {
                var message = "The CAS ID cannot be empty."
                message += " You can use .withCasId(BuildConfig.APPLICATION_ID)"
                message += " to set CAS ID for your application."
                Log.e("CAS.AI", message)
                if (listener == null) {
                    throw RuntimeException(message)
                }
                val invalidManager = StubMediationManager("Invalid")
                listener?.onInitialized(AdConfigurator("Not registered ID", invalidManager, null, false))
                return invalidManager
            }
        }

        // Managers are shared per CAS ID. If the existing manager has finished initializing, the
        // listener is called at once; if not, it is queued on that manager.
        val existingManager = CoreServices.findManager(casId)
        if (null != existingManager) {
            if (CoreServices.isDebugMode()) {
                Log.d("CAS.AI", "MediationManager with ID $casId already initialized")
            }
            listener?.let {
                if (existingManager.isInitialized()) {
                    it.onInitialized(existingManager.createInitResult())
                } else {
                    existingManager.getInitListeners().add(it)
                }
            }
            return existingManager
        }
        // The new manager is given this builder itself, including a CAS ID that may have been
        // replaced by "demo" above.
        return AdsManagerImpl(this)
    }
}
