// Stand-in for Firebase Authentication's AuthCredential: the proof a sign-in offers.
package com.google.firebase.auth;

public class AuthCredential {
    AuthCredential() {
    }
}
