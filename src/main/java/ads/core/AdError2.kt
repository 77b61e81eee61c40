package ads.core

/**
 * A load or show error of an ad, by code (messages in AdErrors.getMessage).
 */
data class AdError2(val code: Int)
