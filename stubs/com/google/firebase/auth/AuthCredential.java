// Stands in for Firebase Authentication's credential: the account email its provider vouches for.
package com.google.firebase.auth;

public class AuthCredential {
    final String email;

    AuthCredential(String email) {
        this.email = email;
    }
}
