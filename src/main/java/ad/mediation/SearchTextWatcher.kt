/*
 * Debounces search input. Each edit builds a FilterTask over the PlacementSearcher's source list,
 * carrying the current text, the callback and the main-thread handler, and the searcher's
 * background handler runs it after a delay.
 */
package ad.mediation

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class SearchTextWatcher(
        private val editText: EditText,
        private val filteringExecutor: PlacementSearcher,
        callback: ResultCallback
): TextWatcher {

    private val callback: ResultCallback = callback

    override fun afterTextChanged(editable: Editable) {
        val filter = editText.text.toString()
                .let { text -> PlacementSearcher.FilterTask(filteringExecutor.sourceList, text, callback, filteringExecutor.mainThreadHandler) }

        // Replace any pending filter run so only the latest text is filtered after a one-second pause
        with(filteringExecutor) {
            // Must run before currentFilter is reassigned, because it cancels by the stored
            // reference. Typing "a" then "b" within a second cancels the "a" task, and only "ab"
            // runs, 1000 ms after the last keystroke.
            backgroundHandler.removeCallbacks(currentFilter)
            currentFilter = filter
            backgroundHandler.postDelayed(filter, 1000L)
        }
    }

    override fun beforeTextChanged(str: CharSequence, i: Int, i2: Int, i3: Int) {}

    override fun onTextChanged(str: CharSequence, i: Int, i2: Int, i3: Int) {}
}
