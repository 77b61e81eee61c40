package com.fyber.fairbid.sdk.privacy

/** A privacy consent given to the offer wall, under its privacy standard (e.g. GDPR, CCPA). */
abstract class OfferWallPrivacyConsent(val privacyStandard: String)
