package com.pollfish.internal.model

/**
 * What the server hands for a survey: the page, the assets it uses and its background colour.
 */
internal data class PollfishConfiguration(
    val clearCache: Boolean,
    val content: String,
    val assets: List<Asset>,
    val videoColor: String
)
