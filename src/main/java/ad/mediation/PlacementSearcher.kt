/*
 * Filters test-suite placements by a text query. A FilterTask carries its own source list, query,
 * callback and handler; when run, it computes the matches and posts them to the callback through
 * that handler. PlacementSearcher holds two handlers, a source list, and the current filter, which
 * starts as EMPTY.
 */
package ad.mediation

import android.os.Handler

class PlacementSearcher(
    val backgroundHandler: Handler,
    val mainThreadHandler: Handler,
    val sourceList: List<TestSuitePlacement>
) {

    var currentFilter: FilterTask = FilterTask.Companion.EMPTY

    class FilterTask(
        val sourceList: List<TestSuitePlacement>,
        val query: String,
        val callback: ResultCallback?,
        val handler: Handler?
    ) : Runnable {

        companion object {
            /**
             * Has neither callback nor handler, so running it posts nothing.
             */
            val EMPTY = FilterTask(
                emptyList(),
                "",
                null,
                null
            )
        }

        override fun run() {
            // Every space-separated word of the query has to appear in one of the placement's fields
            val matches: List<TestSuitePlacement> =
                if (query.isEmpty()) sourceList
                else sourceList.filter { item ->
                    val queryParts =
                        query.split(' ')
                    // Matching ignores case. Query "banner 12" matches a placement whose adType
                    // text contains "banner" and whose id is 123. Consecutive spaces produce empty
                    // parts, which match any field.
                    queryParts.all {
                        val fields = sequenceOf(
                            item.name,
                            item.id.toString(),
                            item.adType.toString()
                        ) + item.adUnits.asSequence().map { adUnit -> adUnit.name }.filterNotNull()
                        fields.any { field -> field.contains(it, true) }
                    }
                }
            // The callback runs on the handler's thread, not on the thread that ran the filter.
            handler?.post { callback?.onListFiltered(matches) }
        }
    }
}
