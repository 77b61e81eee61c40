package mediation

import ad.mediation.TimeWindow

/** The answer of an auction that did not run: the ad unit has no auction URL. */
class NoUrlAuctionResponse(start: Long, end: Long) : TimeWindow(start, end)
