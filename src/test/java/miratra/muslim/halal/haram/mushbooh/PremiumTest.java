/*
 * Robolectric tests of the subscription screen, the coupon screen, the drawer's premium entry and
 * AsCLT.CheckIsUserPremium. setUp resets the globals and starts WsIntranetServer with the app's
 * own server login, so the trial and coupon requests get answers, which runUntil waits for on the
 * main looper. BillingClient.STORE is a shared fake store that reset empties. With no products in
 * it the screen says subscriptions are not available; storeSells adds two products, and tests add
 * owned purchases directly to the store. Premium state is checked in AsCLT's static flags and in
 * the AsUser data saved on the device.
 */
package miratra.muslim.halal.haram.mushbooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import miratra.muslim.halal.haram.mushbooh.Activity.ActCoupons;
import miratra.muslim.halal.haram.mushbooh.Activity.ActSubcription_Billing_Tools;
import miratra.muslim.halal.haram.mushbooh.BillingGoogleTools.Constants;
import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;

/** The premium screen, coupons and the premium state. Billing stays unpaid unless a test fills the store. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long DAY = 86400000L;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.reset();
        AppHost.startServer();
    }

    /** Test code alone gives the store its products (the one exception to unpaid billing). */
    private static void storeSells() throws Exception {
        BillingClient.STORE.products.add(new SkuDetails("{\"productId\":\"subscription_monthly\",\"type\":\"subs\",\"price\":\"1,99 €\"}"));
        BillingClient.STORE.products.add(new SkuDetails("{\"productId\":\"subscription_annual\",\"type\":\"subs\",\"price\":\"14,99 €\"}"));
    }

    /**
     * Reads a TextView of any activity by id.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidStoreShowsNotAvailableAndTheTrialRequestIsRefused() {
        ActSubcription_Billing_Tools screen = Robolectric.buildActivity(ActSubcription_Billing_Tools.class).setup().get();
        // With the store emptied by reset, the not-available section is shown and the buy section
        // is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.act_subscription_ll_not_buy).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.act_subscription_ll_buy).getVisibility());
        assertEquals("Subscriptions are not available in your country.", text(screen, R.id.act_subscription_txt_not_buy));
        assertEquals("Free trial of 3 days", ((Button) screen.findViewById(R.id.act_subscription_btn_trial)).getText().toString());

        screen.findViewById(R.id.act_subscription_btn_trial).performClick();
        // The trial dialog is found by its send button, and its message must name the 3-day length
        // shown on the trial button.
        Dialog trial = AppHost.dialogWith(R.id.dlgmarketingtrial_send_btn);
        assertTrue(((TextView) trial.findViewById(R.id.dlgmarketingtrial_message)).getText().toString().contains("3 days"));
        EditText email = trial.findViewById(R.id.dlgmarketingtrial_ed_email);
        email.setText("contact@example.com");
        trial.findViewById(R.id.dlgmarketingtrial_send_btn).performClick();
        assertEquals(app.getString(R.string.lib_error_email_incorrect), ShadowToast.getTextOfLatestToast());
        email.setText("me@example.org");
        trial.findViewById(R.id.dlgmarketingtrial_send_btn).performClick();
        // Waits up to 10 s for the server's refusal to come back as a toast. After a refusal
        // premium stays off and no trial start time is stored (getTrialDt() <= 0).
        assertTrue(AppHost.runUntil(() -> "The free trial of 3 days was not granted.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(AsCLT.CONSTANTS_IS_USERPREMIUM);
        assertTrue(new AsUser(app).getTrialDt() <= 0);
    }

    @Test
    public void buyingASubscriptionKeepsItsTransactionAndTurnsPremiumOn() throws Exception {
        // The products are added before the screen is built, so the screen shows the buy section
        // with both prices.
        storeSells();
        ActSubcription_Billing_Tools screen = Robolectric.buildActivity(ActSubcription_Billing_Tools.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.act_subscription_ll_buy).getVisibility());
        assertEquals("Monthly: 1,99 €", ((Button) screen.findViewById(R.id.act_subscription_btn_buy_monthly)).getText().toString());
        assertEquals("Yearly: 14,99 €", ((Button) screen.findViewById(R.id.act_subscription_btn_buy_year)).getText().toString());

        // The fake store completes this purchase during the click. The assertions after it check
        // that AsUser records one transaction naming subscription_monthly, that premium turns on
        // and ads off, and that the store's purchase is acknowledged.
        screen.findViewById(R.id.act_subscription_btn_buy_monthly).performClick();
        AsUser user = new AsUser(app);
        assertEquals(1, user.getLstTrasactionPremium().size());
        assertTrue(user.toJSON().contains("\"Subscription\":\"subscription_monthly\""));
        assertTrue(user.isPremiumActive());
        assertTrue(AsCLT.CONSTANTS_IS_USERPREMIUM);
        assertFalse(AsCLT.CONSTANTS_SHOW_ADS);
        assertTrue(BillingClient.STORE.purchases.get(0).isAcknowledged());

        // onResume is called directly so the screen reads the new premium state, which makes the
        // cancel section visible.
        screen.onResume();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.act_subscription_ll_cancel).getVisibility());
        screen.findViewById(R.id.act_subscription_btn_cancel).performClick();
        Dialog cancel = AppHost.dialogWith(R.id.dlgmarketingresponsenegative_btn);
        assertEquals(app.getString(R.string.lib_subscription_cancel_question), ((TextView) cancel.findViewById(R.id.dlgmarketingresponsenegative_message)).getText().toString());
        ((EditText) cancel.findViewById(R.id.dlgmarketingresponsenegative_ed)).setText("Too expensive");
        ((EditText) cancel.findViewById(R.id.dlgmarketingresponsenegative_email_ed)).setText("me@example.org");
        // With a reason and an email filled in, sending the cancel dialog shows the cancel message
        // toast.
        cancel.findViewById(R.id.dlgmarketingresponsenegative_btn).performClick();
        assertEquals(app.getString(R.string.lib_subscription_cancel_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumScreenOpensOnlyWithInternet() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the activities started while MainActivity was set up, so the assertNull below
        // sees only what the drawer click started.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // A null active network makes the device offline, so the premium entry shows the
        // no-network toast and starts nothing.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_premium, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.lib_error_not_acces_wifi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couponNeedsAnEmailAndTheServersWordAndARunningOneCountsDown() {
        ActCoupons coupons = Robolectric.buildActivity(ActCoupons.class).setup().get();
        // With no coupon running, the countdown text is hidden.
        assertEquals(View.GONE, coupons.findViewById(R.id.act_coupons_txt_finish).getVisibility());
        ((EditText) coupons.findViewById(R.id.act_coupons_code)).setText("RAMADAN");
        ((EditText) coupons.findViewById(R.id.act_coupons_email)).setText("nobody");
        // The email is checked before any server call: "nobody" gives the incorrect-email toast.
        coupons.findViewById(R.id.act_coupons_btn_validate).performClick();
        assertEquals(app.getString(R.string.lib_error_email_incorrect), ShadowToast.getTextOfLatestToast());
        ((EditText) coupons.findViewById(R.id.act_coupons_email)).setText("me@example.org");
        coupons.findViewById(R.id.act_coupons_btn_validate).performClick();
        // The server's refusal is shown in the result text; premium stays off, but the email
        // entered is still saved to the user.
        assertTrue(AppHost.runUntil(() -> "This coupon is not valid.".equals(text(coupons, R.id.act_coupons_txt_result)), 10000));
        assertFalse(AsCLT.CONSTANTS_IS_USERPREMIUM);
        assertEquals("me@example.org", new AsUser(app).getEmail());

        AsUser user = new AsUser(app);
        // A coupon started now for 2 days. The new screen shows the countdown, which a few seconds
        // later reads 01:23:59:ss (1 day, 23 hours, 59 minutes), so the "01:23:5" prefix still
        // holds as the seconds tick.
        user.setCouponDt(System.currentTimeMillis());
        user.setCouponNumberDay(2);
        user.Save();
        ActCoupons running = Robolectric.buildActivity(ActCoupons.class).setup().get();
        assertEquals(View.VISIBLE, running.findViewById(R.id.act_coupons_txt_finish).getVisibility());
        assertTrue(AppHost.runUntil(() -> text(running, R.id.act_coupons_txt_finish).startsWith("01:23:5"), 5000));
    }

    @Test
    public void premiumComesFromARunningTrialThenARunningCouponThenTheStore() throws Exception {
        long now = System.currentTimeMillis();
        AsUser user = new AsUser(app);
        // A 3-day trial started one day ago is still running, so the check turns premium on with
        // the type TRIAL-PREMIUM.
        user.setTrialDt(now - DAY);
        user.setTrialNum(3);
        user.Save();
        AsCLT.CheckIsUserPremium(app);
        assertTrue(AsCLT.CONSTANTS_IS_USERPREMIUM);
        assertEquals("TRIAL-PREMIUM", new AsUser(app).getPremiumType());

        user = new AsUser(app);
        // Each new AsUser reads the saved data, so the trial length of 3 is kept. A trial started
        // 4 days ago has ended, while a 2-day coupon started one day ago is still running.
        user.setTrialDt(now - 4 * DAY);
        user.setCouponDt(now - DAY);
        user.setCouponNumberDay(2);
        user.Save();
        AsCLT.CheckIsUserPremium(app);
        assertEquals("an expired trial gives way to a running coupon", "COUPONS", new AsUser(app).getPremiumType());

        user = new AsUser(app);
        // A 2-day coupon started 3 days ago has ended too, and the store is empty, so premium goes
        // off and ads come back.
        user.setCouponDt(now - 3 * DAY);
        user.Save();
        AsCLT.CheckIsUserPremium(app);
        assertFalse("both expired and nothing bought", AsCLT.CONSTANTS_IS_USERPREMIUM);
        assertTrue(AsCLT.CONSTANTS_SHOW_ADS);
        assertFalse(new AsUser(app).isPremiumActive());

        Purchase owned = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"subscription_annual\",\"type\":\"subs\",\"purchaseTime\":1,"
                + "\"purchaseToken\":\"t1\",\"autoRenewing\":true,\"acknowledged\":false}", "");
        BillingClient.STORE.purchases.add(owned);
        // With a purchase in the store the check turns premium on, sets the current plan to the
        // purchase's product id, and acknowledges the purchase.
        AsCLT.CheckIsUserPremium(app);
        assertTrue(AsCLT.CONSTANTS_IS_USERPREMIUM);
        assertEquals("subscription_annual", Constants.BILLING_GOOGLE_CURRENT_PLAN);
        assertTrue(owned.isAcknowledged());
    }
}
