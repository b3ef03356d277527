// Stand-in for Firebase's sign-in service, which is not rebuilt here: the two members the app calls.
// There is no session to end, so signOut does nothing.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public void signOut() {
    }
}
