/* Stand-in for Google Sign-In's client: p() is the sign-in Intent. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    public Intent p() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
