/* Stand-in for the Facebook SDK's CallbackManager: see internal.CallbackManagerImpl. */
package com.facebook;

import android.content.Intent;

import internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
