// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount: the account carried by
// the sign-in result intent (see GoogleSignInApi).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Unlike the real account, keeps no id, ID token or scopes.
 */
public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    GoogleSignInAccount(String email, String displayName, Uri photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
