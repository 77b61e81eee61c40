/*
 * Fixed English texts for the dialogs about no connection, an active VPN and the service being
 * down, plus the retry and exit button labels.
 */
package messages;

/**
 * Texts of the no-connection, VPN and unavailable dialogs.
 */
public class DialogStrings {
    public static final String noConnectionTitle = "No connection";
    public static final String noConnectionMessage = "Check your internet connection and try again";
    public static final String retryButton = "Retry";
    public static final String exitButton = "Exit";
    public static final String vpnMessage = "Please turn off your VPN to continue";
    public static final String unavailableMessage = "The service is not available at the moment, try again later";
}
