/*
 * Holds shared billing settings: a public key, the monthly and yearly subscription ids, and static
 * fields any code can change.
 */
package miratra.muslim.halal.haram.mushbooh.BillingGoogleTools;

public class Constants {
    public final static String BILLING_GOOGLE_base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public final static String BILLING_GOOGLE_SKU_MONTHLY = "subscription_monthly";
    public final static String BILLING_GOOGLE_SKU_YEARLY ="subscription_annual";

    // plan by default of user
    public static String BILLING_GOOGLE_CURRENT_PLAN ="";

    /**
     * Not final, so other code may change the trial length at runtime.
     */
    public static int DAY_TRIAL = 3;
}
