package com.fyber.fairbid.adtransparency.interceptors

/** An ad's metadata: its creative id, if known, and the metadata text. */
data class MetadataReport(val creativeId: String?, val metadata: String) {
    /**
     * Empty means no metadata text, even when creativeId is set.
     */
    val isEmpty: Boolean get() = metadata.isEmpty()
}
