/*
 * Holds the options initWith runs with. Only the API key, release mode, reward mode, request UUID
 * and the four listeners come from the Builder; every other field is fixed when the object is
 * built. The server is read from the system property each time a Params is constructed, and the
 * listeners stay internal to the SDK.
 */
package com.pollfish.builder

import android.view.ViewGroup
import com.pollfish.callback.PollfishClosedListener
import com.pollfish.callback.PollfishSurveyCompletedListener
import com.pollfish.callback.PollfishSurveyReceivedListener
import com.pollfish.callback.PollfishUserNotEligibleListener

/**
 * What [com.pollfish.Pollfish.initWith] runs with. The survey server comes from the system property
 * "pollfish.server" when it is set.
 */
class Params private constructor(builder: Builder) {

    val apiKey: String = builder.apiKey
    val releaseMode: Boolean? = builder.releaseMode
    val rewardMode: Boolean = builder.rewardMode
    val requestUUID: String? = builder.requestUUID
    /**
     * Read once per build, so setting the property later does not change this instance; null when
     * the property is unset.
     */
    val serverToConnect: String? = System.getProperty("pollfish.server")
    /**
     * These fields have no Builder setter, so every instance carries the same values: the
     * indicator at top left, and the rest null or false.
     */
    val indicatorPosition: Position = Position.TOP_LEFT
    val indicatorPadding: Int? = null
    val platform: Platform? = null
    val userLayout: ViewGroup? = null
    val surveyFormat: Int? = null
    val offerwallMode: Boolean = false
    val surveyId: String? = null
    val clickId: String? = null
    val rewardInfo: Map<String, String>? = null
    val userProperties: Map<String, String>? = null
    val signature: String? = null

    /**
     * Copied as they were set on the builder, and null when never set.
     */
    internal val surveyCompletedListener = builder.surveyCompletedListener
    internal val surveyReceivedListener = builder.surveyReceivedListener
    internal val closedListener = builder.closedListener
    internal val userNotEligibleListener = builder.userNotEligibleListener

    /**
     * Each setter returns the same builder so calls can chain. build copies the current values, so
     * setter calls after it leave an existing Params unchanged.
     */
    class Builder(internal val apiKey: String) {
        internal var releaseMode: Boolean? = null
        internal var rewardMode = false
        internal var requestUUID: String? = null
        internal var surveyCompletedListener: PollfishSurveyCompletedListener? = null
        internal var surveyReceivedListener: PollfishSurveyReceivedListener? = null
        internal var closedListener: PollfishClosedListener? = null
        internal var userNotEligibleListener: PollfishUserNotEligibleListener? = null

        fun releaseMode(releaseMode: Boolean) = apply { this.releaseMode = releaseMode }

        fun rewardMode(rewardMode: Boolean) = apply { this.rewardMode = rewardMode }

        fun requestUUID(requestUUID: String) = apply { this.requestUUID = requestUUID }

        fun pollfishSurveyCompletedListener(listener: PollfishSurveyCompletedListener) =
            apply { surveyCompletedListener = listener }

        fun pollfishSurveyReceivedListener(listener: PollfishSurveyReceivedListener) =
            apply { surveyReceivedListener = listener }

        fun pollfishClosedListener(listener: PollfishClosedListener) = apply { closedListener = listener }

        fun pollfishUserNotEligibleListener(listener: PollfishUserNotEligibleListener) =
            apply { userNotEligibleListener = listener }

        fun build() = Params(this)
    }
}
