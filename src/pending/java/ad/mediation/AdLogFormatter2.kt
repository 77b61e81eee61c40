/*
 * Prefixes a message with adType and name read from adUnit.c, separated by dashes.
 */
package ad.mediation

import com.fyber.offerwall.h2

class AdLogFormatter2(val adUnit: h2) :
    Function1<String, String> {

    override fun invoke(message: String): String =
        "${adUnit.c.adType} - ${adUnit.c.name} - $message"
}
