package ad.mediation

/** Receives the placements a search left. */
fun interface ResultCallback {
    /**
     * Only the placements still matching, and the list is empty when none match.
     */
    fun onListFiltered(result: List<TestSuitePlacement>)
}
