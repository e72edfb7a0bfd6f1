/*
 * Keeps one subscription purchase: its token, order id, subscription name, timestamp and trial
 * flag. All five are set by the constructor, and no method here reads or changes them later.
 */
package miratra.muslim.halal.haram.mushbooh.Lib;

import java.io.Serializable;

/**
 * One store purchase of a subscription, kept in AsUser's list of transactions.
 */
public class TransactionPremium implements Serializable {

    private String PurchaseToken;
    private String OrderId;
    private String Subscription;
    private long Timestamp;
    private boolean TrialPeriod;

    public TransactionPremium(String purchaseToken, String orderId, String subscription, long timestamp, boolean trialPeriod) {
        PurchaseToken = purchaseToken;
        OrderId = orderId;
        Subscription = subscription;
        Timestamp = timestamp;
        TrialPeriod = trialPeriod;
    }
}
