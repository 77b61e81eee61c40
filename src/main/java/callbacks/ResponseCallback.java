package callbacks;

/**
 * Receives the result of an IxtarelSdk request on the main thread.
 */
public interface ResponseCallback<T> {
    /**
     * T is the type of the response the request produces.
     */
    void onResponse(T response);
}
