package ad.mediation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fyber.fairbid.sdk.R

/**
 * One row of a network's integration status: what it is about (id), its title and icon, its state
 * (1 fine, 2 a warning, 3 trouble) and details, as text or as a string resource.
 */
class StatusItem(
    val id: Int,
    val title: Int,
    val icon: Int,
    val state: Int,
    val hasDetails: Boolean = false,
    val details: String? = null,
    val detailsRes: Int = 0
) {
    /** Trouble with the configuration, told by a string resource. */
    constructor(title: Int, icon: Int, detailsRes: Int) : this(3, title, icon, 3, true, null, detailsRes)
}

/** The status rows of a network's screen. */
class StatusItemAdapter(inflater: LayoutInflater, var items: ArrayList<StatusItem>) : BaseRowAdapter<StatusItem>(inflater) {
    override fun getCount(): Int = items.size

    override fun itemAt(position: Int): StatusItem = items[position]

    /**
     * The position serves as the id, so ids change when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Status rows are for reading only and cannot be selected.
     */
    override fun isEnabled(position: Int): Boolean = false

    override fun createView(inflater: LayoutInflater, viewType: Int, parent: ViewGroup?): View =
        inflater.inflate(R.layout.fb_row_info_two_lines, parent, false)

    override fun bindView(view: View, item: StatusItem) {
        view.findViewById<ImageView>(R.id.primary_icon).setImageResource(item.icon)
        view.findViewById<TextView>(R.id.text_first_line).setText(item.title)
        view.findViewById<ImageView>(R.id.secondary_icon).apply {
            setImageResource(R.drawable.fb_ic_warning)
            // Only state 3 shows the warning icon. State 2 warns by text style alone.
            visibility = if (item.state == 3) View.VISIBLE else View.GONE
        }
        view.findViewById<TextView>(R.id.text_second_line).apply {
            visibility = if (item.hasDetails) View.VISIBLE else View.GONE
            // details wins over detailsRes. With neither (res 0) the text is empty, and the line
            // is hidden unless hasDetails is set.
            text = item.details ?: if (item.detailsRes != 0) context.getString(item.detailsRes) else ""
            setTextAppearance(
                when (item.state) {
                    // 3 gets the error style, 2 the warning style, and any other value (1
                    // included) the normal style.
                    3 -> R.style.FB_ListView_TextAppearance_Error
                    2 -> R.style.FB_ListView_TextAppearance_Warning
                    else -> R.style.FB_ListView_TextAppearance
                }
            )
        }
    }
}
