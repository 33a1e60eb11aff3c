// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi: the sign-in screen belongs
// to the host. getSignInIntent returns an intent with the fixed action SIGN_IN_ACTION for the host
// to answer; getSignInResultFromIntent turns the answered intent's extras ("email",
// "displayName", "photoUrl") into the account. No email (or no intent) means no success.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
    String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /**
     * The client is ignored here. The real API builds the intent from the client's sign-in
     * options.
     */
    default Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(SIGN_IN_ACTION);
    }

    default GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            // GoogleSignInStatusCodes.SIGN_IN_CANCELLED
            return new GoogleSignInResult(null, new Status(12501));
        }
        String email = data.getStringExtra("email");
        if (email == null || email.isEmpty()) {
            // GoogleSignInStatusCodes.SIGN_IN_FAILED
            return new GoogleSignInResult(null, new Status(12500));
        }
        String photoUrl = data.getStringExtra("photoUrl");
        GoogleSignInAccount account = new GoogleSignInAccount(email, data.getStringExtra("displayName"),
                photoUrl == null ? null : Uri.parse(photoUrl));
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }
}
