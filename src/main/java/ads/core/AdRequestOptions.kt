package ads.core

/**
 * Options a manager is configured with; the stub manager takes none.
 */
class AdRequestOptions
