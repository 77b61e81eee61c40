package requests

/** Why a request could not be made or got no answer. */
enum class RequestFailureReason(val description: String?) {
    /**
     * description is nullable, although every constant here sets one.
     */
    NO_INTERNET_CONNECTION("No internet connection"),
    UNSUPPORTED_DEVICE("Unsupported device"),
    APP_NOT_FOUND("The app is not known"),
    NULL_CONTEXT("No context"),
    MISSING_SECURITY_TOKEN("No security token"),
    REQUEST_ERROR("The request failed"),
}
