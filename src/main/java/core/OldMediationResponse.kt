package core

import ad.mediation.TimeWindow

/** An auction that ended without a fill (204): the waterfall's result stands. */
class OldMediationResponse(start: Long, end: Long) : TimeWindow(start, end)
