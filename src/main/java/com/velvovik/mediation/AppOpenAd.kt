package com.velvovik.mediation

/**
 * An app-open ad a network creates; none of the networks here has one.
 */
abstract class AppOpenAd
