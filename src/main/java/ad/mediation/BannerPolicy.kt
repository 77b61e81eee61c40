package ad.mediation

/**
 * The banner policy a cached banner holds; it sets no rule of its own.
 */
internal object BannerPolicy
