/*
 * Holds an auction HTTP reply: its status code, its headers and its parsed JSON body. Equality and
 * hashing cover all three fields.
 */
package ad.mediation

import org.json.JSONObject

internal class AuctionRequestResponse(
    val statusCode: Int,
    val headers: Map<String, String>,
    val response: JSONObject
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuctionRequestResponse) return false
        if (headers != other.headers) return false
        if (response != other.response) return false
        return statusCode == other.statusCode
    }

    override fun hashCode(): Int {
        var result = headers.hashCode()
        // Combines the three field hashes with the usual multiplier of 31, in the same field order
        // that equals() compares them.
        result = 31 * result + response.hashCode()
        result = 31 * result + statusCode
        return result
    }

    override fun toString(): String =
        "AuctionRequestResponse(headers=$headers, response=$response, statusCode=$statusCode)"
}
