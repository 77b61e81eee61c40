// Stands in for Google Sign-In's account: its id token is the account email.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getIdToken() {
        return email;
    }
}
