/* Stand-in for Google Sign-In's options: l is the default sign-in, Builder.a() builds. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions l = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions();
        }
    }
}
