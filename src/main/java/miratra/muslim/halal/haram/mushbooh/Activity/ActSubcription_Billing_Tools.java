/*
 * Sells monthly and annual subscriptions through the Google Play Billing library and shows the
 * matching options. onCreate wires the buttons and starts the BillingClient. Once connected,
 * GetAllProductApp queries both subscription SKUs, stores the details and calls RefreshScreen,
 * which onResume also calls. RefreshScreen shows priced buy buttons, a cancel panel when
 * Constants.BILLING_GOOGLE_CURRENT_PLAN names a plan, or a not-available message without details.
 * A buy button calls LaunchSubcription to open the Play flow, and mPurchaseListener receives the
 * result, records it on the AsUser, marks the user premium and acknowledges it.
 */
package miratra.muslim.halal.haram.mushbooh.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import miratra.muslim.halal.haram.mushbooh.BillingGoogleTools.Constants;
import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.Lib.TransactionPremium;
import miratra.muslim.halal.haram.mushbooh.R;

public class ActSubcription_Billing_Tools extends AppCompatActivity {

    static final int RC_REQUEST = 10001; //UNIQUE ID CALLING BILLING SERVICE
    //BILLING TOOLS
    private BillingClient billingClient;
    /**
     * SKU ids sent to the product query; GetAllProductApp appends both ids on each call instead of
     * replacing the list.
     */
    private List<String> skuList = new ArrayList<>();
    /**
     * SKU details returned by Play; null until the first successful query, and RefreshScreen
     * treats null or empty as nothing on sale.
     */
    private List<SkuDetails> GeneralSkuDetailsList = null;


    private Button btn_trial;
    private Button btn_buy_monthly;
    private Button btn_buy_year;
    private Button btn_cancel;
    private ImageView btn_Close;
    private TextView txt_not_buy;
    private LinearLayout ll_buy;
    private LinearLayout ll_not_buy;
    private LinearLayout ll_cancel_buy;

