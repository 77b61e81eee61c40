/*
 * Displays a banner ad in a PopupWindow dropped from the activity's decor root, and keeps it sized
 * and positioned as the window changes. showBanner records the activity, orientation and notch
 * size, then either re-places an existing popup or marks a show as pending. onBannerAdded builds
 * the popup, picks its window type and insets, and calls placePopup. placePopup shows the popup
 * with offsets from calculateYOffset and arms a one-shot layout listener. That listener applies
 * the final size and then hands decor layout changes to onLayoutChange. onSizeChange feeds new
 * target sizes into the same listener, and removeBanner or a dismiss detaches it.
 */
package ad.mediation

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import com.fyber.fairbid.ads.banner.internal.BannerView
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.internal.InsetCompat
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.PopupWindowCompatLayoutType
import com.fyber.offerwall.BannerController
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shows the banner in a PopupWindow anchored to the activity's decor root view. showBanner
 * must come before onBannerAdded, because onBannerAdded does nothing unless showBanner has set
 * pendingShow.
 */
class PopupBannerContainer(
    private val bannerOptions: InternalBannerOptions,
    private val screenUtils: ScreenUtils,
    private val bannerController: BannerController
): BannerLifecycleListener,
    View.OnLayoutChangeListener,
    PopupWindow.OnDismissListener,
    BannerWrapper.OnSizeChangeListener {

    /**
     * Created once in onBannerAdded and reused by a later showBanner; it is null until then.
     */
    private var popupWindow: PopupWindow? = null
    private var activity: Activity? = null
    private var bannerView: BannerView? = null
    /**
     * Set by showBanner when no popup exists yet, and cleared by onBannerAdded after placement and
     * by removeBanner.
     */
    private var pendingShow: Boolean = false
    /**
     * True after onSizeChange reports a height of -1; calculateYOffset then uses the full root
     * height as the popup height.
     */
    private var fullHeight = false
    /**
     * The insets are filled from InsetCompat only when the window uses short-edge cutout layout or
     * a notch is detected; otherwise they stay 0.
     */
    private var bottomInset = 0
    private var topInset = 0
    /**
     * Window flags saved in onBannerAdded and re-applied to the popup content on each size change.
     */
    private var systemUiFlags = 0
    /**
     * -1 when no notch is detected; otherwise the value from getNotchSize, which is 0 if the
     * reflective lookup throws.
     */
    private var notchSize = 0
    /**
     * Target size from onSizeChange: a positive value means exact pixels, -1 matches the screen,
     * and 0 uses the measured view size.
     */
    private var overrideWidth = 0
    private var overrideHeight = 0

    /**
     * Last orientation seen, so onLayoutChange reacts only to a real portrait/landscape flip.
     */
    private val isLandscape = AtomicBoolean()

    /**
     * Runs once per registration: after the first layout with a positive width, it removes itself,
     * resolves the target size and applies it.
     */
    private val layoutListener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            if (v.width <= 0) {
                return
            }
            v.removeOnLayoutChangeListener(this)
            // For example, overrideWidth 320 gives 320, -1 gives the display width, and 0 gives
            // the view's measured width; the height follows the same rule.
            val adViewWidth = when {
                overrideWidth > 0 -> overrideWidth
                overrideWidth == -1 -> Resources.getSystem().displayMetrics.widthPixels // match parent
                else -> v.width // wrap content
            }
            val adViewHeight = when {
                overrideHeight > 0 -> overrideHeight
                overrideHeight == -1 -> Resources.getSystem().displayMetrics.heightPixels // match parent
                else -> v.height // wrap content
            }
            // Cleared so that a later registration without a new onSizeChange falls back to the
            // measured size.
            overrideWidth = 0
            overrideHeight = 0
            val window = activity?.window
            val popUpWindow = popupWindow
            if (window == null || popUpWindow == null) {
                return
            }
            // From here on, the decor view reports layout changes to onLayoutChange; onDismiss
            // removes this listener again.
            window.decorView.addOnLayoutChangeListener(this@PopupBannerContainer)
            popUpWindow.setOnDismissListener(this@PopupBannerContainer)
            updatePopupSize(adViewWidth, adViewHeight)
        }
    }

    override fun showBanner(bannerView: BannerView, activity: Activity) {
        this.bannerView = bannerView
        this.activity = activity
        isLandscape.set(
            activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        )
        notchSize = when {
            NotchDetector.hasNotch(bannerView.context) -> getNotchSize(activity)
            else -> -1
        }
        // On a re-attach with an existing popup, it is placed at once. Otherwise showing waits for
        // onBannerAdded.
        if (popupWindow != null) {
            placePopup(
                bannerView = bannerView,
                notchSupported = InsetCompat.isLayoutInDisplayCutoutShortEdges(
                    activity.window
                ) || NotchDetector.hasNotch(activity)
            )
        } else {
            pendingShow = true
        }
    }

    /**
     * Records the new target size. The popup is re-laid out only while it is showing; otherwise
     * the values are picked up by the listener that placePopup arms.
     */
    override fun onSizeChange(width: Int, height: Int) {
        overrideWidth = width
        overrideHeight = height
        fullHeight = height == -1
        val popUpWindow = popupWindow
        val bannerView = bannerView
        if (popUpWindow == null || !popUpWindow.isShowing) {
            return
        }
        popUpWindow.contentView.setSystemUiVisibility(systemUiFlags)
        // Prefers the popup content's parent and falls back to the banner's root view, then tags
        // it as android.R.id.content before re-arming the one-shot listener.
        val rootView = popUpWindow.contentView?.parent as? ViewGroup
            ?: bannerView?.rootView as? ViewGroup
        rootView?.let {
            it.id = android.R.id.content
            it.addOnLayoutChangeListener(layoutListener)
        }
    }

    override fun onBannerAdded(bannerView: BannerView) {
        // Returns early when no show is pending, the banner is already destroyed, or a popup is
        // already on screen, so repeated calls create no second popup.
        if (!pendingShow || bannerView.destroyed.get() || popupWindow?.isShowing == true) {
            return
        }
        // Starts at the banner's ad width with wrap-content height; layoutListener and
        // updatePopupSize set the final size.
        popupWindow = PopupWindow(bannerView, bannerView.getAdWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        bannerView.setOnSizeChangeListener(this)
        popupWindow?.animationStyle = 0 // disables the animation
        val activity = activity
        val window = activity?.window
        // Requires showBanner to have supplied an activity that has a window.
        if (activity == null || window == null) {
            throw IllegalStateException("PopupViewPopupContainer - either activity or window was null")
        }
        // With a notch, the window's systemUiVisibility is kept; otherwise its flags are kept. The
        // chosen value is applied to the popup content.
        systemUiFlags = if (notchSize >= 0) {
            window.attributes.systemUiVisibility
        } else {
            window.attributes.flags
        }
        popupWindow?.contentView?.setSystemUiVisibility(systemUiFlags)
        // With short-edge cutout layout or a notch, the popup keeps the sub-panel type and the
        // offsets use the system insets. Otherwise, Android P and later get the attached-dialog
        // type and no insets.
        val shouldUpdateLayout = InsetCompat.isLayoutInDisplayCutoutShortEdges(
            window
        ) || NotchDetector.hasNotch(activity)
        var layoutType: Int = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL
        if (shouldUpdateLayout) {
            bottomInset = InsetCompat.getBottomInset(getAnchorView())
            topInset = InsetCompat.getTopInset(getAnchorView())
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
        }
        PopupWindowCompatLayoutType.setWindowLayoutType(popupWindow, layoutType)
        placePopup(bannerView, shouldUpdateLayout)
        // Cleared only after placement, so pendingShow stays set if placePopup throws.
        pendingShow = false
    }

    /**
     * Clearing pendingShow stops a later onBannerAdded from showing. Dismissing triggers
     * onDismiss, which detaches the decor listener.
     */
    override fun removeBanner(bannerView: BannerView) {
        pendingShow = false
        if (isPopupShowing()) {
            popupWindow?.dismiss()
        }
    }

    /**
     * Centers the popup horizontally and moves it to the offset from calculateYOffset; the change
     * is applied only while isPopupShowing is true.
     */
    private fun updatePopupSize(width: Int, height: Int) {
        val bannerView = bannerView ?: throw IllegalStateException(
            "PopupViewPopupContainer - Unable to update the PopUpLayout: bannerView was null"
        )
        val yOffset = calculateYOffset(bannerView)
        // For example, a root width of 1080 and a width of 728 give an xOffset of (1080 - 728) / 2
        // = 176; a width of zero or less gives 0.
        val xOffset = if (width > 0) {
            val activity = this.activity
                ?: throw IllegalStateException(
                    "PopupViewPopupContainer - activity was null"
                )
            val rootWidth = activity.window?.decorView?.rootView?.width
                ?: run {
                    val metrics = DisplayMetrics()
                    activity.windowManager.defaultDisplay.getMetrics(metrics)
                    metrics.widthPixels
                }
            (rootWidth - width) / 2
        } else {
            0
        }
        if (isPopupShowing()) {
            if (notchSize >= 0) {
                // lets the popup extend beyond the screen bounds
                popupWindow?.setClippingEnabled(false)
            }
            popupWindow?.update(
                getAnchorView(),
                xOffset,
                yOffset,
                width,
                height
            )
        }
    }

    /**
     * Shows the popup below the decor root and then re-applies its size; if the activity is
     * finishing, the banner is destroyed through the controller instead.
     */
    private fun placePopup(
        bannerView: BannerView,
        notchSupported: Boolean
    ) {
        // Centers only when onSizeChange set an exact width: a root of 1080 and an overrideWidth
        // of 320 give 380. Otherwise the popup starts at x 0.
        val xOffset = if (overrideWidth > 0) {
            val activity = this.activity
                ?: throw IllegalStateException(
                    "PopupViewPopupContainer - activity was null"
                )
            val width = activity.window?.decorView?.rootView?.width
                ?: run {
                    val metrics = DisplayMetrics()
                    activity.windowManager.defaultDisplay.getMetrics(metrics)
                    metrics.widthPixels
                }
            (width - overrideWidth) / 2
        } else {
            0
        }
        val yOffset = calculateYOffset(bannerView)
        popupWindow?.isTouchable = true
        if (notchSupported) {
            // lets the popup extend beyond the screen bounds
            popupWindow?.setClippingEnabled(false)
        }
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            // KitKat and later use the gravity overload; both branches resize at once with the
            // popup's current width and height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                popupWindow?.let {
                    it.showAsDropDown(getAnchorView(), xOffset, yOffset, Gravity.CENTER)
                    updatePopupSize(it.width, it.height)
                }
            } else {
                popupWindow?.let {
                    it.showAsDropDown(getAnchorView(), xOffset, yOffset)
                    updatePopupSize(it.width, it.height)
                }
            }
        } else {
            Logger.debug("PopupViewPopupContainer - The banner can't be shown as the activity is either finished or being finished right now. We're destroying the banner so we can show it" +
                " again later and keep the SDK on a 'good' state.")
            bannerController.destroyBanner(bannerView.getPlacementId())
        }
        // Arms the one-shot listener, so the first real layout applies the size resolved from
        // overrideWidth and overrideHeight.
        val contentView = popupWindow?.contentView?.parent as? ViewGroup
            ?: (bannerView.rootView as? ViewGroup)
        contentView?.let {
            it.id = android.R.id.content
            it.addOnLayoutChangeListener(layoutListener)
        }
    }

    /**
     * Offsets are measured from the anchor's bottom edge, where showAsDropDown places the popup's
     * top, so negative values move the popup up. Bottom example: ad height 150, bottomInset 60 and
     * a portrait notchSize of 80 give -150 - 60 + 80 = -130. Top example: root height 2000,
     * topInset 100 and no notch give -1900.
     */
    private fun calculateYOffset(bannerView: BannerView): Int {
        val rootHeight = getRootHeight()
        val activity = activity
            ?: throw IllegalStateException(
                "PopupViewPopupContainer - activity was null"
            )
        val rootWidth = activity.window?.decorView?.rootView?.width
            ?: run {
                val metrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getMetrics(metrics)
                metrics.widthPixels
            }
        // Counts as portrait when the root is taller than it is wide; coerceAtLeast turns the -1
        // no-notch marker into 0.
        val notchHeight = if (rootHeight > rootWidth) {
            // In portrait, the notch size is taken into account in the offset.
            0.coerceAtLeast(notchSize)
        } else {
            0
        }
        return if (bannerOptions.getPosition() == Gravity.BOTTOM) {
            val popUpHeight = if (fullHeight) {
                getRootHeight()
            } else {
                // Uses the banner's height when it is positive, else 90 dp on large screens and 50
                // dp otherwise.
                bannerView.getAdHeight().takeIf { it > 0 } ?: screenUtils.dpToPx(
                    if (screenUtils.isLargeScreen) 90 else 50 // 728x90, 320x50
                )
            }
            -popUpHeight - bottomInset + notchHeight
        } else {
            -getRootHeight() + topInset - notchHeight
        }
    }

    /**
     * Height of the decor root, or the display height in pixels when the window or decor view is
     * absent.
     */
    private fun getRootHeight(): Int {
        val activity = activity
            ?: throw IllegalStateException(
                "PopupViewPopupContainer - activity was null"
            )
        return activity.window?.decorView?.rootView?.height ?: run {
            val metrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            metrics.heightPixels
        }
    }

    /**
     * True when a popup exists and the activity is not finishing. It does not check whether the
     * popup is on screen, and a null activity gives false.
     */
    private fun isPopupShowing() = activity?.isFinishing == false && popupWindow != null

    /**
     * The decor root is the anchor for both show and update; this throws when there is no activity
     * or decor view.
     */
    private fun getAnchorView(): View {
        val activity = activity
            ?: throw IllegalStateException(
                "PopupViewPopupContainer - activity was null"
            )
        return activity.window?.decorView?.rootView
            ?: throw IllegalStateException(
                "PopupViewPopupContainer - window was null"
            )
    }

    /**
     * Detaches the decor listener that layoutListener attached, so no orientation handling runs
     * after the popup is gone.
     */
    override fun onDismiss() {
        activity?.window?.decorView?.removeOnLayoutChangeListener(this)
    }

    /**
     * Receives decor view layout changes once the popup is set up, and resizes only when the width
     * changed and the orientation flipped.
     */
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
        if (popupWindow?.isShowing != true) {
            return
        }
        val oldW = oldRight - oldLeft
        val w = right - left
        val isLandscape = w > bottom - top
        // compareAndSet succeeds only if the stored value is the opposite orientation. With false
        // stored, a new 2000x1080 layout switches it to true and resizes. A further landscape
        // layout with a different width then fails the swap and returns.
        if (oldW == w || !this.isLandscape.compareAndSet(!isLandscape, isLandscape)) {
            return
        }
        val activity = activity
        val popUpWindow = popupWindow
        if (activity != null && popUpWindow != null) {
            // Insets are refreshed only in short-edge cutout mode, unlike onBannerAdded, which
            // also takes them when a notch is detected.
            if (InsetCompat.isLayoutInDisplayCutoutShortEdges(activity.window)) {
                bottomInset = InsetCompat.getBottomInset(getAnchorView())
                topInset = InsetCompat.getTopInset(getAnchorView())
            }
            updatePopupSize(popUpWindow.width, popUpWindow.height)
        } else {
            throw IllegalStateException("PopupViewPopupContainer - either activity or popUpWindow was null")
        }
    }

    /**
     * Reads the notch size through reflection on a vendor utility class and returns the second
     * element of the array; any throwable leaves the default {0, 0}, so the result is 0.
     */
    private fun getNotchSize(activity: Activity): Int {
        var notchSize: IntArray? = intArrayOf(0, 0)
        try {
            val notchSizeUtil = activity.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val getNotchSizeMethod = notchSizeUtil.getMethod("getNotchSize")
            notchSize = getNotchSizeMethod.invoke(notchSizeUtil) as IntArray?
        } catch (e: Throwable) {
        }
        return notchSize!![1]
    }
}
