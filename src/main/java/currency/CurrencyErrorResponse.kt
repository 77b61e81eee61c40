package currency

/** A virtual currency answer that cannot be used. */
class CurrencyErrorResponse(val errorType: ErrorType, val errorMessage: String?) {
    /**
     * errorMessage may be null; errorType alone says which case applies.
     */
    enum class ErrorType {
        /** The answer's signature is not the one its body and the security token give. */
        RESPONSE_SIGNATURE_DOES_NOT_MATCH,

        /** The signed answer is not a currency answer. */
        INVALID_SIGNATURE_RESPONSE,

        /** The server answered with an error. */
        VCS_BAD_RESPONSE,
    }
}
