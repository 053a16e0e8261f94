/*
 * Stand-in for the Facebook SDK's LoginManager, which is not served here: logInWithReadPermissions()
 * starts the login Intent for a result; the user who signed in comes back as the EXTRA_USER_* extras.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

import internal.CallbackManagerImpl;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_USER_NAME = "userName";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), callback,
                data -> new LoginResult(new AccessToken(data.getStringExtra(EXTRA_USER_ID),
                        data.getStringExtra(EXTRA_USER_NAME))));
    }

    /**
     * Unlike the SDK, which throws a FacebookException when a publish or manage permission is
     * passed here, this stub puts any permissions into the Intent unchecked.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                        .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions)),
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }
}
