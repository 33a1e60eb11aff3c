// Stand-in for com.google.firebase.auth.FirebaseAuth: the app only obtains the instance; it holds
// nothing and signs nobody in.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    /**
     * This stub never throws. The real one throws when no FirebaseApp has been initialized.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }
}
