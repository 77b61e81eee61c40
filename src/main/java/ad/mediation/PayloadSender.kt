package ad.mediation

import java.util.concurrent.ExecutorService

/** Where the event requests run. */
class PayloadSender(val executorService: ExecutorService)
