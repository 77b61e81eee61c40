/*
 * Single-method callbacks, so callers can pass lambdas; two receive SurveyInfo, while the closed
 * and not-eligible ones receive nothing.
 */
package com.pollfish.callback

fun interface PollfishSurveyReceivedListener {
    fun onPollfishSurveyReceived(surveyInfo: SurveyInfo)
}

fun interface PollfishSurveyCompletedListener {
    fun onPollfishSurveyCompleted(surveyInfo: SurveyInfo)
}

fun interface PollfishClosedListener {
    fun onPollfishClosed()
}

fun interface PollfishUserNotEligibleListener {
    fun onUserNotEligible()
}
