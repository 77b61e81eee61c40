package errors

/**
 * Thrown by the placeholder of an adapter that is not installed.
 */
class UnsupportedAdapterError(message: String) : Error(message)
