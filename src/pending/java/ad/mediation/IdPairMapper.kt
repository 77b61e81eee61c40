/*
 * Turns an IdRecord into a two-element list, primaryId first; null ids are kept in the list.
 */
package ad.mediation

object IdPairMapper : Function1<IdRecord, List<String?>> {
    override fun invoke(data: IdRecord): List<String?> =
        listOf(data.primaryId, data.secondaryId)
}
