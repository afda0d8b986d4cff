// Stand-in for Firebase Authentication's GoogleAuthProvider: makes the credential of a Google sign-in.
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
