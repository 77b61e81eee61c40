/*
 * Prefixes each log message with adapterWrapper.a's adType and name, joined with " - ", giving a
 * form such as "type - name - message".
 */
package ad.mediation

import com.fyber.offerwall.a1_2

internal class AdLogMessageFormatter(private val adapterWrapper: a1_2): (String) -> String {
    override fun invoke(message: String): String = buildString(adapterWrapper, message)

    private fun buildString(adapterWrapper: a1_2, message: String ) =
        "${adapterWrapper.a.adType} - ${adapterWrapper.a.name} - $message"
}
