/*
 * Base for survey panel layouts. A container stacks the loading cover above the web view, and the
 * panel starts GONE. visibilityObserver turns each Boolean into show or hide. Showing raises the
 * loading cover, and hiding removes the panel from its parent and sets it GONE. The cover drops
 * when the web view reports the page finished, through a listener that is wired only while the
 * panel is attached to a window. Subclasses supply width and height as percentages of the measured
 * space, plus refreshUi and back handling.
 */
package com.pollfish.internal.presentation.surveypanel

import android.annotation.SuppressLint
import android.content.Context
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.pollfish.internal.core.event.EventBus
import com.pollfish.internal.core.observable.Observable
import com.pollfish.internal.presentation.alert.PollfishAlertHelper
import com.pollfish.internal.presentation.loading.PollfishLoadingViewImpl
import com.pollfish.internal.presentation.viewmodel.PollfishViewModel

/**
 * The survey panel: the page's web view under a loading cover, sized by the subclass's
 * percentages, shown and hidden as the view model's panel visibility says.
 */
@SuppressLint("ViewConstructor")
internal abstract class PollfishSurveyPanelBaseView(
    context: Context,
    protected val viewModel: PollfishViewModel,
    eventBus: EventBus,
    protected val alertHelper: PollfishAlertHelper
) : RelativeLayout(context) {

    protected val webView: PollfishWebView? = PollfishWebView(context, eventBus)

    private val loadingView = PollfishLoadingViewImpl(context, viewModel)

    protected val surveyPanelContainer = FrameLayout(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(webView)
        // Added after the web view, so the loading cover is drawn on top of it.
        addView(loadingView)
    }

    /**
     * This observer acts only once it is subscribed to the view model's visibility Observable, and
     * this class does not subscribe it.
     */
    protected val visibilityObserver = object : Observable.Callback<Boolean> {
        override fun onValueChanged(value: Boolean) = if (value) showSurveyPanel() else hideSurveyPanel()
    }

    init {
        // Stays hidden until a show; hideSurveyPanel returns it to GONE.
        visibility = GONE
    }

    /**
     * Percentage of the measured height given to the container, so 50 means half.
     */
    abstract fun refreshUi()

    abstract fun getHeightPercentage(): Int

    abstract fun getWidthPercentage(): Int

    abstract fun onBackPressed()

    open fun registerListeners() {
        // Finishing a page load hides the cover; the listener is set on attach and cleared on
        // detach, so page loads while detached leave the cover as it is.
        webView?.pageFinishedListener = loadingView::hideLoading
    }

    open fun unregisterListeners() {
        webView?.pageFinishedListener = null
    }

    open fun showSurveyPanel() {
        // The base version only raises the loading cover and leaves visibility unchanged.
        loadingView.showLoading()
    }

    private fun hideSurveyPanel() {
        (parent as? ViewGroup)?.removeView(this)
        visibility = GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerListeners()
    }

    override fun onDetachedFromWindow() {
        unregisterListeners()
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Multiplies before dividing: with 1080 px and a width percentage of 90, the width is 1080
        // * 90 / 100 = 972, and any remainder is truncated.
        surveyPanelContainer.layoutParams.width = MeasureSpec.getSize(widthMeasureSpec) * getWidthPercentage() / 100
        surveyPanelContainer.layoutParams.height = MeasureSpec.getSize(heightMeasureSpec) * getHeightPercentage() / 100
        // The container's params are set before super measures its children, so this pass already
        // uses the new size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Every back-key action is consumed and never reaches parents, but onBackPressed runs only
        // on key up, once per press.
        if (event.keyCode != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event)
        if (event.action == KeyEvent.ACTION_UP) onBackPressed()
        return true
    }
}
