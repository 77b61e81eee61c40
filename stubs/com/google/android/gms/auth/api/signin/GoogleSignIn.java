// Stands in for Google Sign-In: the device's account is the email in the system property "signin.google.email".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * Ignores data, which the real call reads.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = System.getProperty("signin.google.email", "");
        if (email.isEmpty()) return Tasks.forException(new ApiException("sign-in cancelled"));
        return Tasks.forResult(new GoogleSignInAccount(email));
    }
}
