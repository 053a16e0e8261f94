/* Stand-in for the Facebook SDK's AccessToken: the user who signed in, as Graph's /me tells it. */
package com.facebook;

public class AccessToken {
    final String userId;
    final String userName;

    public AccessToken(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }
}
