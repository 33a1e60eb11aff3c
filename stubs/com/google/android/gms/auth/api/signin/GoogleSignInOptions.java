// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions: the options of the
// sign-in API. They are accepted as built; the host's sign-in screen decides what it returns.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions implements Api.ApiOptions.Optional {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        /**
         * Every request call above is dropped in this stub, unlike the real builder, which keeps
         * them.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
