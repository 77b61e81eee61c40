// Stands in for the Facebook SDK's login button: a click logs in the device's account, whose email is the
// system property "signin.facebook.email" ("-" for an account without email; unset cancels).
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Continue with Facebook");
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        // Reads a system property instead of opening the Facebook login flow.
        setOnClickListener(v -> {
            String email = System.getProperty("signin.facebook.email", "");
            if (email.isEmpty()) callback.onCancel();
            else callback.onSuccess(new LoginResult(new AccessToken(email.equals("-") ? "" : email)));
        });
    }
}
