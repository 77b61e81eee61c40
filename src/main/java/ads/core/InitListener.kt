package ads.core

/**
 * Told once a manager has its configuration (or failed to get it).
 */
fun interface InitListener {
    /**
     * Called on success and failure alike, with the configurator either way.
     */
    fun onInitialized(result: AdConfigurator)
}
