package com.velvovik.mediation

/**
 * A network cannot create the requested ad.
 */
class MediationException(message: String) : Exception(message)
