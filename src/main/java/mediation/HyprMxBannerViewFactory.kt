package mediation

/** Given to HyprMX's cached banners, which build their banner views themselves. */
object HyprMxBannerViewFactory
