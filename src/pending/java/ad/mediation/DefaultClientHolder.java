/*
 * Holds a single static network client, built once at class load.
 */
package ad.mediation;

public final class DefaultClientHolder {
    public static final NetworkClient DEFAULT_CLIENT = new NetworkClient(new RequestDispatcher(ForegroundRunnable.create()));
}
