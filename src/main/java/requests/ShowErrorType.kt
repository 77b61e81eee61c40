package requests

/** Why no intent could be made to show the offer wall. */
enum class ShowErrorType {
    /**
     * These carry no description text, unlike RequestFailureReason. Callers supply their own
     * wording.
     */
    DEVICE_NOT_SUPPORTED,
    CONNECTION_ERROR,
    SDK_NOT_STARTED,
    NULL_CONTEXT_REFERENCE,
    SECURITY_TOKEN_NOT_PROVIDED,
    UNKNOWN_ERROR,
}
