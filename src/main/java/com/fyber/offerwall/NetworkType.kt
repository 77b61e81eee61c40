package com.fyber.offerwall

/** How a placement request reaches an ad unit's network: its waterfall, the non-traditional fetch or the auction. */
enum class NetworkType { TRADITIONAL, NON_TRADITIONAL, PROGRAMMATIC, UNSUPPORTED_PROGRAMMATIC }
