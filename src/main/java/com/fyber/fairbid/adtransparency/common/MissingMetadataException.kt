package com.fyber.fairbid.adtransparency.common

/** Why an ad's metadata is missing. */
class MissingMetadataException(val reason: MissingMetadataReason) : Exception(reason.name) {
    enum class MissingMetadataReason { AD_NOT_INTERCEPTED }

    companion object {
        @JvmField
        val adNotInterceptedException = MissingMetadataException(MissingMetadataReason.AD_NOT_INTERCEPTED)
    }
}
