// Stand-in for the SuperAwesome SDK's ad events (interstitial, video and banner API).
package tv.superawesome.sdk.publisher;

public enum SAEvent { adLoaded, adAlreadyLoaded, adEmpty, adFailedToLoad, adShown, adFailedToShow, adClicked, adEnded, adClosed }
