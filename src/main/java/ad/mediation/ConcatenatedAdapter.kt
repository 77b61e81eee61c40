/*
 * Presents several adapters as one list: positions run through each adapter's rows in order, view
 * types are offset per adapter so they cannot clash, and each child's changes are relayed to this
 * adapter's own observers.
 */
package ad.mediation

import android.database.DataSetObserver
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.BaseAdapter
import android.widget.ListAdapter

/** One list made of several adapters' rows, one after another; it changes when one of them does. */
class ConcatenatedAdapter : BaseAdapter() {
    private var adapters: List<Adapter> = emptyList()
    private val observer = object : DataSetObserver() {
        override fun onChanged() = notifyDataSetChanged()
        override fun onInvalidated() = notifyDataSetInvalidated()
    }

    fun setAdapters(adapters: List<Adapter>) {
        // Unregisters from the old adapters first, so a replaced adapter no longer triggers
        // notifications here.
        this.adapters.forEach { it.unregisterDataSetObserver(observer) }
        this.adapters = ArrayList(adapters)
        this.adapters.forEach { it.registerDataSetObserver(observer) }
        notifyDataSetChanged()
    }

    /** The adapter holding the position, and the position within it. */
    private fun locate(position: Int): Pair<Adapter, Int> {
        var rest = position
        for (adapter in adapters) {
            // With counts 3 and 4, position 5 passes the first adapter (rest becomes 2) and lands
            // at row 2 of the second.
            if (rest < adapter.count) return adapter to rest
            rest -= adapter.count
        }
        throw IndexOutOfBoundsException("No row at $position")
    }

    override fun getCount(): Int = adapters.sumOf { it.count }

    override fun getItem(position: Int): Any? = locate(position).let { (adapter, at) -> adapter.getItem(at) }

    /**
     * IDs are plain positions, so a row's ID changes whenever rows are inserted before it.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = adapters.sumOf { it.viewTypeCount }.coerceAtLeast(1)

    override fun getItemViewType(position: Int): Int {
        val (adapter, at) = locate(position)
        val type = adapter.getItemViewType(at)
        if (type < 0) return type
        // Offsets the type by the type counts of the earlier adapters: with type counts 2 and 3,
        // the second adapter's type 1 becomes 3; negative types such as IGNORE_ITEM_VIEW_TYPE pass
        // through unchanged.
        return adapters.takeWhile { it !== adapter }.sumOf { it.viewTypeCount } + type
    }

    override fun isEnabled(position: Int): Boolean =
        locate(position).let { (adapter, at) -> (adapter as? ListAdapter)?.isEnabled(at) ?: true }

    override fun areAllItemsEnabled(): Boolean = false

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        locate(position).let { (adapter, at) -> adapter.getView(at, convertView, parent) }
}
