package ad.mediation

import android.view.View
import com.fyber.fairbid.internal.InsetCompat

/** Keeps a screen's content clear of the system bars by padding it with their insets. */
object ViewUtils {
    fun applyTopInset(view: View, keepPadding: Boolean) = with(view) {
        // With keepPadding false the inset replaces the top padding. With true it is added, so a
        // second call adds it again.
        setPadding(paddingLeft, (if (keepPadding) paddingTop else 0) + InsetCompat.getTopInset(this), paddingRight, paddingBottom)
    }

    fun applyBottomInset(view: View, keepPadding: Boolean) = with(view) {
        // Same rule for the bottom padding.
        setPadding(paddingLeft, paddingTop, paddingRight, (if (keepPadding) paddingBottom else 0) + InsetCompat.getBottomInset(this))
    }
}
