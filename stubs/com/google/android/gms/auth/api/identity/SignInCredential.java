// Stand-in for Google Identity's SignInCredential (see Identity.kt).
package com.google.android.gms.auth.api.identity;

public class SignInCredential {
    private final String id;
    private final String password;
    private final String googleIdToken;

    public SignInCredential(String id, String password, String googleIdToken) {
        this.id = id;
        this.password = password;
        this.googleIdToken = googleIdToken;
    }

    public String getId() { return id; }
    public String getPassword() { return password; }
    public String getGoogleIdToken() { return googleIdToken; }
}
