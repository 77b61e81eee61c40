/*
 * Routes info, warning and debug messages to app.log.Log under the fixed tag "OfferWall SDK".
 */
package ad.mediation

object OfferWallLogger : LogSink {
    override fun logInfo(message: String) {
        app.log.Log.info("OfferWall SDK", message)
    }

    override fun logWarning(message: String) {
        app.log.Log.warning("OfferWall SDK", message)
    }

    override fun logDebug(message: String) {
        app.log.Log.debug("OfferWall SDK", message)
    }
}
