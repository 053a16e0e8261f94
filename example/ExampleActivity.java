/*
 * Starts the SDK from a game's Activity. onCreate fills a GameSdkConfig and calls init. If a
 * system property is set, it points every host table at one address. It then calls sdk.onCreate
 * and starts a guest login whose JSON answer is only logged. The later lifecycle callbacks and
 * onActivityResult are passed on to the same GameSdk object, so the SDK follows the Activity's
 * life in order.
 */
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.gamesdk.GameSdk;
import app.gamesdk.GameSdkConfig;

import java.util.HashMap;

// A game's Activity: it starts GameSdk, forwards its lifecycle to it and logs in as a guest.
public class ExampleActivity extends Activity {
    /**
     * GameSdk.getInstance hands back one shared object, so every lifecycle forward below reaches
     * the same SDK that init configured.
     */
    private final GameSdk sdk = GameSdk.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSdkConfig config = new GameSdkConfig();
        config.context = getApplicationContext();
        config.appId = "example-app";
        config.appKey = "example-key";
        config.appSecret = "example-secret";
        config.region = "eur";
        config.environment = "sandbox";
        config.supportUrl = "https://support.example/";
        config.udidSeed = "example";
        // Must run before the host rewrite and sdk.onCreate, since both work on the configured
        // SDK.
        sdk.init(config);

        // -Dgamesdk.host=http://127.0.0.1:PORT points GameSdk at the stand-in server
        String host = System.getProperty("gamesdk.host");
        // Without the property the host tables keep their values; with it, only the entry for
        // config.region is replaced, in every table.
        if (host != null) {
            for (HashMap<String, String> hosts : sdk.hostMap.values()) {
                hosts.put(config.region, host);
            }
        }

        // Comes after the host rewrite, so the guest login on the next line already goes to the
        // overridden host.
        sdk.onCreate(this);
        sdk.guestLogin(json -> Log.i("ExampleActivity", "guestLogin: " + json));
    }

    @Override
    protected void onStart() {
        // Start and resume call super first and then the SDK; pause, stop and destroy below call
        // the SDK first and then super, mirroring that order.
        super.onStart();
        sdk.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        sdk.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        sdk.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in and share flows started by the SDK get their answer only through this call, so
        // dropping it leaves their callbacks unanswered.
        sdk.onActivityResult(requestCode, resultCode, data);
    }
}
