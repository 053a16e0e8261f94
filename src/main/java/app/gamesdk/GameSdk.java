/*
 * Wraps social sign-in, photo and system sharing, in-app billing, analytics and the game backend's
 * HTTP endpoints behind one singleton that the host app drives. The host calls getInstance, then
 * init with a config, which builds the region host tables, logger and HTTP client, then onCreate
 * with its activity, and must forward onStart and onActivityResult. Login, bind and share calls
 * park their caller in pendingCallback, and the SDK callbacks registered in onCreate answer it
 * later; purchases park theirs in paymentCallback. Pending purchase state lives in SessionStore,
 * so the next billing initialization resumes or clears an interrupted purchase.
 */
package app.gamesdk;

import listeners.ConsumeListener;
import listeners.PurchaseVerifyListener;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.aplusjapan.sdk.IABUtil.PurchaseInfo;
import com.aplusjapan.sdk.IABUtil.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import tasks.Task;

import billing.BillingClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.DeviceInfo;
import core.ErrorCode;
import core.HttpClient;
import core.LogManager;
import core.Logger;
import core.ResultCallback;
import core.SessionStore;
import core.StringUtils;

import sharing.ShareResult;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import internal.CallbackManagerImpl;

/***
 * Wrapper class of Facebook Google Firebase Segment AppsFlyer SDKs
 */

public class GameSdk {

    // ------------Facebook---------------------
    // DependencyInjection
    public CallbackManager callbackManager;
    /**
     * Created in onCreate on the host activity. sharePhoto shows it, and its outcome reaches
     * pendingCallback through the share callbacks registered on callbackManager.
     */
    public ShareDialog shareDialog;
    /**
     * Set to 1 by loginFacebook and to 2 by bindFacebook. The Graph request callback in onCreate
     * reads it to choose between thirdPartyLogin and bindThirdParty, and with any other value it
     * calls neither. Being static, it is shared by every instance.
     */
    public static int facebookLoginMode;

    // ------------Google---------------------
    // DependencyInjection
    public GoogleSignInClient googleSignInClient;
    /**
     * Set to 1 by loginGoogle and to 2 by bindGoogle. onActivityResult reads it for request code
     * 9001 to choose between logging in and binding with the signed-in account.
     */
    public static int googleLoginMode;

    // ------------Firebase---------------------

    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Holds the lazily created singleton. getInstance fills it on first use, and later calls
     * return the same object.
     */
    public static GameSdk instance;

    //Dependency Injection - fields of SDK client
    public GameSdkConfig config;
    /**
     * Built by init from the app id, key and secret. Every backend request in this class goes
     * through its request method with a host, a path and a string map as body.
     */
    public HttpClient httpClient;
    /**
     * Assigned only in init, so onCreate and every method that logs need init to have succeeded
     * first.
     */
    public Logger logger;

    //Dependency Injection - customized endpoint
    public final HashMap<String, HashMap<String, String>> hostMap = new HashMap<>();
    //<String service, HashMap<String region, String host>>

    //billing

    //Dependency Injection
    public BillingClient billingClient;

    // store callback functions
    public ResultCallback pendingCallback = null;
    /**
     * Set by pay just before the purchase flow starts and read by onBillingError. Because it is
     * separate from pendingCallback, a login or share started during a purchase does not replace
     * it.
     */
    public ResultCallback paymentCallback = null;

    /**
     * Becomes true only in onBillingInitialized. getProductPrices and pay test it before touching
     * billingClient, which stays null when the billing service was not available in onCreate.
     */
    public boolean billingReady = false;

    // Singleton pattern creation method
    public static synchronized GameSdk getInstance() {
        // The method is synchronized, so two threads calling it at the same moment cannot each
        // create their own instance.
        if (instance == null) {
            instance = new GameSdk();
        }
        return instance;
    }

    // ------------------- System start  ---------------------
    // activity lifecycle hooks
    public void onCreate(Activity activity) {
        // Needs init to have run, because logger and config are read here. It builds the Google
        // sign-in client with default options, registers the Facebook login and share callbacks on
        // one CallbackManager, and creates the billing client when the service is available.
        logger.debug("SampleGameSDK", "GameSDK GameSDK onCreate");
        googleSignInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .build());

