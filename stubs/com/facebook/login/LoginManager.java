// Stands in for the Facebook SDK's login manager.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here; the Facebook SDK's logOut clears the current token and profile.
     */
    public void logOut() {
    }
}
