package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.gamesdk.SdkTest;

import com.aplusjapan.sdk.IABUtil.PurchaseInfo;

import core.ErrorCode;
import core.ResultCallback;
import core.SessionStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class BillingTest extends SdkTest {
    /**
     * The receipt the paid store hands back; its purchaseToken "purchase1" is what every verify
     * request must carry as iabPurchaseToken.
     */
    private static final String PURCHASE = "{\"productId\":\"gems_100\",\"purchaseToken\":\"purchase1\"}";

    private JSONObject prices(String... productIds) throws Exception {
        // The ids are copied into an ArrayList, so calling prices() with no ids sends an empty
        // list.
        return answer(cb -> sdk.getProductPrices(new ArrayList<>(List.of(productIds)), cb));
    }

    private void pay(String productName, String amount, ResultCallback callback) {
        // Only the product name and amount vary; "order1" is the order id that the verify form
        // must echo as cpOrderId.
        sdk.pay(activity, "gems_100", productName, amount, "100", "order1", "", "", "acc1", "s1", "r1", callback);
    }

    @Test
    public void getProductPricesAnswersCataloguePrices() throws Exception {
        // "unknown" matches no catalogue entry and is dropped, which leaves two prices.
        JSONObject prices = prices("gems_100", "gems_550", "unknown");
        assertEquals("$0.99", prices.getString("gems_100"));
        assertEquals("$4.99", prices.getString("gems_550"));
        assertEquals(2, prices.length());
        // A request that matches no product is refused the same way as an empty one.
        assertEquals(ErrorCode.REQUIRED_PARAM_EMPTY, prices("unknown").getInt("code"));
        assertEquals(ErrorCode.REQUIRED_PARAM_EMPTY, prices().getInt("code"));
        // This is set last because the flag stays false for the rest of the test.
        sdk.billingReady = false;
        assertEquals(ErrorCode.BILLING_UNAVAILABLE, prices("gems_100").getInt("code"));
    }

    @Test
    public void payChecksItsFieldsAndTheStoreAnswersUnpaid() throws Exception {
        assertEquals(ErrorCode.REQUIRED_PARAM_EMPTY, answer(cb -> pay("", "1", cb)).getInt("code"));
        // A fractional amount such as 0.99 is refused, while "1" passes.
        assertEquals(ErrorCode.INVALID_AMOUNT, answer(cb -> pay("Gems", "0.99", cb)).getInt("code"));

        JSONObject unpaid = answer(cb -> pay("Gems", "1", cb));
        assertEquals(ErrorCode.BILLING_ERROR, unpaid.getInt("code"));
        assertTrue(unpaid.getString("msg").startsWith("unpaid"));
        assertEquals("", SessionStore.getPaymentInfo(sdk.config.context));

        SessionStore.setPaymentInfo(sdk.config.context, "{\"productId\":\"gems_100\"}");
        // Stored payment info marks a payment in flight, so a second pay() is refused.
        assertEquals(ErrorCode.PAYMENT_IN_PROGRESS, answer(cb -> pay("Gems", "1", cb)).getInt("code"));
        sdk.billingReady = false;
        // Payment info is still stored here, yet BILLING_UNAVAILABLE comes back, so readiness is
        // checked before the in-progress state.
        assertEquals(ErrorCode.BILLING_UNAVAILABLE, answer(cb -> pay("Gems", "1", cb)).getInt("code"));
    }

    @Test
    public void paidPurchaseIsVerifiedAndConsumed() throws Exception {
        BillingClient store = sdk.billingClient;
        // The purchase must be put in owned before the listener fires; otherwise consumePurchase
        // finds nothing and reports "not owned".
        store.checkout = (activity, productId) -> {
            PurchaseInfo purchase = new PurchaseInfo(PURCHASE, "signature1");
            store.owned.put(productId, purchase);
            store.listener.onProductPurchased(productId, purchase);
        };
        respond("{\"code\":0,\"msg\":\"verified\"}");
        assertEquals("verified", answer(cb -> pay("Gems", "1", cb)).getString("msg"));

        Map<String, String> form = nextRequest();
        assertEquals("/api/payment/v1/google_iab", form.get("path"));
        assertEquals("purchase1", form.get("iabPurchaseToken"));
        assertEquals("order1", form.get("cpOrderId"));
        // An empty owned map shows the purchase was consumed, and both stored entries are cleared
        // after verification.
        assertTrue(store.owned.isEmpty());
        assertEquals("", SessionStore.getPurchasePayload(sdk.config.context));
        assertEquals("", SessionStore.getPaymentInfo(sdk.config.context));
    }

    @Test
    public void billingStartPostsAStoredReceiptAgain() throws Exception {
        // Payment info plus a purchase payload stand for a receipt that was never verified.
        SessionStore.setPaymentInfo(sdk.config.context, "{\"cpOrderId\":\"order1\"}");
        JSONObject payload = new JSONObject().put("responseData", PURCHASE).put("signature", "signature1");
        SessionStore.setPurchasePayload(sdk.config.context, payload.toString());
        respond("<html>");
        respond("{\"code\":1,\"msg\":\"not verified\"}");
        // A reply that is not JSON gives JSON_PARSE_ERROR and keeps the payload for another try.
        assertEquals(ErrorCode.JSON_PARSE_ERROR, startBilling().getInt("code"));
        assertEquals(payload.toString(), SessionStore.getPurchasePayload(sdk.config.context));

        assertEquals("not verified", startBilling().getString("msg"));
        // This skips the form that got "<html>", so the next form read is the retried one.
        nextRequest();
        Map<String, String> form = nextRequest();
        assertEquals("purchase1", form.get("iabPurchaseToken"));
        assertEquals("order1", form.get("cpOrderId"));
        // The payload is cleared even though the server answered "not verified".
        assertEquals("", SessionStore.getPurchasePayload(sdk.config.context));
    }

    private JSONObject startBilling() throws Exception {
        return answer(cb -> {
            // The callback is set before onStart so that the retry started there has somewhere to
            // report.
            sdk.paymentCallback = cb;
            sdk.onCreate(activity);
            sdk.onStart();
        });
    }

    @Test
    public void billingStartClearsAPaymentWithNoPurchase() {
        SessionStore.setPaymentInfo(sdk.config.context, "{\"productId\":\"gems_100\"}");
        sdk.onCreate(activity);
        sdk.onStart();
        // With no purchase payload, billing start just drops the orphaned payment info.
        assertEquals("", SessionStore.getPaymentInfo(sdk.config.context));
    }
}
