package ad.mediation

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.fyber.fairbid.sdk.R
import com.fyber.offerwall.BannerAdController
import com.fyber.offerwall.BaseBannerAdapter
import com.fyber.offerwall.CachedInterstitialAd
import java.util.Observable
import java.util.Observer

/** A test ad's row on a network's screen: its actions follow the ad's state. */
abstract class RowItem<T : BaseBannerAdapter>(@JvmField val ad: T) : Observer {
    private var row: View? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // The row item observes its ad for as long as it lives.
        ad.addObserver(this)
    }

    fun bindActions(row: View) {
        this.row = row
        // The tag records which item owns the row now. A recycled row gets a new owner.
        row.setTag(R.id.placement_actions, this)
        bind(row)
    }

    protected abstract fun bind(row: View)

    override fun update(observable: Observable?, arg: Any?) {
        val row = row ?: return
        // Updates may come from any thread. The rebind runs on the main thread and is dropped if
        // the row was rebound to another item meanwhile.
        mainHandler.post { if (row.getTag(R.id.placement_actions) === this) bind(row) }
    }
}

/** A banner's row: the toggle shows the test banner in the row or destroys it. */
class ToggleRowItem(ad: BannerAdController) : RowItem<BannerAdController>(ad) {
    lateinit var toggle: CompoundButton

    override fun bind(row: View) {
        toggle = row.findViewById(R.id.placement_toggle)
        val container: ViewGroup = row.findViewById(R.id.placement_banner)
        // Removed first so setting isChecked neither loads nor destroys a banner.
        toggle.setOnCheckedChangeListener(null)
        // Stays checked while loading, and is disabled then so a second tap cannot start another
        // load.
        toggle.isChecked = ad.isLoading || ad.bannerWrapper != null
        toggle.isEnabled = !ad.isLoading
        toggle.setOnCheckedChangeListener { _, checked -> if (checked) ad.loadBanner(container) else ad.destroyBanner(true) }
    }
}

/** An interstitial's or rewarded ad's row: request a test ad, then show it. */
internal class FullscreenRowItem(ad: CachedInterstitialAd) : RowItem<CachedInterstitialAd>(ad) {
    override fun bind(row: View) {
        row.findViewById<View>(R.id.placement_request).apply {
            isEnabled = !ad.isLoading && !ad.isFilled
            setOnClickListener { ad.fetch() }
        }
        row.findViewById<View>(R.id.placement_show).apply {
            isEnabled = ad.isFilled
            setOnClickListener { ad.display() }
        }
    }
}
