package com.fyber.fairbid.ads.mediation

/**
 * The name and, when known, the version of a network the listener hears about.
 */
data class MediatedNetwork(val name: String, val version: String?)

/** The network's public (marketing) name for the name the config gives it; an unknown name stays as it is. */
fun String.renamedNetworks(): String =
    com.fyber.fairbid.mediation.Network.fromName(this)?.marketingName ?: this
