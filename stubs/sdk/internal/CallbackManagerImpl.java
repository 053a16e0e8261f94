/*
 * Stand-in for the Facebook SDK's callback manager, which is not served here: it hands an activity
 * result to the handler registered for its request code. RESULT_OK is a success, an EXTRA_ERROR
 * extra an error, anything else a cancel.
 */
package internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManagerImpl implements CallbackManager {
    public static final String EXTRA_ERROR = "error";

    private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

    public enum RequestCodeOffset {
        Login, Share;

        public int toRequestCode() {
            return 0xface + ordinal();
        }
    }

    // result turns the result Intent of a success into what onSuccess gets
    public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, Function<Intent, T> result) {
        handlers.put(requestCode, (resultCode, data) -> {
            if (data != null && data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(result.apply(data));
            } else {
                callback.onCancel();
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
        if (handler != null) {
            handler.accept(resultCode, data);
        }
        return handler != null;
    }
}
