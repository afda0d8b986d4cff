// Stand-in for Firebase Authentication's FirebaseUser: a signed-in user (the stand-in signs no one in).
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();
}
