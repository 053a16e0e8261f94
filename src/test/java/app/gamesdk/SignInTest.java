/*
 * Tests the flows that start another Activity, Google and Facebook sign-in and binding plus photo
 * sharing, through the signIn helper. signIn runs the job, checks the action and request code of
 * the Intent it started, and feeds a result back through sdk.onActivityResult. Replies queued on
 * the MockWebServer let the tests check the form sent afterwards and the stored session.
 */
package app.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import core.ErrorCode;
import core.ResultCallback;
import core.SessionStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.BiConsumer;

import internal.CallbackManagerImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SignInTest extends SdkTest {
    /**
     * Facebook's login request code comes from its offset table, not from a fixed number.
     */
    private static final int FACEBOOK_LOGIN = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    /**
     * Stands in as the Google sign-in result; given and family names are expected to be joined
     * with a space.
     */
    private final Intent googleUser = new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g1")
            .putExtra(GoogleSignIn.EXTRA_GIVEN_NAME, "Ada").putExtra(GoogleSignIn.EXTRA_FAMILY_NAME, "Lovelace");
    private final Intent facebookUser = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "f1")
            .putExtra(LoginManager.EXTRA_USER_NAME, "Ada L");

    // starts a sign-in job, checks the Intent it started and hands it the user's result
    private JSONObject signIn(BiConsumer<ResultCallback, Activity> job, String action, int requestCode,
                              int resultCode, Intent result) throws Exception {
        return answer(cb -> {
            job.accept(cb, activity);
            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(action, started.intent.getAction());
            assertEquals(requestCode, started.requestCode);
            sdk.onActivityResult(requestCode, resultCode, result);
        });
    }

    @Test
    public void loginGoogleLogsInTheGoogleUser() throws Exception {
        respond(login(2));
        // 9001 is the request code the Google sign-in flow is expected to use.
        signIn(sdk::loginGoogle, GoogleSignIn.ACTION_SIGN_IN, 9001, Activity.RESULT_OK, googleUser);
        Map<String, String> form = nextRequest();
        assertEquals("/api/sonyuser/v1/sns_login", form.get("path"));
        // thirdPartyType is "2" for Google and "3" for Facebook, and the stored account type
        // follows the reply's value.
        assertEquals("2", form.get("thirdPartyType"));
        assertEquals("g1", form.get("thirdPartyUserId"));
        assertEquals("Ada Lovelace", form.get("thirdPartyNickname"));
        assertEquals(2, sdk.getAccountType());
        assertEquals("token1", sdk.getAccessToken());
    }

    @Test
    public void bindGoogleBindsAGuestAccountOnly() throws Exception {
        // With no stored account the type is 0, not guest, so binding is refused at once and no
        // Activity is started.
        assertEquals(ErrorCode.NOT_GUEST_ACCOUNT, answer(cb -> sdk.bindGoogle(cb, activity)).getInt("code"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Only a guest account type lets binding go ahead.
        SessionStore.setAccountType(sdk.config.context, ErrorCode.ACCOUNT_TYPE_GUEST);
        respond("{\"code\":0,\"msg\":\"ok\"}");
        signIn(sdk::bindGoogle, GoogleSignIn.ACTION_SIGN_IN, 9001, Activity.RESULT_OK, googleUser);
        Map<String, String> form = nextRequest();
        assertEquals("/api/sonyuser/v1/sns_binding", form.get("path"));
        assertEquals("2", form.get("thirdPartyType"));
    }

    @Test
    public void loginFacebookLogsInTheFacebookUser() throws Exception {
        respond(login(3));
        signIn(sdk::loginFacebook, LoginManager.ACTION_LOGIN, FACEBOOK_LOGIN, Activity.RESULT_OK, facebookUser);
        Map<String, String> form = nextRequest();
        assertEquals("/api/sonyuser/v1/sns_login", form.get("path"));
        assertEquals("3", form.get("thirdPartyType"));
        assertEquals("f1", form.get("thirdPartyUserId"));
        assertEquals("Ada L", form.get("thirdPartyNickname"));
        assertEquals(3, sdk.getAccountType());
    }

    @Test
    public void bindFacebookBindsAGuestAccountOnly() throws Exception {
        // Account type 2 is not a guest, so binding is refused as with no account.
        SessionStore.setAccountType(sdk.config.context, 2);
        assertEquals(ErrorCode.NOT_GUEST_ACCOUNT, answer(cb -> sdk.bindFacebook(cb, activity)).getInt("code"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        SessionStore.setAccountType(sdk.config.context, ErrorCode.ACCOUNT_TYPE_GUEST);
        respond("{\"code\":0,\"msg\":\"ok\"}");
        signIn(sdk::bindFacebook, LoginManager.ACTION_LOGIN, FACEBOOK_LOGIN, Activity.RESULT_OK, facebookUser);
        Map<String, String> form = nextRequest();
        assertEquals("/api/sonyuser/v1/sns_binding", form.get("path"));
        assertEquals("3", form.get("thirdPartyType"));
    }

    @Test
    public void cancelledSignInsAreAnswered() throws Exception {
        // A cancelled Facebook sign-in answers LOGIN_CANCELLED, while a cancelled Google one
        // answers LOGIN_FAILED.
        assertEquals(ErrorCode.LOGIN_CANCELLED, signIn(sdk::loginFacebook, LoginManager.ACTION_LOGIN,
                FACEBOOK_LOGIN, Activity.RESULT_CANCELED, null).getInt("code"));
        assertEquals(ErrorCode.LOGIN_FAILED, signIn(sdk::loginGoogle, GoogleSignIn.ACTION_SIGN_IN,
                9001, Activity.RESULT_CANCELED, null).getInt("code"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharePhotoSharesAnImageAndAnswersItsResult() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 4×4 ARGB image compressed at quality 100 is enough for a readable file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int share = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();
        BiConsumer<ResultCallback, Activity> sharePhoto = (cb, a) -> sdk.sharePhoto("#win", image.getPath(), a, cb);
        // An empty result Intent counts as success, code 0; an EXTRA_ERROR extra turns the same
        // flow into SHARE_FAILED.
        assertEquals(0, signIn(sharePhoto, ShareDialog.ACTION_SHARE, share, Activity.RESULT_OK, new Intent())
                .getInt("code"));
        assertEquals(ErrorCode.SHARE_FAILED, signIn(sharePhoto, ShareDialog.ACTION_SHARE, share, Activity.RESULT_OK,
                new Intent().putExtra(CallbackManagerImpl.EXTRA_ERROR, "no network")).getInt("code"));

        // A path with ".none" appended does not exist, so the call answers SHARE_FAILED with its
        // own message and does not wait for a share result.
        JSONObject missing = answer(cb -> sdk.sharePhoto("#win", image.getPath() + ".none", activity, cb));
        assertEquals(ErrorCode.SHARE_FAILED, missing.getInt("code"));
        assertEquals("share image error - image not found", missing.getString("msg"));
    }
}
