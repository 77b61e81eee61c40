/*
 * Feeds a list view with a placement's line items. update swaps in a new list and tells the view
 * to redraw. Each row is inflated from a two-line layout and filled with the item's logo, its
 * network and instance, its status text with price, and a status icon. No row can be selected.
 */
package mediation

import ad.mediation.BaseRowAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fyber.fairbid.sdk.R
import com.fyber.offerwall.LineItemStatus

/** A placement's line items: network and instance, price, and the live request status of each. */
class InstancesListAdapter(inflater: LayoutInflater) : BaseRowAdapter<LineItemState>(inflater) {
    var lineItems: List<LineItemState> = emptyList()
        private set

    fun update(items: List<LineItemState>) {
        lineItems = items
        // Replacing lineItems alone does not redraw the list; this call is what makes the view
        // pick up the new items.
        notifyDataSetChanged()
    }

    override fun getCount(): Int = lineItems.size

    override fun itemAt(position: Int): LineItemState = lineItems[position]

    /**
     * The id is just the row position, so an id names a different item after update changes the
     * list.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun isEnabled(position: Int): Boolean = false

    override fun createView(inflater: LayoutInflater, viewType: Int, parent: ViewGroup?): View =
        inflater.inflate(R.layout.fb_row_info_two_lines, parent, false)

    override fun bindView(view: View, item: LineItemState) {
        view.findViewById<ImageView>(R.id.primary_icon).setImageResource(item.logo)
        view.findViewById<TextView>(R.id.text_first_line).text = "${item.networkName} - ${item.instanceId}"
        view.findViewById<TextView>(R.id.text_second_line).text =
            view.resources.getString(R.string.fb_ts_line_item_status, item.status.name.replace('_', ' ').lowercase(), item.price)
        // Here 0 means "no icon": IDLE and NOT_REQUESTED show none. Any status not listed falls
        // through to the failure icon.
        val statusIcon = when (item.status) {
            LineItemStatus.IDLE, LineItemStatus.NOT_REQUESTED -> 0
            LineItemStatus.REQUESTING, LineItemStatus.LOADING -> R.drawable.fb_instance_requesting
            LineItemStatus.FILL, LineItemStatus.LOAD_SUCCESS -> R.drawable.fb_instance_fill
            LineItemStatus.NO_FILL, LineItemStatus.SKIPPED, LineItemStatus.CAPPED -> R.drawable.fb_instance_no_fill
            LineItemStatus.TIMEOUT, LineItemStatus.LOAD_TIMEOUT -> R.drawable.fb_instance_timeout
            else -> R.drawable.fb_instance_failure
        }
        view.findViewById<ImageView>(R.id.secondary_icon).apply {
            // Visibility is set on every bind. A view hidden for an earlier item shows again, and
            // a view that had an icon hides it when the new status maps to 0.
            visibility = if (statusIcon == 0) View.GONE else View.VISIBLE
            if (statusIcon != 0) setImageResource(statusIcon)
        }
    }
}
