package ad.mediation

import android.widget.HeaderViewListAdapter
import android.widget.ListAdapter
import android.widget.ListView
import java.util.ArrayList

/** A list section: its header (and footer) rows around its adapter's rows (none when it has no adapter). */
class SectionAdapter(
    headers: ArrayList<ListView.FixedViewInfo>,
    footers: ArrayList<ListView.FixedViewInfo>,
    adapter: ListAdapter?
) : HeaderViewListAdapter(headers, footers, adapter) {
    /**
     * No footer rows: an empty footer list is passed.
     */
    constructor(headers: ArrayList<ListView.FixedViewInfo>, adapter: ListAdapter?) : this(headers, ArrayList(), adapter)
}
