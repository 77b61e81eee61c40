package com.fyber.offerwall

/** Why a network's adapter did not start. */
class StartFailureReason(val description: String)
