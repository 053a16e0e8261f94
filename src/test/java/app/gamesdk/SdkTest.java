/*
 * Shared setup for the Robolectric tests. Before each test it resets the HttpClient and GameSdk
 * singletons and starts a MockWebServer. It builds an Activity, initializes GameSdk with config()
 * and points the "eur" entry of every host table at the server. It then runs onCreate and onStart.
 * Subclasses queue replies with respond, run SDK calls through answer, and read requests back with
 * nextRequest or server.takeRequest.
 */
package app.gamesdk;

import android.app.Activity;
import android.net.Uri;

import core.HttpClient;
import core.ResultCallback;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// a GameSdk set up as a game does, its hosts pointed at a MockWebServer
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected final MockWebServer server = new MockWebServer();
    protected GameSdk sdk;
    protected Activity activity;

    @Before
    public void setUp() throws Exception {
        // HttpClient keeps its first instance, so the private static field is cleared by
        // reflection. Otherwise a client built in an earlier test would be reused.
        Field client = HttpClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        // Done in the same step as the HttpClient reset, so both singletons are rebuilt from this
        // test's config.
        GameSdk.instance = null;
        server.start();
        activity = Robolectric.setupActivity(Activity.class);
        sdk = GameSdk.getInstance();
        sdk.init(config());
        // "eur" matches config().region. The http URL keeps its scheme, because HttpClient only
        // adds https when "://" is missing.
        for (HashMap<String, String> hosts : sdk.hostMap.values()) {
            hosts.put("eur", "http://127.0.0.1:" + server.getPort());
        }
        // Mirrors a game's Activity start before any test runs.
        sdk.onCreate(activity);
        sdk.onStart();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    protected static GameSdkConfig config() {
        GameSdkConfig config = new GameSdkConfig();
        // Robolectric's application context, which also backs SessionStore's preferences in these
        // tests.
        config.context = RuntimeEnvironment.getApplication();
        config.appId = "app1";
        config.appKey = "key1";
        config.appSecret = "secret1";
        config.region = "eur";
        config.environment = "sandbox";
        config.supportUrl = "https://support.example/help";
        config.udidSeed = "seed";
        return config;
    }

    // runs a job and waits for its answer
    protected static JSONObject answer(Consumer<ResultCallback> job) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        // ResultCallback has one method, so result::complete fits; its boolean return is ignored.
        job.accept(result::complete);
        // Without an answer within 5 seconds, get throws a TimeoutException and the test fails; an
        // answer that is not JSON also throws.
        return new JSONObject(result.get(5, TimeUnit.SECONDS));
    }

    protected void respond(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    protected static String login(int accountType) {
        // A successful login reply whose data holds token1, user1, the given account type and an
        // email.
        return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"accessToken\":\"token1\",\"userId\":\"user1\","
                + "\"accountType\":" + accountType + ",\"userEmail\":\"a@b.example\"}}";
    }

    // the path and form fields of the next request
    protected Map<String, String> nextRequest() throws Exception {
        // Returns the oldest unread request; after 5 seconds with none it returns null.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        Map<String, String> form = new HashMap<>();
        form.put("path", request.getPath());
        for (String field : request.getBody().readUtf8().split("&")) {
            // Limit 2 keeps any "=" inside the value. "+" is turned into a space before
            // Uri.decode, so "Ada+Lovelace" and "Ada%20Lovelace" both read "Ada Lovelace", while
            // an encoded "%2B" still decodes to "+".
            String[] pair = field.split("=", 2);
            form.put(pair[0], pair.length > 1 ? Uri.decode(pair[1].replace('+', ' ')) : "");
        }
        return form;
    }
}
