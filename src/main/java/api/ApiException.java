package api;

/**
 * A reply of the offerwall server that cannot be used.
 */
public class ApiException extends Exception {
    /**
     * Carries only a message, with no cause or status code.
     */
    public ApiException(String message) {
        super(message);
    }
}
