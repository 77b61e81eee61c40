package com.fyber.fairbid.common.lifecycle

/**
 * An Error {@link DisplayResult} result related to banner ads.
 */
class BannerErrorResult(displayResultError: DisplayResult.Error) : DisplayResult(displayResultError) {
    /**
     * Marks this error as coming from a banner, so consumers can tell it apart from other display
     * errors.
     */
    override val isBannerResult: Boolean = true
}
