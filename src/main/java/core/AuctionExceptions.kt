package core

/** The exchange answered with a status or body the auction cannot read. */
class AuctionResponseException(val statusCode: Int, message: String?) : Exception(message)

/** The exchange refused the auction request (a status outside 2xx). */
class AuctionRequestException(val statusCode: Int, message: String?) : Exception(message)

/** The auction reply's body could not be parsed. */
class AuctionBodyParseException(val statusCode: Int, message: String?) : Exception(message)
