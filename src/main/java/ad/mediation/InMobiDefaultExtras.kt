package ad.mediation

/**
 * The extras every InMobi request carries before the instance's own; the code names none.
 */
object InMobiDefaultExtras {
    /**
     * Empty, so a request carries only the instance's own extras.
     */
    val extras: Map<String, String> = emptyMap()
}
