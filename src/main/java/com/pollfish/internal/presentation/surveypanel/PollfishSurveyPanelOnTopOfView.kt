/*
 * Shows the survey panel full screen, at 100% of width and height, over the given root view.
 * Construction places the panel container inside this view. If the view model already reports the
 * panel as visible, the panel opens at once. Once registerListeners runs, later visibility changes
 * reach the shared visibilityObserver. The back button does nothing here.
 */
package com.pollfish.internal.presentation.surveypanel

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.pollfish.internal.core.event.EventBus
import com.pollfish.internal.presentation.alert.PollfishAlertHelper
import com.pollfish.internal.presentation.viewmodel.PollfishViewModel

@SuppressLint("ViewConstructor")
internal class PollfishSurveyPanelOnTopOfView(
    private val rootView: ViewGroup,
    viewModel: PollfishViewModel,
    eventBus: EventBus,
    alertHelper: PollfishAlertHelper
) : PollfishSurveyPanelBaseView(rootView.context, viewModel, eventBus, alertHelper) {

    init {
        refreshUi()
        if (viewModel.getSurveyPanelVisibility().value == true) {
            showSurveyPanel()
        }
    }

    override fun refreshUi() {
        // Removing before adding keeps the container from being added twice. A ViewGroup rejects a
        // child that already has a parent.
        removeView(surveyPanelContainer)
        addView(surveyPanelContainer)
    }

    override fun registerListeners() {
        super.registerListeners()
        viewModel.getSurveyPanelVisibility().subscribe(visibilityObserver)
    }

    override fun showSurveyPanel() {
        super.showSurveyPanel()
        // The attach step and the open callbacks run only when this view is not already VISIBLE.
        // So repeated show calls do not re-add the view or fire the opened events again.
        if (visibility != VISIBLE) {
            rootView.addView(
                this,
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            )
            visibility = VISIBLE

            webView?.panelOpened()
            viewModel.onPollfishOpened()
            rootView.requestLayout()
        }
    }

    override fun unregisterListeners() {
        super.unregisterListeners()
        viewModel.getSurveyPanelVisibility().unsubscribe(visibilityObserver)
    }

    override fun getHeightPercentage(): Int = 100

    override fun getWidthPercentage(): Int = 100

    /**
     * Back presses are ignored, so the back button never closes this panel.
     */
    override fun onBackPressed() {
        // do nothing
    }
}
