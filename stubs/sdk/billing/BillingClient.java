/*
 * Stand-in for the store's billing service, which is not served here. It knows the products of
 * catalogue.json beside it and owns no purchases; it takes no payment, so purchase() answers unpaid.
 */
package billing;

import android.app.Activity;
import android.content.Context;

import com.aplusjapan.sdk.IABUtil.PurchaseInfo;
import com.aplusjapan.sdk.IABUtil.SkuDetails;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final int BILLING_RESPONSE_UNPAID = 1;

    final BillingListener listener;
    final Map<String, PurchaseInfo> owned = new HashMap<>();
    private boolean initialized;
    // how the store answers a purchase
    Checkout checkout;

    public interface BillingListener {
        void onBillingInitialized();

        void onProductPurchased(String productId, PurchaseInfo details);

        void onBillingError(int errorCode, Throwable error);

        void onPurchaseHistoryRestored();
    }

    public interface RestoreListener {
        void onSuccess();

        void onError();
    }

    public interface SkuDetailsCallback {
        void onSkuDetails(List<SkuDetails> skuDetails);

        void onError(String message);
    }

    public interface ConsumeCallback {
        void onSuccess();

        void onError(Throwable error);
    }

    interface Checkout {
        void purchase(Activity activity, String productId);
    }

    /**
     * Answers true for any context, where a real billing client checks that the store's billing
     * service is on the device.
     */
    public static boolean isServiceAvailable(Context context) {
        return true;
    }

    public BillingClient(Context context, String licenseKey, String merchantId, BillingListener listener) {
        this.listener = listener;
        // unpaid: the stand-in takes no payment
        this.checkout = (activity, productId) -> listener.onBillingError(BILLING_RESPONSE_UNPAID,
                new IllegalStateException("unpaid: the stand-in store takes no payment for " + productId));
    }

    /**
     * Calls onBillingInitialized at once, without the connection to a billing service that a real
     * client makes first.
     */
    public void initialize() {
        initialized = true;
        listener.onBillingInitialized();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isServiceReady() {
        return initialized;
    }

    // the catalogue's products among productIds
    public void getSkuDetails(ArrayList<String> productIds, SkuDetailsCallback callback) {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            JSONArray catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<SkuDetails> details = new ArrayList<>();
            for (int i = 0; i < catalogue.length(); i++) {
                if (productIds.contains(catalogue.getJSONObject(i).getString("productId"))) {
                    details.add(new SkuDetails(catalogue.getJSONObject(i)));
                }
            }
            callback.onSkuDetails(details);
        } catch (IOException | JSONException e) {
            callback.onError(e.getMessage());
        }
    }

    public void purchase(Activity activity, String productId) {
        checkout.purchase(activity, productId);
    }

    /**
     * Reports success at once without asking any store, so owned is left as it was.
     */
    public void loadOwnedPurchases(RestoreListener listener) {
        listener.onSuccess();
    }

    public boolean isPurchased(String productId) {
        return owned.containsKey(productId);
    }

    public PurchaseInfo getPurchaseInfo(String productId) {
        return owned.get(productId);
    }

    public void consumePurchase(String productId, ConsumeCallback callback) {
        if (owned.remove(productId) != null) {
            callback.onSuccess();
        } else {
            callback.onError(new IllegalStateException("not owned: " + productId));
        }
    }
}
