// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Sign-In, a sign-in service): a signed-in account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;

    public GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
