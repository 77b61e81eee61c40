/*
 * An exception that carries why an ad's metadata is missing, with the reason's name as its
 * message. The companion keeps one shared instance per reason, which lookups such as the
 * interceptors' report in place of creating new ones.
 */
package com.fyber.fairbid.adtransparency.common

/** Why an ad's metadata is missing. */
class MissingMetadataException(val reason: MissingMetadataReason) : Exception(reason.name) {
    enum class MissingMetadataReason { AD_NOT_INTERCEPTED, METADATA_READ_TIMEOUT, METADATA_PARSING_ERROR, UNKNOWN }

    /**
     * The shared instances record their stack trace when they are built, not where they are later
     * reported.
     */
    companion object {
        @JvmField
        val adNotInterceptedException = MissingMetadataException(MissingMetadataReason.AD_NOT_INTERCEPTED)

        @JvmField
        val metadataReadTimeoutException = MissingMetadataException(MissingMetadataReason.METADATA_READ_TIMEOUT)

        @JvmField
        val metadataParsingException = MissingMetadataException(MissingMetadataReason.METADATA_PARSING_ERROR)

        @JvmField
        val unknownException = MissingMetadataException(MissingMetadataReason.UNKNOWN)
    }
}