    /**
     * Current user record; RefreshScreen replaces it with a freshly loaded AsUser, and the
     * purchase listener writes and saves through whichever instance is current at that time.
     */
    private AsUser General_AsUser;
    /*******************************************************************************************************************************************************************************************
     ************** ACTIVITY - CONSTRUCTOR - INITIALITZATION ***************
     *******************************************************************************************************************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Show layout
        setContentView(R.layout.activity_subscription_billing);

        //Lib
        AsCLT.CheckIsUserPremium(this);
        General_AsUser = new AsUser(ActSubcription_Billing_Tools.this);

        //Objects from Layout
        btn_Close 			= (ImageView) findViewById(R.id.act_subscription_img_close);
        ll_buy 				= (LinearLayout) findViewById(R.id.act_subscription_ll_buy);
        ll_not_buy 			= (LinearLayout) findViewById(R.id.act_subscription_ll_not_buy);
        //Trial Button
        btn_trial			= (Button) findViewById(R.id.act_subscription_btn_trial);
        //Subscription Buttons
        btn_buy_monthly 	= (Button) findViewById(R.id.act_subscription_btn_buy_monthly);
        btn_buy_year 		= (Button) findViewById(R.id.act_subscription_btn_buy_year);
        //Not Sell
        txt_not_buy 		= (TextView) findViewById(R.id.act_subscription_txt_not_buy);

        //Cancel
        ll_cancel_buy 		= (LinearLayout) findViewById(R.id.act_subscription_ll_cancel);
        btn_cancel 			= (Button) findViewById(R.id.act_subscription_btn_cancel);

        //Buttons Events
        btn_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActSubcription_Billing_Tools.this.finish();
            }
        });

        btn_trial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting a trial is left to an AsCLT dialog; the trial button's visibility is
                // recomputed only when RefreshScreen runs.
                AsCLT.ShowDialogMarketingTrial(ActSubcription_Billing_Tools.this, ActSubcription_Billing_Tools.this);
            }
        });

        btn_buy_monthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AsLibGlobal.Log("BILLING_GOOGLE_SKU_MONTHLY - LAUNCH BTN");
                // These ids must match those queried in GetAllProductApp and checked in
                // RefreshScreen, otherwise LaunchSubcription finds no details and launches
                // nothing.
                LaunchSubcription("subscription_monthly");
            }
        });

        btn_buy_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LaunchSubcription("subscription_annual");
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling is handed to an AsCLT dialog; no billing call is made here.
                AsCLT.ShowDialogMarketingCancelSubscription(ActSubcription_Billing_Tools.this);
            }
        });

        //INITIALITZATION INAPP BILLING SERVICES - CLASS HELPER
        InitializationGoogleBilling();


    } /// END ONCREATE


    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on every resume picks up changes saved to the user since the screen was last
        // shown.
        RefreshScreen();

    }

    /*******************************************************************************************************************************************************************************************
     ************** REFRESH SCREEN  ***************
     *******************************************************************************************************************************************************************************************/
    public void RefreshScreen(){

        //Check is trial
        General_AsUser = new AsUser(this);
        // The user was reloaded just above, so values saved elsewhere, such as the trial date, are
        // current before AsCLT evaluates the trial.
        AsCLT.CheckIfTrialPremium(General_AsUser);

        //Check is Apk commpra
        boolean Subscription_Active = false;

        //Check is Monthly or Year
        if(!Constants.BILLING_GOOGLE_CURRENT_PLAN.equals("") && (Constants.BILLING_GOOGLE_CURRENT_PLAN.equals("subscription_monthly") || Constants.BILLING_GOOGLE_CURRENT_PLAN.equals("subscription_annual"))){
            Subscription_Active = true;
        }


        //BILLING TOOLS - GET ALL PRODUCTS
        if (GeneralSkuDetailsList != null && GeneralSkuDetailsList.size() > 0){
            // With details loaded, the not-available panel is cleared; an active plan then shows
            // the cancel panel, otherwise the priced buy buttons.
            ll_not_buy.setVisibility(View.GONE);
            txt_not_buy.setText("");

            if (Subscription_Active){ //It is SUBSCRIPTIONS BUY
                ll_buy.setVisibility(View.GONE);
                ll_cancel_buy.setVisibility(View.VISIBLE);
            }else {

                ll_cancel_buy.setVisibility(View.GONE);
                //Set buttons value
                String Price;
                final String KEY_MONTHLY = "subscription_monthly";
                final String KEY_ANNUAL =  "subscription_annual";

                // Each detail sets the text of its own button, with "_1_" in the template replaced
                // by Play's formatted price string as is; other SKUs are ignored, and a button
                // with no matching detail keeps its layout text.
                for(SkuDetails skDE : GeneralSkuDetailsList){
                    String SKU = skDE.getSku();
                    Price = skDE.getPrice();

                    if(KEY_MONTHLY.equals(SKU))
                        btn_buy_monthly.setText(getResources().getString(R.string.lib_subscription_buy_monthly_price).replace("_1_", Price));
                    else if(KEY_ANNUAL.equals(SKU))
                        btn_buy_year.setText(getResources().getString(R.string.lib_subscription_buy_yearly_price).replace("_1_", Price));
                }//For Buy

                //Set visible
                ll_buy.setVisibility(View.VISIBLE);

            }//
        }else {
            // Without product details all purchase panels are hidden and only the not-available
            // text is shown, whatever the plan.
            ll_buy.setVisibility(View.GONE);
            ll_cancel_buy.setVisibility(View.GONE);
            ll_not_buy.setVisibility(View.VISIBLE);
            txt_not_buy.setText(R.string.lib_error_notpurchases_incontry);
        }

        //Trial
        if(General_AsUser.getTrialDt() <= 0) {
            // A trial date of zero or less means no trial was started, so the button is offered
            // with "_x_" replaced by Constants.DAY_TRIAL, e.g. a value of 7 puts "7" in the label.
            btn_trial.setVisibility(View.VISIBLE);
            btn_trial.setText(getString(R.string.lib_subscription_buy_trial).replace("_x_", String.valueOf(Constants.DAY_TRIAL)));
        }else{
            btn_trial.setVisibility(View.GONE);

        }
    }
    /*******************************************************************************************************************************************************************************************
     ************** ACTIVITY TABS - ACTIVITY - PRODUCT INTERACTION ***************
     *******************************************************************************************************************************************************************************************/