        // THIRD_PARTY_LOGIN
        callbackManager = CallbackManager.Factory.create();
        // Registered once here. Every Facebook login outcome, for loginFacebook and for
        // bindFacebook alike, comes back through this callback after onActivityResult forwards the
        // result to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult result) {
                        // The login result carries only an access token, so a Graph me request
                        // fetches the user's id and name before any backend call is made. Its
                        // answer arrives asynchronously in the lambda below.
                        GraphRequest request = GraphRequest.newMeRequest(
                                result.getAccessToken(),
                                (object, response) -> {
                                    // Both start empty, so a null Graph object leads
                                    // thirdPartyLogin or bindThirdParty to reject the empty id
                                    // with LOGIN_FAILED instead of sending it to the backend.
                                    String userId = "";
                                    String userDisplayName = "";
                                    try {
                                        if (object != null) {
                                            userId = object.getString("id");
                                        }
                                        if (object != null) {
                                            userDisplayName = object.getString("name");
                                        }
                                        // Mode 1 comes from loginFacebook and mode 2 from
                                        // bindFacebook. On this Facebook path the provider type
                                        // sent to the backend is always "3".
                                        if (facebookLoginMode == 1) {
                                            thirdPartyLogin("3", userId, userDisplayName, pendingCallback);
                                        } else if (facebookLoginMode == 2) {
                                            bindThirdParty("3", userId, userDisplayName, pendingCallback);
                                        }
                                    } catch (JSONException e) {
                                        // getString throws when the id or name key is absent. That
                                        // case is reported to pendingCallback as LOGIN_FAILED with
                                        // the parser's message, and no backend call is made.
                                        e.printStackTrace();
                                        JSONObject results = new JSONObject();
                                        try {
                                            results.put("code", ErrorCode.LOGIN_FAILED);
                                            results.put("msg", e.getLocalizedMessage());
                                        } catch (JSONException exception) {
                                            exception.printStackTrace();
                                        }
                                        pendingCallback.onResult(results.toString());
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Limits the Graph response to the two keys that the callback above reads.
                        parameters.putString("fields", "id, name");
                        request.setParameters(parameters);
                        // Runs the request in the background. The lambda above fires once the
                        // Graph response arrives, so onSuccess returns before any result is known.
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login is reported with LOGIN_CANCELLED, and no Graph or
                        // backend request is made.
                        JSONObject results = new JSONObject();
                        try {
                            results.put("code", ErrorCode.LOGIN_CANCELLED);
                            results.put("msg", "SDK_CLIENT_ERROR_ACCOUNT_FB_LOGIN_CANCEL");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        pendingCallback.onResult(results.toString());
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Facebook errors reach pendingCallback as LOGIN_FAILED, carrying the
                        // exception's localized message.
                        JSONObject results = new JSONObject();
                        try {
                            results.put("code", ErrorCode.LOGIN_FAILED);
                            results.put("msg", e.getLocalizedMessage());
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                        pendingCallback.onResult(results.toString());
                    }
                });

        // SHARE_WITH_FRIENDS
        shareDialog = new ShareDialog(activity);
        // Uses the same callbackManager as login, so a result under the Share request code,
        // forwarded from onActivityResult, lands in these callbacks.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<ShareResult>() {
            @Override
            public void onSuccess(ShareResult result) {
                logger.info("fb share success");
                // Success is written as a literal JSON string with code 0, which follows the code
                // 0 success convention that the other results use.
                pendingCallback.onResult("{\"code\":0,\"msg\":\"ok\"}");
            }

            @Override
            public void onCancel() {
                logger.info("fb share cancel");
                JSONObject results = new JSONObject();
                try {
                    results.put("code", ErrorCode.SHARE_CANCELLED);
                    results.put("msg", "facebook share cancelled");
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                pendingCallback.onResult(results.toString());
            }

            @Override
            public void onError(FacebookException e) {
                logger.error("fb share error, err=%s", e.getMessage());
                JSONObject results = new JSONObject();
                try {
                    results.put("code", ErrorCode.SHARE_FAILED);
                    results.put("msg", e.getMessage());
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                pendingCallback.onResult(results.toString());
            }
        });

        // When the service is missing, billingClient stays null and billingReady stays false, so
        // getProductPrices and pay answer BILLING_UNAVAILABLE.
        if (BillingClient.isServiceAvailable(config.context)) {
            // Dependency Injection
            billingClient = new BillingClient(config.context, config.licenseKey, null,
                    new BillingClient.BillingListener() {
                        @Override
                        public void onBillingInitialized() {
                            // Marks billing usable, then checks SessionStore for purchase work
                            // left over from an earlier run.
                            billingReady = true;
                            //check if needs to be validated in server or not
                            String iabPayLoad = SessionStore.getPurchasePayload(config.context);

                            // A stored payload is a receipt that onProductPurchased or the restore
                            // path below recorded. It is rebuilt and sent through
                            // sendBillingInfoToServer again, which verifies it or consumes it
                            // depending on the stored payment info.
                            if (!StringUtils.isEmpty(iabPayLoad)) {
                                try {
                                    JSONObject obj = new JSONObject(iabPayLoad);
                                    String responseData = obj.getString("responseData");
                                    String signature = obj.getString("signature");
                                    // Rebuilt from the same responseData and signature pair that
                                    // onProductPurchased and the restore path write.
                                    PurchaseInfo info = new PurchaseInfo(responseData, signature);
                                    sendBillingInfoToServer(GameSdk.this, info);
                                } catch (JSONException e) {
                                    // A malformed payload is only logged, and the stored value is
                                    // left as it is.
                                    e.printStackTrace();
                                }
                            } else {
                                //check if has interrupt
                                String localPaymentInfo = SessionStore.getPaymentInfo(config.context);
                                // With no payload but with stored payment info, pay started a
                                // purchase whose outcome was not recorded, so owned purchases are
                                // reloaded to find out whether it went through.
                                if (!StringUtils.isEmpty(localPaymentInfo)) {
                                    // StringUtils.toMap parses the JSON that pay stored. A null
                                    // result skips the recovery and leaves the payment info in
                                    // place.
                                    Map<String, String> paymentInfo = StringUtils.toMap(localPaymentInfo);
                                    if (paymentInfo != null) {
                                        String localProductId = paymentInfo.get("productId");

                                        billingClient.loadOwnedPurchases(new BillingClient.RestoreListener() {
                                            @Override
                                            public void onSuccess() {
                                                logger.debug("SampleGameSDK", "从GooglePlay刷新收据数据OK");
                                                // If the product that pay saved is now owned, its
                                                // receipt is saved as the payload and then verified,
                                                // in the same order that onProductPurchased uses.
                                                if (billingClient.isPurchased(localProductId)) {
                                                    PurchaseInfo p = billingClient.getPurchaseInfo(localProductId);
                                                    JSONObject obj = new JSONObject();
                                                    try {
                                                        obj.put("responseData", p.responseData);
                                                        obj.put("signature", p.signature);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    SessionStore.setPurchasePayload(config.context, obj.toString());
                                                    sendBillingInfoToServer(GameSdk.this, p);
                                                } else {
                                                    // The product is not owned, so the purchase did not
                                                    // complete. Clearing the marker lets pay accept a
                                                    // new order.
                                                    SessionStore.setPaymentInfo(config.context, "");
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                                // After a refresh failure the payment info stays
                                                // stored, so pay keeps answering PAYMENT_IN_PROGRESS
                                                // until something clears it.
                                                logger.debug("SampleGameSDK", "从GooglePlay刷新本地数据Error");
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onProductPurchased(String productId, PurchaseInfo p) {
                            // A null receipt is ignored. Otherwise the receipt is saved before it
                            // is sent, so if verification is interrupted the next billing
                            // initialization finds the payload and retries.
                            if (p != null) {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("responseData", p.responseData);
                                    obj.put("signature", p.signature);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                SessionStore.setPurchasePayload(config.context, obj.toString());
                                sendBillingInfoToServer(GameSdk.this, p);
                            }
                        }

                        @Override
                        public void onBillingError(int errorCode, Throwable error) {
                            // Clearing the payment info lets the next pay call proceed instead of
                            // being refused with PAYMENT_IN_PROGRESS.
                            SessionStore.setPaymentInfo(config.context, "");

                            logger.error("SampleGameSDK onBillingError: " + errorCode);
                            // Stays empty when no Throwable is given. The numeric errorCode is
                            // only logged and does not appear in the result.
                            String reason = "";
                            if (error != null) {
                                reason = error.getLocalizedMessage();
                            }

                            JSONObject results = new JSONObject();
                            try {
                                results.put("code", ErrorCode.BILLING_ERROR);
                                results.put("msg", reason);
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }

                            // Reported only when pay has set a callback. Errors that arrive before
                            // any pay call are only logged.
                            if (paymentCallback != null) {
                                paymentCallback.onResult(results.toString());
                            }
                        }

                        @Override
                        public void onPurchaseHistoryRestored() {
                            logger.debug("SampleGameSDK", "onPurchaseHistoryRestored()");

                            // Restoring purchase history also clears the in-progress payment
                            // marker, which unblocks pay.
                            SessionStore.setPaymentInfo(config.context, "");
                        }
                    });
        } else {
            billingReady = false;
        }
    }

    /**
     * Chooses between server verification and immediate consumption, based on whether the payment
     * info that pay stored is still present in SessionStore.
     */
    public static void sendBillingInfoToServer(GameSdk inst, PurchaseInfo purchaseInfo) {

        //check if needs to be validated in server or not
        String paymentInfoStr = SessionStore.getPaymentInfo(inst.config.context);
        // Cases: a null receipt does nothing. A receipt with no stored payment info is consumed
        // through ConsumeListener with no server call. A receipt with stored payment info is
        // posted for verification.
        if ((purchaseInfo == null) || (StringUtils.isEmpty(paymentInfoStr))) {
            if (purchaseInfo != null) {
                //consume the whatever purchased product
                inst.billingClient.consumePurchase(purchaseInfo.purchaseData.productId,
                        new ConsumeListener(inst));
            }
        } else {
            // The fields that pay stored, such as cpOrderId and productId, become the request
            // body, and the purchase token is added to them. If parsing fails, bodyData is null
            // and is passed on as null.
            Map<String, String> bodyData = StringUtils.toMap(paymentInfoStr);
            if (bodyData != null) {
                bodyData.put("iabPurchaseToken", purchaseInfo.purchaseData.purchaseToken);
            }

            // The payment table built in init is looked up by the configured region. For example,
            // the sandbox environment with region jp gives test-server.example:8004.
            HashMap<String, String> paymentMap = inst.hostMap.get("payment");
            String paymentHost = paymentMap.get(inst.config.region);

            inst.logger.info("GameSDK sendBillingInfoToServer, host=%s, will post billing data=%s",
                    paymentHost, bodyData);

            // PurchaseVerifyListener receives the server's answer together with the receipt that
            // was sent.
            inst.httpClient.request(paymentHost, "/api/payment/v1/google_iab", null,
                    null, bodyData, null, new PurchaseVerifyListener(inst, purchaseInfo));
        }
    }

    public void onStart() {
        logger.debug("SampleGameSDK", "GameSDK GameSDK onStart");
        // billingClient is null when billing was unavailable in onCreate. Otherwise it is
        // initialized once, and its onBillingInitialized listener is what sets billingReady.
        if (billingClient != null && !billingClient.isInitialized()) {
            billingClient.initialize();
        }
    }

    public void onStop() {
        logger.debug("SampleGameSDK", "GameSDK GameSDK onStop");
    }

    public void onResume() {
        logger.debug("SampleGameSDK", "GameSDK GameSDK onResume");
    }

    public void onPause() {
        logger.debug("SampleGameSDK", "GameSDK GameSDK onPause");
    }

    public void onDestroy() {
        logger.debug("SampleGameSDK", "GameSDK GameSDK onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9001 matches the request code that loginGoogle and bindGoogle pass to
        // startActivityForResult.
        if (requestCode == 9001) { //Google
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled. The catch
                // below reports that case as LOGIN_FAILED.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                logger.info("googleSignIn, userId=%s,userDisplayName=%s", account.getId(), account.getDisplayName());

                if (account.getId() != null) {
                    // Display name fallback: the display name, else given and family name joined
                    // by a space, else whichever one exists, else empty. For example, with no
                    // display name, given name G and family name F, the result is "G F".
                    String userDisplayName = "";
                    if (!StringUtils.isEmpty(account.getDisplayName())) {
                        userDisplayName = account.getDisplayName();
                    } else if (!StringUtils.isEmpty(account.getFamilyName()) && !StringUtils.isEmpty(account.getGivenName())) {
                        userDisplayName = account.getGivenName() + " " + account.getFamilyName();
                    } else if (!StringUtils.isEmpty(account.getFamilyName())) {
                        userDisplayName = account.getFamilyName();
                    } else if (!StringUtils.isEmpty(account.getGivenName())) {
                        userDisplayName = account.getGivenName();
                    }

                    // Mode 1 logs in and mode 2 binds. On this Google path the provider type sent
                    // to the backend is always "2".
                    if (googleLoginMode == 1) {
                        thirdPartyLogin("2", account.getId(), userDisplayName, pendingCallback);
                    } else if (googleLoginMode == 2) {
                        bindThirdParty("2", account.getId(), userDisplayName, pendingCallback);
                    }

                } else {
                    // An account without an id is reported as LOGIN_FAILED without contacting the
                    // backend.
                    JSONObject results = new JSONObject();
                    try {
                        results.put("code", ErrorCode.LOGIN_FAILED);
                        results.put("msg", "google signIn failed");
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                    pendingCallback.onResult(results.toString());
                }
            } catch (ApiException e) {
                JSONObject results = new JSONObject();
                try {
                    results.put("code", ErrorCode.LOGIN_FAILED);
                    results.put("msg", "google signIn failed " + e.getLocalizedMessage());
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                pendingCallback.onResult(results.toString());
            }
        } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() ||
                requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()) {
            //Facebook
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 10101) {
            // 10101 is the request code that shareContent uses for its chooser. resultCode and
            // data are not read here, so every return from the chooser is reported to
            // pendingCallback as code 0.
            JSONObject results = new JSONObject();
            try {
                results.put("code", 0);
                results.put("msg", "share ok");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            logger.info("sdk result:%s", results.toString());

            //registered with pendingCallback
            pendingCallback.onResult(results.toString());
        }
    }

    // ------------------- System end   ---------------------

    // ---------------------- Common Tool ---------------------
    public final String getSdkHost() {
        // Looks up the sdk table that init builds, using config.region. Only eur, jp and usa are
        // filled, so any other region returns null. The table exists only after init.
        HashMap<String, String> sdkHostMap = this.hostMap.get("sdk");
        String sdkHost = sdkHostMap.get(config.region);
        return sdkHost;
    }

    public final void thirdPartyLogin(String thirdPartyType, String thirdPartyUserId, String thirdPartyNickname, ResultCallback callback) {

        // An empty provider id ends the call with LOGIN_FAILED before any request is made. This is
        // the path taken when the Facebook Graph object was null.
        if (StringUtils.isEmpty(thirdPartyUserId)) {
            JSONObject results = new JSONObject();
            try {
                results.put("code", ErrorCode.LOGIN_FAILED);
                results.put("msg", "get third-party userId failed");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            callback.onResult(results.toString());
            return;
        }

        // request /api/sonyuser/v1/sns_login
        String host = getSdkHost();

        logger.info("GameSDK sdkHost=%s", host);

        HashMap<String, String> bodyData = new HashMap<>();
        // The same device fields are sent by guestLogin, accountLogin and bindThirdParty.
        // deviceUdid uses the same context and udidSeed as getUdid, so the two values match.
        bodyData.put("deviceUpid", DeviceInfo.getUpid(this.config.context));
        bodyData.put("deviceUdid", DeviceInfo.getUdid(this.config.context, this.config.udidSeed));
        bodyData.put("deviceBrand", DeviceInfo.getBrand());
        bodyData.put("deviceModel", DeviceInfo.getModel());
        bodyData.put("deviceType", "1");
        bodyData.put("deviceOs", "2");
        bodyData.put("deviceOsVersion", DeviceInfo.getOsVersion());

        bodyData.put("thirdPartyType", thirdPartyType);
        bodyData.put("thirdPartyUserId", thirdPartyUserId);
        // The nickname key is always present in the body. It holds an empty string when the
        // provider gave no nickname.
        if (!StringUtils.isEmpty(thirdPartyNickname)) {
            bodyData.put("thirdPartyNickname", thirdPartyNickname);
        } else {
            bodyData.put("thirdPartyNickname", "");
        }
        logger.info("GameSDK thirdPartyLogin=%s", bodyData);

        httpClient.request(host, "/api/sonyuser/v1/sns_login",
                null, null, bodyData, null,
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // A null body is parsed as ErrorCode.EMPTY_RESPONSE instead. Any text
                            // that is not a JSON object goes to the catch below as
                            // JSON_PARSE_ERROR.
                            JSONObject jsonObject = new JSONObject(
                                    response.body() != null ?
                                            response.body().string() : ErrorCode.EMPTY_RESPONSE);
                            // the response carries the access token, so only the code is logged
                            logger.info("GameSDK response.code=%s", jsonObject.optInt("code"));
                            int code = jsonObject.getInt("code");
                            // Only code 0 writes the session. Each getString or getInt throws on a
                            // missing key, so any value stored before that key stays written, and
                            // the caller gets JSON_PARSE_ERROR instead of the server reply.
                            if (code == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");

                                String accessToken = data.getString("accessToken");

                                //store access token
                                SessionStore.setAccessToken(config.context, accessToken);

                                String userId = data.getString("userId");

                                SessionStore.setUserId(config.context, userId);
                                // store account type
                                int accountType = data.getInt("accountType");
                                SessionStore.setAccountType(config.context, accountType);
                                String userEmail = data.getString("userEmail");
                                SessionStore.setUserEmail(config.context, userEmail);
                            }
                            // Success and non-zero server codes alike are passed to the caller as
                            // the server's own JSON.
                            callback.onResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JSONObject results = new JSONObject();
                            try {
                                results.put("code", ErrorCode.JSON_PARSE_ERROR);
                                results.put("msg", e.getLocalizedMessage());
                                callback.onResult(results.toString());
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Transport failures such as no connection or a timeout become
                        // NETWORK_ERROR with the exception's message.
                        JSONObject results = new JSONObject();
                        try {
                            results.put("code", ErrorCode.NETWORK_ERROR);
                            results.put("msg", e.getLocalizedMessage());
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                        callback.onResult(results.toString());
                    }
                });
    }

    /**
     * Runs the same empty-id check and sends the same body as thirdPartyLogin, but to the binding
     * endpoint. It never writes SessionStore and hands the server's JSON to the callback as
     * received.
     */
    public final void bindThirdParty(String thirdPartyType, String thirdPartyUserId, String thirdPartyNickname, ResultCallback callback) {

        if (StringUtils.isEmpty(thirdPartyUserId)) {
            JSONObject results = new JSONObject();
            try {
                results.put("code", ErrorCode.LOGIN_FAILED);
                results.put("msg", "get third-party userId failed");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            callback.onResult(results.toString());
            return;
        }

        // request /api/sonyuser/v1/sns_binding
        String host = getSdkHost();

        logger.info("GameSDK sdkHost=%s", host);

        HashMap<String, String> bodyData = new HashMap<>();
        bodyData.put("deviceUpid", DeviceInfo.getUpid(this.config.context));
        bodyData.put("deviceUdid", DeviceInfo.getUdid(this.config.context, this.config.udidSeed));
        bodyData.put("deviceBrand", DeviceInfo.getBrand());
        bodyData.put("deviceModel", DeviceInfo.getModel());
        bodyData.put("deviceType", "1");
        bodyData.put("deviceOs", "2");
        bodyData.put("deviceOsVersion", DeviceInfo.getOsVersion());

        bodyData.put("thirdPartyType", thirdPartyType);
        bodyData.put("thirdPartyUserId", thirdPartyUserId);
        if (!StringUtils.isEmpty(thirdPartyNickname)) {
            bodyData.put("thirdPartyNickname", thirdPartyNickname);
        } else {
            bodyData.put("thirdPartyNickname", "");
        }
        logger.info("GameSDK thirdPartyLogin=%s", bodyData);

        httpClient.request(host, "/api/sonyuser/v1/sns_binding",
                null, null, bodyData, null,
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    response.body() != null ?
                                            response.body().string() : ErrorCode.EMPTY_RESPONSE);
                            logger.info("GameSDK response.jsonObject=%s", jsonObject.toString());
                            callback.onResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JSONObject results = new JSONObject();
                            try {
                                results.put("code", ErrorCode.JSON_PARSE_ERROR);
                                results.put("msg", e.getLocalizedMessage());
                                callback.onResult(results.toString());
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        JSONObject results = new JSONObject();
                        try {
                            results.put("code", ErrorCode.NETWORK_ERROR);
                            results.put("msg", e.getLocalizedMessage());
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                        callback.onResult(results.toString());
                    }
                });
    }

    // ------------------SDK API START--------------------------
    public void init(GameSdkConfig config) {

        // A null or invalid config returns before any field is set, so later calls that read
        // config, logger or httpClient cannot work. The error goes to LogManager's logger because
        // this.logger is not yet assigned at this point.
        if (config == null) {
            LogManager.getLogger().error("GameSDKConfig is missing");
            return;
        }

        // Dependency Injection for init
        if (config.isValid() != true) {
            LogManager.getLogger().error("GameSDKConfig init failed");
            return;
        }

        HashMap<String, String> sdkHostMap = new HashMap<String, String>();
        HashMap<String, String> paymentHostMap = new HashMap<String, String>();

        String basicDomain = "prod-server.example";
        // Example: environment "sandbox" gives sdk host test-server.example:8003 and, through the
        // reassignment below, payment host test-server.example:8004. Any other environment gives
        // prod-server.example for both.
        if (config.environment.equals("sandbox")) {
            basicDomain = "test-server.example:8003";
            sdkHostMap.put("eur", basicDomain);
            sdkHostMap.put("jp", basicDomain);
            sdkHostMap.put("usa", basicDomain);
            // the sandbox payment host listens on its own port
            basicDomain = "test-server.example:8004";
        } else {
            sdkHostMap.put("eur", basicDomain);
            sdkHostMap.put("jp", basicDomain);
            sdkHostMap.put("usa", basicDomain);
        }

        // By this point basicDomain holds the payment value, which differs from the sdk value only
        // in sandbox.
        paymentHostMap.put("eur", basicDomain);
        paymentHostMap.put("jp", basicDomain);
        paymentHostMap.put("usa", basicDomain);

        // These are the two keys that getSdkHost and sendBillingInfoToServer read. Calling init
        // again replaces both tables.
        hostMap.put("sdk", sdkHostMap);
        hostMap.put("payment", paymentHostMap);

        // Dependency Injection
        this.config = config;
        this.logger = LogManager.getLogger();
        this.httpClient = HttpClient.getInstance(this.config.appId,
                this.config.appKey,
                this.config.appSecret,
                this.config.context);

        // The advertising id arrives through a callback, and storeSessionId saves it as the
        // session id when that callback runs.
        DeviceInfo.fetchGaid(this.config.context, (gaid) -> {
            storeSessionId(gaid);
        });

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this.config.context);
    }

    public void clearLocalData() {
        // Delegates to SessionStore.clear. The getters below read from the same store.
        SessionStore.clear(this.config.context);
    }

    private void storeSessionId(String sessionId) {
        SessionStore.setSessionId(config.context, sessionId);
    }

    // get Stored AccessToken  for accessing SDK private API
    public String getAccessToken() {
        // Returns what the last code 0 reply from thirdPartyLogin, guestLogin or accountLogin
        // stored.
        return SessionStore.getAccessToken(this.config.context);
    }

    public String getUserId() {
        return SessionStore.getUserId(this.config.context);
    }

    public int getAccountType() {
        // bindGoogle and bindFacebook read this, and both require ACCOUNT_TYPE_GUEST.
        return SessionStore.getAccountType(this.config.context);
    }

    public String getUserEmail() {
        return SessionStore.getUserEmail(this.config.context);
    }

    public String getUdid() {
        return DeviceInfo.getUdid(this.config.context, this.config.udidSeed);
    }

    /**
     * Sends no body and passes the server's JSON through unchanged. Parse and network failures
     * produce the same error shapes as the login calls.
     */
    public void getGeoInfo(ResultCallback callback) {
        // request /api/sonyuser/v1/device_ip_geo
        String host = getSdkHost();

        httpClient.request(host, "/api/sonyuser/v1/device_ip_geo",
                null, null, null, null,
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    response.body() != null ?
                                            response.body().string() : ErrorCode.EMPTY_RESPONSE);
                            logger.info("GameSDK response.jsonObject=%s", jsonObject.toString());
                            callback.onResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JSONObject results = new JSONObject();
                            try {
                                results.put("code", ErrorCode.JSON_PARSE_ERROR);
                                results.put("msg", e.getLocalizedMessage());
                                callback.onResult(results.toString());
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        JSONObject results = new JSONObject();
                        try {
                            results.put("code", ErrorCode.NETWORK_ERROR);
                            results.put("msg", e.getLocalizedMessage());
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                        callback.onResult(results.toString());
                    }
                });
    }

    /**
     * Posts only the device fields. On code 0 it stores the token, user id, account type and email
     * before answering the callback.
     */
    public void guestLogin(ResultCallback callback) {
        // request /api/sonyuser/v1/guest_login
        String host = getSdkHost();

        logger.info("GameSDK sdkHost=%s", host);

        HashMap<String, String> bodyData = new HashMap<>();
        bodyData.put("deviceUpid", DeviceInfo.getUpid(this.config.context));
        bodyData.put("deviceUdid", DeviceInfo.getUdid(this.config.context, this.config.udidSeed));
        bodyData.put("deviceBrand", DeviceInfo.getBrand());
        bodyData.put("deviceModel", DeviceInfo.getModel());
        bodyData.put("deviceType", "1");
        bodyData.put("deviceOs", "2");
        bodyData.put("deviceOsVersion", DeviceInfo.getOsVersion());

        logger.info("GameSDK guestLogin=%s", bodyData);

        httpClient.request(host, "/api/sonyuser/v1/guest_login",
                null, null, bodyData, null,
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    response.body() != null ?
                                            response.body().string() : ErrorCode.EMPTY_RESPONSE);
                            // the response carries the access token, so only the code is logged
                            logger.info("GameSDK response.code=%s", jsonObject.optInt("code"));
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");

                                String accessToken = data.getString("accessToken");

                                //store access token
                                SessionStore.setAccessToken(config.context, accessToken);

                                String userId = data.getString("userId");

                                SessionStore.setUserId(config.context, userId);
                                // store account type
                                int accountType = data.getInt("accountType");
                                SessionStore.setAccountType(config.context, accountType);
                                String userEmail = data.getString("userEmail");

                                SessionStore.setUserEmail(config.context, userEmail);
                            }
                            callback.onResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JSONObject results = new JSONObject();
                            try {
                                results.put("code", ErrorCode.JSON_PARSE_ERROR);
                                results.put("msg", e.getLocalizedMessage());
                                callback.onResult(results.toString());
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        JSONObject results = new JSONObject();
                        try {
                            results.put("code", ErrorCode.NETWORK_ERROR);
                            results.put("msg", e.getLocalizedMessage());
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                        callback.onResult(results.toString());
                    }
                });
    }

    public void accountLogin(ResultCallback callback) {
        // request /api/sonyuser/v1/account_login
        String host = getSdkHost();

        HashMap<String, String> bodyData = new HashMap<>();
        bodyData.put("deviceUpid", DeviceInfo.getUpid(this.config.context));
        bodyData.put("deviceUdid", DeviceInfo.getUdid(this.config.context, this.config.udidSeed));
        bodyData.put("deviceBrand", DeviceInfo.getBrand());
        bodyData.put("deviceModel", DeviceInfo.getModel());
        bodyData.put("deviceType", "1");
        bodyData.put("deviceOs", "2");
        bodyData.put("deviceOsVersion", DeviceInfo.getOsVersion());

        httpClient.request(host, "/api/sonyuser/v1/account_login",
                null, null, bodyData, null,
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    response.body() != null ?
                                            response.body().string() : ErrorCode.EMPTY_RESPONSE);
                            // the response carries the access token, so only the code is logged
                            logger.info("GameSDK response.code=%s", jsonObject.optInt("code"));
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");

                                // Unlike guestLogin, this stores the session only when the
                                // returned accessToken is non-empty. With an empty token the reply
                                // is still passed on, but nothing is stored.
                                String accessToken = data.getString("accessToken");

                                //store access token
                                if (!StringUtils.isEmpty(accessToken)) {
                                    SessionStore.setAccessToken(config.context, accessToken);
                                    String userId = data.getString("userId");
                                    SessionStore.setUserId(config.context, userId);
                                    // store account type
                                    int accountType = data.getInt("accountType");
                                    SessionStore.setAccountType(config.context, accountType);


                                    String userEmail = data.getString("userEmail");
                                    SessionStore.setUserEmail(config.context, userEmail);
                                }
                            }
                            callback.onResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JSONObject results = new JSONObject();
                            try {
                                results.put("code", ErrorCode.JSON_PARSE_ERROR);
                                results.put("msg", e.getLocalizedMessage());
                                callback.onResult(results.toString());
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        JSONObject results = new JSONObject();
                        try {
                            results.put("code", ErrorCode.NETWORK_ERROR);
                            results.put("msg", e.getLocalizedMessage());
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                        callback.onResult(results.toString());
                    }
                });
    }

    //GoogleInterface

    public void bindGoogle(ResultCallback callback, Activity activity) {
        // Binding is allowed only for a guest account. Any other stored account type answers
        // NOT_GUEST_ACCOUNT without opening the sign-in screen.
        if (getAccountType() != ErrorCode.ACCOUNT_TYPE_GUEST) {
            JSONObject results = new JSONObject();
            try {
                results.put("code", ErrorCode.NOT_GUEST_ACCOUNT);
                results.put("msg", "require guest account for binding");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            callback.onResult(results.toString());
        } else {
            // The mode and the callback are set before launching, so onActivityResult knows to
            // bind and knows whom to answer.
            googleLoginMode = 2;
            pendingCallback = callback;
            activity.startActivityForResult(googleSignInClient.getSignInIntent(), 9001);
        }
    }

    public void loginGoogle(ResultCallback callback, Activity activity) {
        // Login, bind and share flows share pendingCallback, so whichever caller set it most
        // recently receives the next result.
        googleLoginMode = 1;
        pendingCallback = callback;
        activity.startActivityForResult(googleSignInClient.getSignInIntent(), 9001);
    }

    // FacebookInterface
    public void bindFacebook(ResultCallback callback, Activity activity) {
        if (getAccountType() != ErrorCode.ACCOUNT_TYPE_GUEST) {
            JSONObject results = new JSONObject();
            try {
                results.put("code", ErrorCode.NOT_GUEST_ACCOUNT);
                results.put("msg", "require guest account for binding");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            callback.onResult(results.toString());
        } else {
            facebookLoginMode = 2;
            pendingCallback = callback;
            // Only public_profile is requested, which covers the id and name fetched later by the
            // Graph request.
            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
        }
    }

    public void loginFacebook(ResultCallback callback, Activity activity) {
        facebookLoginMode = 1;
        pendingCallback = callback;
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }


    // ShareWithFriendsInterface
    public void sharePhoto(String content, String imagePath, Activity activity, ResultCallback callback) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        // decodeFile returns null when the path cannot be read or decoded, and that leads to
        // SHARE_FAILED below.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

        if (bitmap != null) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();

            SharePhotoContent.Builder builder = new SharePhotoContent.Builder();

            // A non-empty content string is attached as the post's hashtag, not as body text.
            if (!StringUtils.isEmpty(content)) {
                ShareHashtag shareHashtag = new ShareHashtag.Builder()
                        .setHashtag(content)
                        .build();
                builder.setShareHashtag(shareHashtag);
            }

            SharePhotoContent photoContent = builder.addPhoto(photo)
                    .build();

            shareDialog.show(photoContent);
            // Set after show. The dialog's result arrives only later, through onActivityResult and
            // the share callbacks registered in onCreate.
            pendingCallback = callback;
        } else {
            JSONObject results = new JSONObject();
            try {
                results.put("code", ErrorCode.SHARE_FAILED);
                results.put("msg", "share image error - image not found");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            callback.onResult(results.toString());
        }
    }

    public void shareContent(String content,
                             Uri imageFileUri,
                             Activity activity,
                             ResultCallback callback) {
        // Set before launching, since the chooser's return is answered from onActivityResult under
        // request code 10101.
        pendingCallback = callback;

        Intent share = new Intent();
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        share.setAction(Intent.ACTION_SEND);

        if (!StringUtils.isEmpty(content)) {
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, content);
        }

        if (imageFileUri != null) {
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, imageFileUri);

            String[] imageFileTypes = {"image/png",
                    "image/bmp", "image/jpeg", "image/gif"};
            // The URI is also placed in ClipData so that the read and write grant flags above
            // apply to it for the receiving app. The listed MIME types describe the clip.
            ClipData imageClip = new ClipData("image", imageFileTypes,
                    new ClipData.Item(imageFileUri));

            share.setClipData(imageClip);
        }

        //share dialog stack over my app
        activity.startActivityForResult(Intent.createChooser(share, "Share"), 10101);
    }

    // PaymentInterface
    public void openCustomerSupportCenter(Activity activity) {
        if (activity == null) {
            logger.error("openCustomerSupportCenter - current activity is missing");
            return;
        }

        logger.info("openCustomerSupportCenter");
        // Opens config.supportUrl with ACTION_VIEW, which hands it to whichever app handles that
        // URL.
        activity.startActivity(new Intent("android.intent.action.VIEW",
                Uri.parse(config.supportUrl)));
    }

    public void getProductPrices(ArrayList<String> productIds, ResultCallback callback) {
        // The || check stops before billingClient is dereferenced when billingReady is false,
        // which covers the case where billingClient was never created.
        if (!billingReady || !billingClient.isServiceReady()) {
            JSONObject results = new JSONObject();
            try {
                results.put("code", ErrorCode.BILLING_UNAVAILABLE);
                results.put("msg", "Android Billing Service unavailable or init failed");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            callback.onResult(results.toString());
            return;
        }

        // An empty list is rejected with REQUIRED_PARAM_EMPTY before the store is queried.
        if (productIds.size() == 0) {
            JSONObject results = new JSONObject();
            try {
                results.put("code", ErrorCode.REQUIRED_PARAM_EMPTY);
                results.put("msg", "required param empty");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            callback.onResult(results.toString());
            return;
        }

        billingClient.getSkuDetails(productIds,
                new BillingClient.SkuDetailsCallback() {
                    @Override
                    public void onSkuDetails(List<SkuDetails> skuDetails) {
                        // The result maps each productId to its priceText; for example, two
                        // products give {"a":"$1","b":"$2"} in the map's iteration order. A null
                        // or empty answer and onError both report REQUIRED_PARAM_EMPTY.
                        if (skuDetails != null && !skuDetails.isEmpty()) {
                            HashMap<String, String> pricesDic = new HashMap<>();
                            for (SkuDetails i : skuDetails) {
                                pricesDic.put(i.productId, i.priceText);
                            }

                            callback.onResult(mapToJson(GameSdk.this, pricesDic));
                        } else {
                            JSONObject results = new JSONObject();
                            try {
                                results.put("code", ErrorCode.REQUIRED_PARAM_EMPTY);
                                results.put("msg", "get product localPrice failed");
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                            callback.onResult(results.toString());
                        }
                    }

                    @Override
                    public void onError(String message) {
                        JSONObject results = new JSONObject();
                        try {
                            results.put("code", ErrorCode.REQUIRED_PARAM_EMPTY);
                            results.put("msg", "get product localPrice failed");
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                        callback.onResult(results.toString());
                    }
                });
    }

    // store the productId and price info
    public void pay(Activity activity,
                    String productId, String productName,
                    String orderAmount, String orderAmountCurrency,
                    String cpOrderId, String cpPayTempNotifyUrl, String cpExtInfo,
                    String cpAccountId, String cpServerId, String cpRoleId,
                    ResultCallback callback) {

        //if billing service unavailable, return error result
        if (!billingReady || !billingClient.isServiceReady()) {
            JSONObject results = new JSONObject();
            try {
                results.put("code", ErrorCode.BILLING_UNAVAILABLE);
                results.put("msg", "Android Billing Service unavailable or init failed");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            callback.onResult(results.toString());
            return;
        }

        // preliminary
        if (StringUtils.isEmpty(productId) ||
                StringUtils.isEmpty(productName) ||
                StringUtils.isEmpty(orderAmount) ||
                StringUtils.isEmpty(orderAmountCurrency) ||
                StringUtils.isEmpty(cpOrderId) ||
                cpOrderId.length() > 255) {
            // If any of the five required values is empty, or cpOrderId is longer than 255
            // characters, the call is answered with REQUIRED_PARAM_EMPTY. The cp notify URL, ext
            // info, account, server and role values are not checked.
            JSONObject results = new JSONObject();
            try {
                results.put("code", ErrorCode.REQUIRED_PARAM_EMPTY);
                results.put("msg", "required param empty");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            callback.onResult(results.toString());
            return;
        }

        // Both orderAmount and orderAmountCurrency must pass StringUtils.isInteger, otherwise the
        // call is answered with INVALID_AMOUNT.
        if (!StringUtils.isInteger(orderAmount) || !StringUtils.isInteger(orderAmountCurrency)) {
            JSONObject results = new JSONObject();
            try {
                results.put("code", ErrorCode.INVALID_AMOUNT);
                results.put("msg", "orderAmount should be int");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            callback.onResult(results.toString());
            return;
        }

        // check if a payment is in progress
        String localPaymentInfo = SessionStore.getPaymentInfo(this.config.context);
        // Stored payment info marks a purchase that has not finished, and every pay call is
        // refused while it is present. onBillingError, onPurchaseHistoryRestored and the not-owned
        // restore path each clear it.
        if (!StringUtils.isEmpty(localPaymentInfo)) {
            JSONObject results = new JSONObject();
            try {
                results.put("code", ErrorCode.PAYMENT_IN_PROGRESS);
                results.put("msg", "SDK_CLIENT_ERROR_PAYMENT_IS_IN_PROGRESS");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            callback.onResult(results.toString());
            return;
        }

        // Store parameters as checkpoint for further validation
        JSONObject obj = new JSONObject();
        try {
            obj.put("cpOrderId", cpOrderId);
            obj.put("cpPayTempNotifyUrl", cpPayTempNotifyUrl);
            obj.put("cpExtInfo", cpExtInfo);
            obj.put("cpAccountId", cpAccountId);
            obj.put("cpServerId", cpServerId);
            obj.put("cpRoleId", cpRoleId);
            obj.put("productId", productId);
            obj.put("productName", productName);
            // orderAmount is stored under the orderAmountUsd key. sendBillingInfoToServer later
            // posts all of these keys as the verification body.
            obj.put("orderAmountUsd", orderAmount);
            obj.put("orderAmountCurrency", orderAmountCurrency);
            obj.put("appPackageId", DeviceInfo.getPackageName(this.config.context));
            obj.put("sdkUdid", DeviceInfo.getUdid(this.config.context, this.config.udidSeed));
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        // Written before the purchase starts, so if the app stops mid-purchase the marker remains
        // for onBillingInitialized to recover.
        SessionStore.setPaymentInfo(this.config.context, obj.toString());

        // start the purchase flow
        paymentCallback = callback;
        // The outcome comes back through the BillingListener set up in onCreate:
        // onProductPurchased with a receipt, or onBillingError, which reports to paymentCallback.
        billingClient.purchase(activity, productId);
    }

    // AnalyticsInterface
    public void trackSegmentEvent(String eventName, Map<String, Object> eventValues) {

        if (StringUtils.isEmpty(eventName)) {
            logger.error("Segment Tracking Event Error- eventName is missing");
            return;
        }
        logger.info("Segment Tracking Event- eventName=%s,eventValues=%s", eventName, eventValues);

        // Each entry is copied into Segment Properties, and putValue's return value is reassigned
        // each time. A null or empty map tracks the bare event name.
        if (eventValues != null && eventValues.size() > 0) {
            Properties properties = new Properties();
            for (Map.Entry<String, Object> entry : eventValues.entrySet()) {
                properties = properties.putValue(entry.getKey(), entry.getValue());
            }
            Analytics.with(config.context).track(eventName, properties);
        } else {
            Analytics.with(config.context).track(eventName);
        }
    }

    public void trackFirebaseEvent(String eventName, Bundle eventValues) {
        if (StringUtils.isEmpty(eventName)) {
            logger.error("Firebase Tracking Event Error- eventName is missing");
            return;
        }
        logger.info("Firebase Tracking Event- eventName=%s,eventValues=%s", eventName, eventValues);

        // The Bundle is passed through as given, including null.
        firebaseAnalytics.logEvent(eventName, eventValues);
    }

    // AnalyticsInterface
    public void trackAppsFlyerEvent(String eventName, Map<String, Object> eventValues) {

        if (StringUtils.isEmpty(eventName)) {
            logger.error("AppsFlyer Tracking Event Error- eventName is missing");
            return;
        }
        logger.info("AppsFlyer Tracking Event- eventName=%s,eventValues=%s", eventName, eventValues);

        // eventValues goes to AppsFlyer as given, without a null or empty check.
        AppsFlyerLib.getInstance().logEvent(this.config.context, eventName, eventValues);
    }

    /**
     * The body holds only cpExtInfo, with none of the device fields the login calls send. The
     * reply is passed through, and SessionStore is not touched.
     */
    public void deleteGameAccount(String extInfo, ResultCallback callback) {
        // request /api/sonyuser/v1/delete_game_account
        String host = getSdkHost();

        HashMap<String, String> bodyData = new HashMap<>();
        bodyData.put("cpExtInfo", extInfo);

        httpClient.request(host, "/api/sonyuser/v1/delete_game_account",
                null, null, bodyData, null,
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    response.body() != null ?
                                            response.body().string() : ErrorCode.EMPTY_RESPONSE);
                            logger.info("GameSDK response.jsonObject=%s", jsonObject.toString());

                            callback.onResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JSONObject results = new JSONObject();
                            try {
                                results.put("code", ErrorCode.JSON_PARSE_ERROR);
                                results.put("msg", e.getLocalizedMessage());
                                callback.onResult(results.toString());
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        JSONObject results = new JSONObject();
                        try {
                            results.put("code", ErrorCode.NETWORK_ERROR);
                            results.put("msg", e.getLocalizedMessage());
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                        callback.onResult(results.toString());
                    }
                });
    }

    // simple json stringfy
    public static String mapToJson(GameSdk instance, HashMap<String, String> data) {
        // Builds the object by plain concatenation. For example, a map holding p1 to $0.99 first
        // becomes {"p1":"$0.99", and the trim below turns that into {"p1":"$0.99"}.
        StringBuilder jsonData = new StringBuilder("{");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            jsonData.append("\"");
            jsonData.append(entry.getKey());
            jsonData.append("\":");
            jsonData.append("\"");
            jsonData.append(entry.getValue());
            jsonData.append("\",");
        }
        // lastIndexOf finds the comma after the final entry. The only caller here passes a map
        // built from a non-empty list, so that comma always exists.
        StringBuilder sb = new StringBuilder(jsonData.substring(0, jsonData.lastIndexOf(",")));
        sb.append("}");
        return sb.toString();
    }
}
