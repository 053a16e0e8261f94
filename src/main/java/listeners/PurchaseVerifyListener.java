/*
 * Handles the server's answer to a purchase check. A body that parses with code 0 makes the
 * billing client consume the product through a ConsumeListener. Any parsed answer clears the
 * stored payment info and purchase payload and is passed to the SDK's payment callback. A parse
 * error or a network failure is answered with an ErrorCode JSON instead, and the stored state is
 * left as it was.
 */
package listeners;

import app.gamesdk.GameSdk;
import com.aplusjapan.sdk.IABUtil.PurchaseInfo;
import core.ErrorCode;
import core.SessionStore;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// the server's check of a purchase receipt: consumes the product once it is verified
public class PurchaseVerifyListener implements Callback {
    private final GameSdk inst;
    private final PurchaseInfo purchaseInfo;

    public PurchaseVerifyListener(GameSdk inst, PurchaseInfo purchaseInfo) {
        this.inst = inst;
        this.purchaseInfo = purchaseInfo;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        JSONObject jsonObject;
        try {
            // A missing body is replaced by EMPTY_RESPONSE, so it parses to code 1001 and takes
            // the no-consume path.
            jsonObject = new JSONObject(response.body() != null ?
                    response.body().string() : ErrorCode.EMPTY_RESPONSE);
        } catch (JSONException e) {
            answer(ErrorCode.JSON_PARSE_ERROR, e.getLocalizedMessage());
            return;
        }
        inst.logger.info("GameSDK google_iab response=%s", jsonObject.toString());
        // The -1 default means an answer without a code is never treated as success.
        if (jsonObject.optInt("code", -1) == 0) {
            inst.billingClient.consumePurchase(purchaseInfo.purchaseData.productId, new ConsumeListener(inst));
        }
        // Both values are cleared whatever the code, before the callback sees the answer.
        SessionStore.setPaymentInfo(inst.config.context, "");
        SessionStore.setPurchasePayload(inst.config.context, "");
        if (inst.paymentCallback != null) {
            inst.paymentCallback.onResult(jsonObject.toString());
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Unlike a parsed answer, this leaves the stored payment info and payload untouched.
        answer(ErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
    }

    /**
     * Builds {"code":code,"msg":msg}; if no payment callback is set, the answer is dropped.
     */
    private void answer(int code, String msg) {
        JSONObject results = new JSONObject();
        try {
            results.put("code", code);
            results.put("msg", msg);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        if (inst.paymentCallback != null) {
            inst.paymentCallback.onResult(results.toString());
        }
    }
}
