/*
 * Feeds the test mode rows of a network's screen list. Row labels come from the rows function each
 * time they are read, and each row's second line shows ON or OFF according to testModeState. When
 * ready is false the section reports zero rows, so no row is ever bound.
 */
package ad.mediation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fyber.fairbid.sdk.R

/** The test mode section of a network's screen: its rows and whether test mode is on. */
class TestModeAdapter(inflater: LayoutInflater, private val rows: () -> List<String>, private val ready: Boolean) :
    BaseRowAdapter<String>(inflater) {
    var testModeState: Pair<String?, Boolean> = Pair(null, false)

    /**
     * getCount and itemAt each call rows() separately, so the list must not change between those
     * two calls.
     */
    override fun getCount(): Int = if (ready) rows().size else 0

    override fun itemAt(position: Int): String = rows()[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun createView(inflater: LayoutInflater, viewType: Int, parent: ViewGroup?): View =
        inflater.inflate(R.layout.fb_row_info_two_lines, parent, false)

    override fun bindView(view: View, item: String) {
        view.findViewById<TextView>(R.id.text_first_line).text = item
        view.findViewById<TextView>(R.id.text_second_line).text = if (testModeState.second) "ON" else "OFF"
        view.findViewById<View>(R.id.secondary_icon).visibility = View.GONE
    }
}
