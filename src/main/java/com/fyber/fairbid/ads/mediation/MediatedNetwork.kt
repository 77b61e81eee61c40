package com.fyber.fairbid.ads.mediation

data class MediatedNetwork(val name: String, val version: String?)
