/* Stand-in for Google Sign-In's account: D0() id, z0() display name, C0() given name, B0() family name. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String givenName;
    private final String familyName;

    GoogleSignInAccount(String id, String displayName, String givenName, String familyName) {
        this.id = id;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String D0() {
        return id;
    }

    public String z0() {
        return displayName;
    }

    public String C0() {
        return givenName;
    }

    public String B0() {
        return familyName;
    }
}
