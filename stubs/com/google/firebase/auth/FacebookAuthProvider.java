// Stands in for Firebase's Facebook provider: the Facebook stand-in's access token is the account email.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(accessToken);
    }
}
