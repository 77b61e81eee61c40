/*
 * Drives one survey's life. start runs the start flow: on success it keeps the overlay params and
 * calls the received listener, and on failure it reports the error. Panel visibility lives in an
 * Observable that show and hide change only when the value differs, and show also needs a survey
 * to be present. Page events arrive through the event bus and always hide the panel first.
 * Completion and ineligibility also clear the survey, post a device event to the server and call
 * the app's listener, while closing only calls the closed listener.
 */
package com.pollfish.internal.presentation.viewmodel

import com.pollfish.builder.Params
import com.pollfish.callback.SurveyInfo
import com.pollfish.internal.core.Result
import com.pollfish.internal.core.event.EventBus
import com.pollfish.internal.core.logger.Report
import com.pollfish.internal.core.logger.ReporterParams
import com.pollfish.internal.core.observable.Observable
import com.pollfish.internal.domain.Interactor
import com.pollfish.internal.model.PollfishConfiguration
import com.pollfish.internal.model.PollfishOverlayParams
import com.pollfish.internal.model.SdkConfiguration
import com.pollfish.internal.model.SendToServerParams

/**
 * Holds the survey that the start flow brought, whether its panel is on screen, and tells the
 * app's listeners and the server what happens to it.
 */
internal class PollfishViewModel(
    private val interactor: Interactor,
    private val configuration: SdkConfiguration,
    private val params: Params,
    eventBus: EventBus
) {

    /**
     * Starts false, so the panel stays hidden until show is called while a survey is present.
     */
    private val surveyPanelVisibility = Observable(false)
    /**
     * Non-null from a successful start until completion or ineligibility; isPresent and
     * getPollfishConfiguration read it.
     */
    private var overlayParams: PollfishOverlayParams? = null

    /** A survey is ready and not yet finished. */
    val isPresent: Boolean get() = overlayParams != null

    init {
        // Every bus event is routed to onEvent.
        eventBus.subscribe(::onEvent)
    }

    fun start() {
        // Only a success replaces the stored survey; an error leaves any earlier one in place.
        interactor.startFlowUseCase(configuration) { result ->
            when (result) {
                is Result.Success -> {
                    overlayParams = result.data
                    params.surveyReceivedListener?.onPollfishSurveyReceived(SurveyInfo())
                }
                is Result.Error -> {
                    // NoSurveyAvailable is reported at INFO level, every other error at ERROR.
                    val type = if (result is Result.Error.NoSurveyAvailable) Report.Type.INFO else Report.Type.ERROR
                    // The empty callback ignores the report's outcome.
                    interactor.reportErrorUseCase(ReporterParams(type, result)) {}
                }
            }
        }
    }

    fun getPollfishConfiguration(): PollfishConfiguration? = overlayParams?.pollfishConfiguration

    fun getSurveyPanelVisibility(): Observable<Boolean> = surveyPanelVisibility

    fun show() {
        // Does nothing without a survey or when the panel is already visible; a null value counts
        // as not visible.
        if (isPresent && surveyPanelVisibility.value != true) surveyPanelVisibility.setValue(true)
    }

    fun hide() {
        // Only a visible panel is hidden, so repeated hides notify observers nothing.
        if (surveyPanelVisibility.value == true) surveyPanelVisibility.setValue(false)
    }

    /**
     * Posts to /v1/device/panel_opened.
     */
    fun onPollfishOpened() = send("panel_opened")

    private fun onEvent(event: EventBus.Event) {
        // Runs before the switch, so every event, closing included, hides the panel.
        hide()
        when (event) {
            EventBus.Event.SURVEY_COMPLETED -> {
                // Cleared before the listener runs, so a show called from the listener finds no
                // survey.
                overlayParams = null
                send("survey_completed")
                params.surveyCompletedListener?.onPollfishSurveyCompleted(SurveyInfo())
            }
            EventBus.Event.USER_NOT_ELIGIBLE -> {
                overlayParams = null
                send("user_not_eligible")
                params.userNotEligibleListener?.onUserNotEligible()
            }
            // Closing keeps the survey, so a later show can display it again.
            EventBus.Event.CLOSED -> params.closedListener?.onPollfishClosed()
        }
    }

    /**
     * For example, "survey_completed" posts to /v1/device/survey_completed with no extra params,
     * and the result is ignored.
     */
    private fun send(event: String) =
        interactor.sendToServerUseCase(SendToServerParams(configuration, "/v1/device/$event", null)) {}
}
