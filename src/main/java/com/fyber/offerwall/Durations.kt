package com.fyber.offerwall

import java.util.Locale
import java.util.concurrent.TimeUnit

/** A time in milliseconds as HH:MM:SS.mmm for the logs (hours 00 below one hour). */
fun formatDuration(timestampMillis: Long): String = String.format(
    Locale.ENGLISH,
    if (timestampMillis >= TimeUnit.HOURS.toMillis(1)) "%1\$tH:%1\$tM:%1\$tS.%1\$tL" else "00:%1\$tM:%1\$tS.%1\$tL",
    timestampMillis
)
