/*
 * The outcome of one show, built in one of three ways: a failure from an Error, a success that
 * carries a banner, or a timeout failure whose message states the seconds waited. SUCCESS and
 * NOT_READY are shared instances for the common cases.
 */
package com.fyber.fairbid.common.lifecycle

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.banner.BannerWrapper

/**
 * The outcome of showing an ad: success (with the banner for banners), an error, or a display
 * timeout in seconds.
 */
open class DisplayResult private constructor(
    val isSuccess: Boolean,
    val error: Error?,
    val bannerWrapper: BannerWrapper?,
    val displayTimeout: Int,
) {
    constructor(error: Error) : this(false, error, null, 0)
    constructor(bannerWrapper: BannerWrapper) : this(true, null, bannerWrapper, 0)
    /**
     * For example, DisplayResult(5) is a TIMEOUT failure with the message "The ad was not
     * displayed within 5 seconds" and RequestFailure.TIMEOUT.
     */
    constructor(displayTimeout: Int) : this(
        false, Error(ErrorType.TIMEOUT, "The ad was not displayed within $displayTimeout seconds", RequestFailure.TIMEOUT), null, displayTimeout
    )

    /**
     * Computed once at construction, so it is true only for the banner constructor; SUCCESS has no
     * banner and reports false.
     */
    open val isBannerResult: Boolean = bannerWrapper != null

    val wasBannerDestroyed: Boolean = false

    val errorMessage: String? get() = error?.description

    val fetchFailure: RequestFailure? get() = error?.requestFailure

    class Error(val errorType: ErrorType, val description: String?, val requestFailure: RequestFailure?)

    enum class ErrorType { INTERNAL_ERROR, REQUEST_ERROR, NOT_READY, TIMEOUT, AD_EXPIRED, APP_NOT_FOREGROUND, AD_REUSED }

    override fun toString() = if (isSuccess) "DisplayResult(success)" else "DisplayResult(${error?.errorType}: ${error?.description})"

    companion object {
        @JvmField
        val SUCCESS = DisplayResult(true, null, null, 0)

        @JvmField
        val NOT_READY = DisplayResult(Error(ErrorType.NOT_READY, "The ad is not ready", RequestFailure.UNAVAILABLE))
    }
}
