/*
 * Answers the billing client's consume call: on success it empties the stored purchase payload,
 * and on error it only logs.
 */
package listeners;

import app.gamesdk.GameSdk;
import billing.BillingClient;
import core.SessionStore;

// clears the stored purchase payload once the product is consumed
public class ConsumeListener implements BillingClient.ConsumeCallback {
    private final GameSdk inst;

    public ConsumeListener(GameSdk inst) {
        this.inst = inst;
    }

    @Override
    public void onSuccess() {
        SessionStore.setPurchasePayload(inst.config.context, "");
    }

    @Override
    public void onError(Throwable error) {
        // The payload stays stored after a failed consume.
        inst.logger.error("consume purchase failed, err=%s", error.getMessage());
    }
}
