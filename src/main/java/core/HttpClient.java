/*
 * Sends form POSTs through one OkHttp client. request builds the URL and form, then signs the
 * exact encoded body with HMAC-SHA256 under appSecret. It adds the app headers, plus the stored
 * access token and session id from SessionStore when present, and lets caller headers override
 * them. The call is enqueued asynchronously, so the Callback runs on OkHttp's thread.
 */
package core;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okio.Buffer;

// signed form POSTs to the SDK server
public class HttpClient {
    /**
     * Only the first getInstance call's arguments are used; later calls return this object with
     * the original keys and context.
     */
    private static HttpClient instance;

    private final OkHttpClient client = new OkHttpClient();
    private final String appId;
    private final String appKey;
    private final String appSecret;
    private final Context context;

    private HttpClient(String appId, String appKey, String appSecret, Context context) {
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.context = context;
    }

    /**
     * Synchronized so two first calls on different threads cannot create two clients.
     */
    public static synchronized HttpClient getInstance(String appId, String appKey, String appSecret, Context context) {
        if (instance == null) {
            instance = new HttpClient(appId, appKey, appSecret, context);
        }
        return instance;
    }

    public void request(String host, String path, Map<String, String> query, Map<String, String> headers,
                        Map<String, String> body, Object tag, Callback callback) {
        HttpUrl.Builder url = HttpUrl.get((host.contains("://") ? host : "https://" + host) + path).newBuilder();
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        FormBody.Builder form = new FormBody.Builder();
        if (body != null) {
            for (Map.Entry<String, String> entry : body.entrySet()) {
                // Null values are left out, so they are neither sent nor covered by the signature.
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        FormBody formBody = form.build();
        Buffer content = new Buffer();
        try {
            // The form is encoded once into a memory buffer, so the signature covers exactly the
            // bytes that go over the wire.
            formBody.writeTo(content);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        Request.Builder request = new Request.Builder().url(url.build()).post(formBody).tag(tag)
                .header("appId", appId)
                .header("appKey", appKey)
                .header("sign", sign(content.readUtf8()));
        // SessionStore answers "" when nothing is stored, so the header is added only after a
        // login or after the session id has been saved.
        String accessToken = SessionStore.getAccessToken(context);
        if (!StringUtils.isEmpty(accessToken)) {
            request.header("accessToken", accessToken);
        }
        String sessionId = SessionStore.getSessionId(context);
        if (!StringUtils.isEmpty(sessionId)) {
            request.header("sessionId", sessionId);
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Caller headers are set last and header() replaces earlier values, so they can
                // override appId, appKey, sign or the session headers.
                request.header(entry.getKey(), entry.getValue());
            }
        }
        client.newCall(request.build()).enqueue(callback);
    }

    // hex HMAC-SHA256 of the form body, keyed with appSecret
    private String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lowercase hex digits, including negative bytes: (byte) -1
                // gives "ff". The 32-byte digest therefore yields 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
