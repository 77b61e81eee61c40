// Stands in for Firebase's Google provider: the Google stand-in's id token is the account email.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
