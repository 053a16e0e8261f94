/*
 * Runs GameSdk calls against the MockWebServer prepared by SdkTest. Each case queues a reply with
 * respond and runs a call through answer. It then checks the answer's code, the recorded request
 * and the values left in SessionStore. The cases cover init checks, guest and account login with
 * signing, clearing local data, the UDID, geo info, account deletion, error codes, the support and
 * share intents, and event tracking read back through Robolectric's log capture.
 */
package app.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import core.ErrorCode;
import core.SessionStore;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GameSdkTest extends SdkTest {

    @Test
    public void initRefusesAnInvalidConfigAndStoresTheAdvertisingIdAsSessionId() throws Exception {
        // Forces getInstance to build a new object. From here on the inherited sdk field still
        // refers to the instance made in setUp.
        GameSdk.instance = null;
        GameSdkConfig invalid = config();
        invalid.appSecret = null;
        GameSdk.getInstance().init(invalid);
        // A config whose isValid is false, because appSecret is null, is expected to leave config
        // unset.
        assertNull(GameSdk.getInstance().config);

        String first = awaitSessionId();
        // Wipes SessionStore, so the id awaited next must be written again by the second init.
        sdk.clearLocalData();
        GameSdk.getInstance().init(config());
        // The same id after the wipe shows it is rebuilt from the device rather than drawn anew on
        // each init.
        assertEquals(first, awaitSessionId());
    }

    private String awaitSessionId() throws InterruptedException {
        // The session id is written asynchronously. This polls up to 100 times at 50 ms, about 5
        // seconds, while it is still "".
        for (int i = 0; i < 100 && SessionStore.getSessionId(sdk.config.context).isEmpty(); i++) {
            Thread.sleep(50);
        }
        String sessionId = SessionStore.getSessionId(sdk.config.context);
        // 36 is the length of UUID text: 32 hex digits plus 4 hyphens.
        assertEquals(36, sessionId.length());
        return sessionId;
    }

    @Test
    public void guestLoginPostsASignedFormAndStoresTheSession() throws Exception {
        respond(login(ErrorCode.ACCOUNT_TYPE_GUEST));
        assertEquals(0, answer(sdk::guestLogin).getInt("code"));

        RecordedRequest request = server.takeRequest();
        assertEquals("/api/sonyuser/v1/guest_login", request.getPath());
        assertEquals("app1", request.getHeader("appId"));
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("deviceUdid=" + sdk.getUdid()));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret1".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // Recomputes the signature as HttpClient.sign does. %064x on a positive BigInteger pads to
        // 64 digits, so a digest whose first byte is 0x0a still starts with "0a", as the per-byte
        // %02x does.
        String sign = String.format("%064x", new BigInteger(1, mac.doFinal(body.getBytes(StandardCharsets.UTF_8))));
        assertEquals(sign, request.getHeader("sign"));

        assertEquals("token1", sdk.getAccessToken());
        assertEquals("user1", sdk.getUserId());
        assertEquals(ErrorCode.ACCOUNT_TYPE_GUEST, sdk.getAccountType());
        assertEquals("a@b.example", sdk.getUserEmail());
    }

    @Test
    public void accountLoginStoresAnAccountAndNothingWhenThereIsNone() throws Exception {
        // The SDK passes the code through, but with an empty accessToken it is expected to store
        // nothing.
        respond("{\"code\":0,\"msg\":\"ok\",\"data\":{\"accessToken\":\"\"}}");
        assertEquals(0, answer(sdk::accountLogin).getInt("code"));
        assertEquals("", sdk.getAccessToken());

        respond(login(2));
        assertEquals(0, answer(sdk::accountLogin).getInt("code"));
        // nextRequest takes the oldest unread request, which here is the one from the first
        // accountLogin; both calls use the same path.
        assertEquals("/api/sonyuser/v1/account_login", nextRequest().get("path"));
        assertEquals("token1", sdk.getAccessToken());
        assertEquals(2, sdk.getAccountType());
    }

    @Test
    public void sessionIsClearedAndUdidFollowsTheDevice() throws Exception {
        respond(login(2));
        answer(sdk::guestLogin);
        sdk.clearLocalData();
        assertEquals("", sdk.getAccessToken());
        assertEquals("", sdk.getUserId());
        // After clearing, account type falls back to SessionStore's default of 0.
        assertEquals(0, sdk.getAccountType());
        assertEquals("", sdk.getUserEmail());

        String udid = sdk.getUdid();
        assertEquals(udid, sdk.getUdid());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        // Changing ANDROID_ID is expected to change the UDID, while two reads with the same
        // ANDROID_ID match.
        assertNotEquals(udid, sdk.getUdid());
    }

    @Test
    public void getGeoInfoAnswersTheServersAnswer() throws Exception {
        respond("{\"code\":0,\"msg\":\"ok\",\"data\":{\"ip\":\"127.0.0.1\"}}");
        JSONObject geo = answer(sdk::getGeoInfo);
        assertEquals("127.0.0.1", geo.getJSONObject("data").getString("ip"));
        assertEquals("/api/sonyuser/v1/device_ip_geo", nextRequest().get("path"));
    }

    @Test
    public void deleteGameAccountSendsTheAccessToken() throws Exception {
        // Stored directly, so HttpClient picks it up from SessionStore when building the request.
        SessionStore.setAccessToken(sdk.config.context, "token1");
        respond("{\"code\":0,\"msg\":\"ok\"}");
        assertEquals(0, answer(cb -> sdk.deleteGameAccount("ext", cb)).getInt("code"));
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/sonyuser/v1/delete_game_account", request.getPath());
        assertEquals("token1", request.getHeader("accessToken"));
        // The exact body shows that cpExtInfo is the only form field sent.
        assertEquals("cpExtInfo=ext", request.getBody().readUtf8());
    }

    @Test
    public void networkFailureAndABodyThatIsNoJsonAreErrors() throws Exception {
        respond("<html>");
        // "<html>" is not JSON, so the answer carries JSON_PARSE_ERROR (1002) rather than a server
        // code.
        assertEquals(ErrorCode.JSON_PARSE_ERROR, answer(sdk::guestLogin).getInt("code"));
        // After shutdown the connection fails, which is expected to answer NETWORK_ERROR (1001).
        server.shutdown();
        assertEquals(ErrorCode.NETWORK_ERROR, answer(sdk::guestLogin).getInt("code"));
    }

    @Test
    public void openCustomerSupportCenterViewsTheSupportUrl() {
        sdk.openCustomerSupportCenter(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URL is config().supportUrl, opened as given.
        assertEquals("https://support.example/help", intent.getDataString());
    }

    @Test
    public void shareContentStartsAChooserAndAnswersItsResult() throws Exception {
        JSONObject result = answer(cb -> {
            sdk.shareContent("hello", null, activity, cb);
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The started intent is a chooser; the share intent itself travels inside
            // EXTRA_INTENT.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));
            // Feeding request code 10101 back inside the job completes the callback before answer
            // starts waiting.
            sdk.onActivityResult(10101, Activity.RESULT_OK, null);
        });
        assertEquals(0, result.getInt("code"));
    }

    @Test
    public void trackCallsDeliverTheirEventsAndSkipAnEmptyName() {
        sdk.trackSegmentEvent("level_up", Map.of("level", 3));
        // Null properties are expected to log as an empty map, "{}".
        sdk.trackSegmentEvent("tutorial", null);
        Bundle values = new Bundle();
        values.putInt("level", 3);
        sdk.trackFirebaseEvent("level_up", values);
        sdk.trackAppsFlyerEvent("level_up", Map.of("level", 3));
        // An empty name is expected to be skipped, so the AppsFlyer tag gets one entry, and an
        // error is logged under "GameSdk" at Logger.error's level.
        sdk.trackAppsFlyerEvent("", Map.of("level", 3));

        assertEquals("track level_up {level=3}", ShadowLog.getLogsForTag("Segment").get(0).msg);
        assertEquals("track tutorial {}", ShadowLog.getLogsForTag("Segment").get(1).msg);
        assertEquals("logEvent level_up Bundle[{level=3}]", ShadowLog.getLogsForTag("Firebase").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("AppsFlyer").size());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("GameSdk").stream()
                .filter(log -> log.msg.contains("eventName is missing")).findFirst().get().type);
    }
}