    public void LaunchSubcription(String sku){

        AsLibGlobal.Log("LaunchSubcription SKU:" + sku + " -  Size:" + GeneralSkuDetailsList.size());

        // Null or empty details mean nothing can be launched and the call returns without effect.
        if(GeneralSkuDetailsList != null && GeneralSkuDetailsList.size() > 0){

            SkuDetails LaunchSKU = null;

            // If several details carried the id, the last would win; with no match nothing is
            // launched.
            for(SkuDetails skDE : GeneralSkuDetailsList){
                if(skDE.getSku().equals(sku)){
                    LaunchSKU = skDE;
                }
            }
            /**BILLING**/
            if (LaunchSKU != null) {
                AsLibGlobal.Log("LaunchSubcription - Launch BillingFlowParams - :" + LaunchSKU.getSku() + " Descrip:" + LaunchSKU.getFreeTrialPeriod());

                // The flow is built from the SkuDetails object returned by the query, not from the
                // id string.
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(LaunchSKU);
                BillingFlowParams billingFlowParams = builder.build();
                // launchBillingFlow only reports whether the Play purchase screen could be opened;
                // the purchase itself is reported later to mPurchaseListener, and every code here
                // is only logged.
                BillingResult responseCode = billingClient.launchBillingFlow(this, billingFlowParams);

                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    AsLibGlobal.Log("LaunchSubcription - BillingClient.BillingResponseCode.OK");
                }
                else if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    AsLibGlobal.Log("LaunchSubcription - BillingClient.BillingResponseCode.USER_CANCELED");
                }
                else
                    AsLibGlobal.Log(" LaunchSubcription -ERROR :  REsponse Code:" + responseCode.getResponseCode());
            }

        } //if(GeneralSkuDetailsList != null && GeneralSkuDetailsList.size() > 0){


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase results from this billing client go to mPurchaseListener rather than here; this
        // override only writes a log line.
        AsLibGlobal.Log(" LaunchSubcription -ERROR");
    }


    // Hides the purchase options while waiting
    void setWaitScreen(boolean set) {
        // true hides the buy panel and false shows it again; no other view is touched.
        findViewById(R.id.act_subscription_ll_buy).setVisibility(set ? View.GONE : View.VISIBLE);
    }


    void complain(String message) {
        // Wraps alert with an "Error: " prefix.
        alert("Error: " + message);
    }

    void alert(String message) {
        // The single neutral OK button has no listener, so pressing it just closes the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        AsLibGlobal.Log("Showing alert dialog: " + message);
        bld.create().show();
    }


    /*******************************************************************************************************************************************************************************************
     ************** ACTIVITY SUBSCRIPTION FUNCTIONS ***************
     *******************************************************************************************************************************************************************************************/

    /////////
    //BILLING


    public void InitializationGoogleBilling(){

        // mPurchaseListener is an instance field initialised at construction, so it is already set
        // here; enablePendingPurchases is required by the library before build.
        billingClient = BillingClient.newBuilder(this).setListener(mPurchaseListener).enablePendingPurchases().build();

        // Connecting is asynchronous; the product query starts only after setup reports OK, so
        // until then and after any failed setup the details stay null and the not-available panel
        // shows.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void    onBillingSetupFinished(BillingResult billingResult) {
                AsLibGlobal.Log("onBillingSetupFinished:" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    AsLibGlobal.Log("OKEY CONNECTED!!!!");
                    GetAllProductApp();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged; no reconnect is attempted and details already
                // loaded stay in place.
                AsLibGlobal.Log("onBillingServiceDisconnected:");
                AsLibGlobal.Log("OKEY DESCONNECTED!!!!");
            }
        });




    }

    public void GetAllProductApp(){//LIST OWN ITEMS




        // Add SKUs to list
		skuList.add("subscription_monthly");
        // Both ids go into the shared list before the query, so a repeated call adds them again.
        skuList.add("subscription_annual");

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        // The query asks for subscription (SUBS) products only.
        builder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(builder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // A failed query or null list leaves the previous details unchanged.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                            GeneralSkuDetailsList = skuDetailsList;
                        }


                        // The screen is refreshed in every case, so a failed first query still
                        // shows the not-available panel.
                        RefreshScreen();
                    }
                });



    }// END public void GetAllProductApp(
    
    /*******************************
     * BILLING CLIENT
     *******************************/

    // Callback for when a purchase is finished
    PurchasesUpdatedListener mPurchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, final List<Purchase> purchases) {

            AsLibGlobal.Log("PurchasesUpdatedListener - FIN COMPRA??" + result.getResponseCode());

            // Only OK with a non-empty list records a purchase, and only the first Purchase in the
            // list is used.
            if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                AsLibGlobal.Log("PurchasesUpdatedListener - BillingResponseCode.OK :" + result.getDebugMessage());

                //MESSAGE CONFIRME
                if(purchases!=null && purchases.size() > 0){
                    //Save Token / timestamp
                    String Purchase_token = purchases.get(0).getPurchaseToken();
                    String ID = purchases.get(0).getOrderId();
                    String NameSubscription = purchases.get(0).getSku();
                    long timestamp = purchases.get(0).getPurchaseTime();
                    // Purchases recorded here are always marked as non-trial.
                    boolean TrialPeriod = false;


                    // The transaction keeps token, order id, SKU name, purchase time and the trial
                    // flag, and is appended to the user's list below.
                    TransactionPremium TRAN = new TransactionPremium(Purchase_token, ID, NameSubscription, timestamp, TrialPeriod);

                    // The user is marked premium with the purchase time (epoch milliseconds,
                    // stored as text) and the SKU name as type, then saved.
                    General_AsUser.setPremiumActive(true);
                    General_AsUser.setPremiumTimestamp(String.valueOf(timestamp));
                    General_AsUser.setPremiumType(NameSubscription);
                    General_AsUser.AddTransactionPremium(TRAN);
                    General_AsUser.Save();

                    General_AsUser.AddLogError("TRANSACTION_GOOGLE_YES -OK - Id:" + ID +" token:" + Purchase_token);

                    // AsCLT is told the user is premium with the SKU name as the source, the same
                    // call the coupon screen makes with "COUPONS".
                    AsCLT.SetUserPremium(General_AsUser, true, NameSubscription);

                    AsLibGlobal.Log("PurchasesUpdatedListener - !!!!!>>>>> Successful purchase <<<<<<!!!!");
                    ///BILLING CONFIRM - Confirmation for subscriptions
                    try {
                        // Play Billing expects each purchase to be acknowledged; one already
                        // acknowledged is skipped, the answer is only written to the user's error
                        // log, and any exception in this block is swallowed.
                        if(purchases.get(0).isAcknowledged() == false) {

                            General_AsUser.AddLogError("TRANSACTION_GOOGLE_CONFIRM_2 - Lauch Confirm - ID:" + purchases.get(0).getOrderId());

                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchases.get(0).getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                    General_AsUser.AddLogError("TRANSACTION_GOOGLE_CONFIRM_2 - Response Confirm - ID:" + purchases.get(0).getOrderId() + " >> " + billingResult.getResponseCode());


                                }
                            });
                        }
                    }catch (Exception e){}
                }
            } else if (result.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {

                // Cancel and error outcomes are logged and added to the user's error log, leaving
                // the screen as it was; codes other than OK, USER_CANCELED, ERROR and
                // DEVELOPER_ERROR are ignored.
                AsLibGlobal.Log("PurchasesUpdatedListener - BillingResponseCode.USER_CANCELED :" + result.getDebugMessage());

                General_AsUser.AddLogError("PurchasesUpdatedListener - BillingResponseCode.USER_CANCELED :" + result.getDebugMessage());


            } else if (result.getResponseCode() ==  BillingClient.BillingResponseCode.ERROR) {
                AsLibGlobal.Log("PurchasesUpdatedListener - BillingResponseCode.ERROR :" + result.getDebugMessage());

                General_AsUser.AddLogError("PurchasesUpdatedListener - BillingResponseCode.ERROR :" + result.getDebugMessage());

            } else if (result.getResponseCode() ==  BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                AsLibGlobal.Log("PurchasesUpdatedListener - BillingResponseCode.DEVELOPER_ERROR :" + result.getDebugMessage());

                General_AsUser.AddLogError("PurchasesUpdatedListener - BillingResponseCode.DEVELOPER_ERROR :" + result.getDebugMessage());
            }
        }
    };



}
