package mediation

/** The start choices the start event reports. */
class StartOptions(val isAdvertisingIdDisabled: Boolean)
