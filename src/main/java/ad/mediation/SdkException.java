/*
 * Abstract checked exception base that carries only a message.
 */
package ad.mediation;

public abstract class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
