package com.velvovik.sdk.nativead

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvovik.internal.impl.NativeViewContainer
import com.velvovik.mediation.NativeAdContent

/**
 * The view a native ad is shown in: the asset views laid out for it, and the content bound to
 * them once set.
 */
class NativeAdView(context: Context) : NativeViewContainer(context, null, 0, 0) {

    val clickableViews: MutableList<View> = ArrayList()
    var headlineView: TextView? = null
    var bodyView: TextView? = null
    var iconView: View? = null
    var callToActionView: View? = null
    var mediaView: ViewGroup? = null
    var adChoicesView: ViewGroup? = null

    var nativeAd: NativeAdContent? = null
        set(value) {
            field = value
            // Setting an ad binds it at once, so the asset views must be assigned first; setting
            // null does not undo the earlier binding.
            value?.bindView(this)
        }
}
