/*
 * Wraps store purchase and product JSON in small value types. PurchaseInfo keeps the raw response
 * and signature and pulls productId and purchaseToken out of the response. SkuDetails reads
 * productId and price from a JSONObject.
 */
package com.aplusjapan.sdk;

import org.json.JSONException;
import org.json.JSONObject;

// the store's purchase and product JSON
public class IABUtil {

    public static class PurchaseData {
        public String productId;
        public String purchaseToken;
    }

    public static class PurchaseInfo {
        public final String responseData;
        public final String signature;
        public final PurchaseData purchaseData = new PurchaseData();

        /**
         * If the response is not JSON or lacks either key, the parse error is only printed;
         * responseData and signature are still kept, and the missing fields stay null.
         */
        public PurchaseInfo(String responseData, String signature) {
            this.responseData = responseData;
            this.signature = signature;
            try {
                JSONObject json = new JSONObject(responseData);
                purchaseData.productId = json.getString("productId");
                purchaseData.purchaseToken = json.getString("purchaseToken");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static class SkuDetails {
        public final String productId;
        public final String priceText;

        /**
         * Unlike PurchaseInfo, a missing "productId" or "price" key throws to the caller instead
         * of leaving a null field; priceText is the store's text as given.
         */
        public SkuDetails(JSONObject source) throws JSONException {
            productId = source.getString("productId");
            priceText = source.getString("price");
        }
    }
}
