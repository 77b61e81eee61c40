/*
 * Shows a banner as an overlay on an activity's content, centered horizontally at the configured
 * vertical gravity, and re-places it when the window width changes. showBanner stores the banner
 * and a weak activity reference, then registers this object as a decor-view layout listener.
 * onLayoutChange reads that state to re-place the banner, and removeBanner detaches both the view
 * and the listener.
 */
package ad.mediation

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import com.fyber.fairbid.ads.banner.internal.BannerView
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.internal.InsetCompat
import com.fyber.fairbid.internal.Logger
import java.lang.ref.WeakReference

class BannerPopupContainer(val bannerOptions: InternalBannerOptions) :
    BannerLifecycleListener,
    View.OnLayoutChangeListener {

    /**
     * Held weakly so that a finished activity is not kept alive; every read handles a cleared
     * reference.
     */
    var activityRef: WeakReference<Activity>? = null
    var banner: BannerView? = null

    override fun onBannerAdded(bannerView: BannerView) = Unit

    override fun removeBanner(bannerView: BannerView) {
        bannerView.parent?.also { group ->
            (group as ViewManager).removeView(bannerView)
        }?.also {
            activityRef?.get()?.window?.decorView?.removeOnLayoutChangeListener(this)
        }
    }

    override fun showBanner(bannerView: BannerView, activity: Activity) {
        banner = bannerView
        activityRef = WeakReference(activity)

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Horizontal centering is OR-ed with the configured gravity; for example, Gravity.TOP
            // gives a top-centered banner.
            gravity = Gravity.CENTER_HORIZONTAL or bannerOptions.position
        }

        val insetCompat = InsetCompat.isLayoutInDisplayCutoutShortEdges(activity.window)

        activity.window.decorView.addOnLayoutChangeListener(this)

        // Only when the window lays out into the cutout's short edges and the banner sits at the
        // top is it pushed down by the top inset.
        if (insetCompat && bannerOptions.position == Gravity.TOP) {
            val decorView = activity.window.decorView.rootView
            val topInset = InsetCompat.getTopInset(decorView)

            layoutParams.setMargins(0, topInset, 0, 0)
        }

        activity.addContentView(bannerView, layoutParams)
    }

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        val oldWidth = oldRight - oldLeft
        val newWidth = right - left
        // Only width is compared: old bounds 0..1080 and new bounds 0..2340 trigger a re-place,
        // while a change in height alone does not.
        val widthChanged = oldWidth != newWidth

        if (widthChanged && banner != null) {
            // Remove the layout listener after detecting the first size change
            activityRef?.get()?.window?.decorView?.removeOnLayoutChangeListener(this@BannerPopupContainer)

            banner?.let { bannerView ->
                (bannerView.parent as ViewGroup).apply {
                    // Removing the banner and calling showBanner again recomputes the layout
                    // params and inset, and re-registers this listener for the next width change.
                    removeView(bannerView)
                    activityRef?.get()?.also { activity ->
                        showBanner(bannerView, activity)
                    } ?: run {
                        Logger.error("DirectPopupContainer - The activity reference is null, unable to update the banner")
                    }
                }
            }
        }
    }
}
