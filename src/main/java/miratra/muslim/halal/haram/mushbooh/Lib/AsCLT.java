/*
 * Decides whether the user has premium access, finds food-additive codes in scanned or typed text,
 * stores scan results, and maps additive statuses and toxicity to labels, icons and colours. It
 * also shows the marketing and feedback dialogs and posts data to a remote endpoint. Premium state
 * lives in public static flags that SetUserPremium changes together with the stored AsUser, and
 * CheckIsUserPremium consults the trial, then coupons, then the billing library, in that order.
 * Detection flows from GetDetectionAdditiveObject through a code collector and one of the
 * GetLstCodeAdditiveBy* matchers to GetObjAdditiveList, which turns codes back into catalogue
 * objects. Each dialog is kept in a private static field so that a second call does not stack a
 * duplicate while one is showing, and network calls run as AsyncTask subclasses that post
 * URL-encoded form fields and read one reply line.
 */
package miratra.muslim.halal.haram.mushbooh.Lib;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import miratra.muslim.halal.haram.mushbooh.Activity.ActCameraLiveOCR;
import miratra.muslim.halal.haram.mushbooh.Activity.ActCoupons;
import miratra.muslim.halal.haram.mushbooh.Activity.ActSubcription_Billing_Tools;
import miratra.muslim.halal.haram.mushbooh.Activity.ParameterRotationCurrent;
import miratra.muslim.halal.haram.mushbooh.BillingGoogleTools.Constants;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListHistory.AsHistoryEvaluation;
import miratra.muslim.halal.haram.mushbooh.MainActivity;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.Lib.ShowNotification;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.CustomStatusAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.Evaluation;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ListObjAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ObjAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.Product;
import miratra.muslim.halal.haram.mushbooh.R;

public class AsCLT {

    /**
     * Process-wide ad switch. In this class only SetUserPremium writes it, and always as the
     * opposite of CONSTANTS_IS_USERPREMIUM.
     */
    public static boolean CONSTANTS_SHOW_ADS = true;
    /**
     * Process-wide premium flag, false when the class loads. It reflects the last SetUserPremium
     * call and is not re-read from storage on its own.
     */
    public static boolean CONSTANTS_IS_USERPREMIUM = false;

    public static int MAX_NOTIFICATION_HISTORY=30;

    public static ShowNotification CurrentNotification=null;
    public static boolean CONSTANTS_IS_DEVELLOPER= false;

    /**
     * Two-letter language codes the app treats as available. The array is public and mutable, so
     * callers can change its entries.
     */
    public static String[] LANGUAGE_AVAILABLE = new String[]{"en", "es", "fr", "ar","de"};
    public static ListObjAdditive lstObjGlobalAdditve=null;

    /**
     * Selects the matching strategy in the GetLstCodeAdditiveBy* methods. NAME_CONTAINS tests
     * catalogue titles against each whitespace word, and INDEX_SPLIT_SPACE tests whether the whole
     * text contains an index key. INDEX_SPLIT_EXACT needs a whitespace token equal to a key.
     * INDEX_SPLIT_WORDS, handled only by the map variant, matches keys on punctuation-split
     * tokens, including multi-word keys, and falls back to the ingredient name.
     */
    public enum TypeSearchAddtivie {
        NAME_CONTAINS,
        INDEX_SPLIT_SPACE,
        INDEX_SPLIT_EXACT,
        INDEX_SPLIT_WORDS
        }

    /************SOLO PREMIUM******************/
    public static void SetUserPremium(AsUser AppAsUser, boolean Premium, String Type){
        // Switches the static premium flag, the ad flag and the current billing plan as one unit,
        // then mirrors the premium state into the AsUser and saves it. Premium true records Type
        // as the plan. False clears the plan to an empty string.
        if(Premium){
            AsLibGlobal.Log("SetUserPremium -Activated Premium TypePremium:"+Type+" value:"+Premium);
            CONSTANTS_IS_USERPREMIUM=true;
            CONSTANTS_SHOW_ADS =false;
            Constants.BILLING_GOOGLE_CURRENT_PLAN=Type;
        }else{
            AsLibGlobal.Log("SetUserPremium Desactivated Premium TypePremium:"+Type+" value:"+Premium);
            CONSTANTS_IS_USERPREMIUM=false;
            CONSTANTS_SHOW_ADS=true;
            Constants.BILLING_GOOGLE_CURRENT_PLAN="";
        }
        // The type is stored even when Premium is false, so the user record keeps whatever Type
        // the caller passed, such as "" from the billing checks.
        AppAsUser.setPremiumActive(CONSTANTS_IS_USERPREMIUM);
        AppAsUser.setPremiumType(Type);
        // Save runs once after both setters, so a single write carries the active flag and the
        // type together.
        AppAsUser.Save();
    }

    /**
     * Treats the trial as possibly active only when both a start timestamp and a day count are
     * stored. The window end is the start plus the days converted to seconds. If the difference
     * from now to that end is positive, premium is switched on as "TRIAL-PREMIUM" and true is
     * returned. Otherwise nothing is changed and false is returned, so expiry does not itself
     * revoke premium here.
     */
    public static boolean CheckIfTrialPremium(AsUser AppAsUser){
        boolean result=false;
        // A zero or negative start or day count means no trial was granted, and the date
        // arithmetic is skipped entirely.
        if(AppAsUser.getTrialDt()>0&&AppAsUser.getTrialNum()>0) {
            double differenceSegons = 0;
            Date TimeStart = new Date();
            long TimeTarget = 0;
            int SegonsTrial = 0;
            TimeStart= new Date();
            TimeTarget = AppAsUser.getTrialDt();
            // Converts days to seconds. For example, 7 days gives 7 * 24 * 60 * 60 = 604800
            // seconds added to the stored start time.
            SegonsTrial = AppAsUser.getTrialNum() * 24 * 60 * 60;
            // The stored trial value is used as epoch milliseconds, the unit that Date(long)
            // expects.
            Date TimeStartTarget = new Date(AppAsUser.getTrialDt());
            Date DateTarget = AsLibGlobal.getDateAdd(TimeStartTarget, "sec", SegonsTrial);
            differenceSegons = AsLibGlobal.getDifferenceSegonsByDates(TimeStart, DateTarget);
            AsLibGlobal.Log("CheckIfTrialPremium - start:" + TimeStartTarget+ "  target:" + differenceSegons);
            // Only a strictly positive difference counts. Zero or a negative value leaves the
            // user's state untouched.
            if (differenceSegons > 0) {
                SetUserPremium(AppAsUser, true, "TRIAL-PREMIUM");
                result=true;
            }
        }
        return result;
    }

    /**
     * Uses the same window test as the trial check, but fed by the stored coupon start and coupon
     * day count, and labels the plan "COUPONS" when it is active.
     */
    public static boolean CheckIfCuponsPremium(AsUser AppAsUser){
        boolean result=false;
        if(AppAsUser.getCouponDt()>0&&AppAsUser.getCouponNumberDay()>0) {
            double differenceSegons = 0;
            Date TimeStart = new Date();
            int SegonsTrial = 0;
            TimeStart= new Date();
            // Coupon days become seconds the same way. For example, 30 days gives 2592000 seconds.
            SegonsTrial = AppAsUser.getCouponNumberDay() * 24 * 60 * 60;
            Date TimeStartTarget = new Date(AppAsUser.getCouponDt());
            Date DateTarget = AsLibGlobal.getDateAdd(TimeStartTarget, "sec", SegonsTrial);
            differenceSegons = AsLibGlobal.getDifferenceSegonsByDates(TimeStart, DateTarget);
            AsLibGlobal.Log("CheckIfCuponsPremium - start:" + TimeStartTarget+ "  target:" + differenceSegons);
            if (differenceSegons > 0) {
                SetUserPremium(AppAsUser, true, "COUPONS");
                result=true;
            }
        }
        return result;
    }



    /**
     * Decides premium status by source priority. An active trial wins, then an active coupon, and
     * only when both fail does it ask the billing library for current subscriptions. The billing
     * part is asynchronous, so this method returns before that result is known, and the flags
     * change later inside the billing callback.
     */
    public static void CheckIsUserPremium(Context General_context){

        // A fresh AsUser is read from the context. The anonymous callbacks below capture it, so
        // the record saved from the billing result is this instance.
        AsUser AppAsUser = new AsUser(General_context);
        /*Si es valido el trial, deixem el proces...*/
        if(!CheckIfTrialPremium(AppAsUser)) {

            /*Si es valido els cupons, deixem el proces...*/
            if(!CheckIfCuponsPremium(AppAsUser)) {

                // The builder needs a listener, but purchase updates are only logged here. The
                // check below reads owned purchases directly instead of waiting for updates.
                PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        AsLibGlobal.Log("CheckIsUserPremium- CHECK onPurchasesUpdated");
                    }
                };
                BillingClient.Builder startbuilder = BillingClient.newBuilder(General_context);
                startbuilder.setListener(purchasesUpdatedListener);
                // The billing library rejects build() unless enablePendingPurchases has been
                // called on the builder.
                final BillingClient billingClient = startbuilder.enablePendingPurchases().build();

                // A new connection is opened on every call and is not ended in this method.
                // Everything that depends on purchases happens inside onBillingSetupFinished.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // A failed setup falls through with no change, so the user keeps whatever
                        // premium state was already in memory and storage.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // Product ids of the two subscription plans. The purchase loop below
                            // compares against these same strings.
                            List<String> skuList = new ArrayList<>();
                            skuList.add("subscription_monthly");
                            skuList.add("subscription_annual");
                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

                            // queryPurchases returns the owned subscriptions synchronously, so the
                            // result is used right here in the callback without another listener.
                            Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                            AsLibGlobal.Log("subscriptionResult:" + subscriptionResult.getResponseCode());

                            // Only an OK query reaches the purchase loop. Any other code is
                            // handled further down as not premium.
                            if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {


                                // Clears the stored premium flag before inspecting purchases, so
                                // the stored flag ends up true only if a qualifying purchase below
                                // calls SetUserPremium. The static flags are not touched here.
                                // When purchases exist but none is an auto-renewing monthly or
                                // annual plan, the static flags keep their previous values.
                                AppAsUser.setPremiumActive(false);

                                AppAsUser.Save();

                                // A null or empty list means no subscription at all, and the else
                                // branch revokes premium.
                                if (subscriptionResult.getPurchasesList() != null && subscriptionResult.getPurchasesList().size() > 0) {
                                    //Procesem el resultat de la cerca
                                    AsLibGlobal.Log("CheckIsUserPremium getPurchasesList()" + subscriptionResult.getPurchasesList().size());
                                    for (Purchase purchase : subscriptionResult.getPurchasesList()) {
                                        // A purchase counts only while it auto-renews, so a
                                        // cancelled subscription still in the list does not grant
                                        // premium. If both plans appear, the later one in the list
                                        // sets the recorded plan.
                                        if (purchase.getSku().equals("subscription_monthly") && purchase.isAutoRenewing()) {
                                            AsCLT.SetUserPremium(AppAsUser, true, "subscription_monthly");
                                        } else if (purchase.getSku().equals("subscription_annual") && purchase.isAutoRenewing()) {
                                            AsCLT.SetUserPremium(AppAsUser, true, "subscription_annual");
                                        }
                                        // Unacknowledged purchases are acknowledged with their
                                        // purchase token. Both the attempt and the response code
                                        // go only to the user's error log with the order id. Any
                                        // exception while building or sending the request is
                                        // swallowed.
                                        if(!purchase.isAcknowledged()) {
                                            try{

                                                AppAsUser.AddLogError( "TRANSACTION_GOOGLE_CONFIRM - Lauch Confirm - ID:"+purchase.getOrderId());
                                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();
                                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                                    @Override
                                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                        AppAsUser.AddLogError( "TRANSACTION_GOOGLE_CONFIRM - Response Confirm - ID:"+purchase.getOrderId()+" >> "+billingResult.getResponseCode());
                                                    }
                                                });
                                            }catch (Exception ex){}
                                        }

                                    }

                                } else {
                                    // No owned subscriptions, so premium is switched off and the
                                    // plan is cleared.
                                    AsLibGlobal.Log("ASCLT - NO LST PURCHASES");
                                    AsCLT.SetUserPremium(AppAsUser, false, "");
                                }

                            } else {
                                // A failed query is handled like having no subscription, which
                                // switches premium off even though ownership was not determined.
                                AsLibGlobal.Log("ASCLT - BillingClient.BillingResponseCode.KO" + subscriptionResult.getResponseCode());
                                AsCLT.SetUserPremium(AppAsUser, false, "");
                            }
                        }

                    }

                    @Override
                    public void onBillingServiceDisconnected() {

                    }
                });
            }


        }


    }


    /************ROUTINES***********************/
    public static List<String> SearchElementString(String TEXTPATTERN, String TextIn){
        // Collects up to 1000 matches of TEXTPATTERN in TextIn, each upper-cased, in order of
        // appearance and including repeats. An invalid pattern or a null argument throws inside
        // the try, and whatever was gathered by then is returned, normally an empty list. Example:
        // the pattern ([Ee][0-9]+) on "e330, E-202" returns ["E330"], because the hyphen breaks
        // the second match.
        List<String> LSTcode= new ArrayList<String>();
        try {
            Pattern pattern = Pattern.compile(TEXTPATTERN);
            Matcher matcher = pattern.matcher(TextIn);
            int MAX_LOOP = 0;
            // find() runs before the counter test, so at most 1000 matches are added. The cap
            // bounds the work on long OCR text.
            while (matcher.find() && MAX_LOOP < 1000) {
                MAX_LOOP++;
                //Obtenim els matcher que han entrat en els patter...
                LSTcode.add(matcher.group(0).toUpperCase().toString());
            }
        }catch(Exception exPatter){
        }
        return LSTcode;
    }

    /**
     * Rewrites every element in place and returns the same list object, so the caller's list
     * changes too. For example, "E-330" with ("-", "") becomes "E330".
     */
    public static List<String> ReplaceStringInListAll(List<String> LST, String stringold, String stringnew){
        for(int i=0;i<LST.size();i++)
            LST.set(i, LST.get(i).replace(stringold,stringnew));
        return LST;
    }
    /**
     * Removes repeats while keeping each value at the position of its first occurrence. It uses
     * equals through contains, so the cost grows with the square of the list length. The input is
     * left unchanged and a new list is returned.
     */
    public static List<String> EvitedDublicate(List<String> LST){
        List<String> LISTFINALEVITED= new ArrayList<String>();
        for(int i=0;i<LST.size();i++)
            if(!LISTFINALEVITED.contains(LST.get(i)))
                LISTFINALEVITED.add(LST.get(i));
        return LISTFINALEVITED;
    }

    /**
     * Map keys are already unique, so this returns a new HashMap holding the same key/value pairs.
     * The argument map is not modified.
     */
    public static Map<String,String> EvitedDublicate(Map<String,String> LST){
        Map<String,String> LISTFINALEVITED= new HashMap<String,String>();

        for (String key : LST.keySet()) {
            //Afegim els mapping dels que no han estat.
            if(!LISTFINALEVITED.containsKey(key))
                LISTFINALEVITED.put(key,LST.get(key));
        }
        return LISTFINALEVITED;
    }


    /**
     * Prefixes and upper-cases each element in place and returns the same list. For example, "330"
     * with "E" becomes "E330".
     */
    public static List<String> AddLeftStringInListAll(List<String> LST, String StringLeft){
        for(int i=0;i<LST.size();i++)
            LST.set(i, (StringLeft+LST.get(i)).toUpperCase().toString());
        return LST;
    }
    /**
     * Merges LST2 into LST1 in place. Every element of LST1 equal to any element of LST2 is
     * removed, then all of LST2 is appended, so shared values move to the end. Example: [E330,
     * E202] merged with [E202, E100] gives [E330, E202, E100]. Repeats inside LST2 are kept, and
     * an empty LST2 leaves LST1 untouched.
     */
    public static List<String> CombinationList(List<String> LST1, List<String> LST2){

        if(LST2.size()>0){
            LST1.removeAll(LST2);
            LST1.addAll(LST2);
        }
        return LST1;
    }

    /**
     * Same merge as CombinationList, applied to catalogue objects. Removal relies on ObjAdditive's
     * equals, so if equals is not overridden, only identical instances are replaced.
     */
    public static List<ObjAdditive> CombinationListObjectAdditive(List<ObjAdditive> LST1, List<ObjAdditive> LST2){

        if(LST2.size()>0){
            LST1.removeAll(LST2);
            LST1.addAll(LST2);
        }
        return LST1;
    }




    /**********Analizar detección PER TEXTE******************/
    public static List<String> GetLstCodeAdditiveByString(ListObjAdditive LSTADDITIVE,String KEYSEARCH){
        // Returns the code of every catalogue entry that owns an index key equal to KEYSEARCH,
        // ignoring case. An entry whose index lists the key twice contributes its code twice. A
        // null catalogue gives an empty list.
        List<String> LST = new ArrayList<String>();
        if(LSTADDITIVE!=null)
            for(int j=0;j<LSTADDITIVE.getObjAdditive().size();j++)
                for(int i=0;i<LSTADDITIVE.getObjAdditive().get(j).getIndice().size();i++)
                    if(LSTADDITIVE.getObjAdditive().get(j).getIndice().get(i).toUpperCase().equals(KEYSEARCH.toUpperCase()))
                        LST.add(LSTADDITIVE.getObjAdditive().get(j).getCode());
        return LST;
    }
    /**
     * Returns matching codes as a list for three of the strategies. INDEX_SPLIT_WORDS falls to the
     * default branch and yields an empty list. Duplicates are allowed here and are removed later
     * by the caller.
     */
    public static List<String> GetLstCodeAdditiveByArrayString(ListObjAdditive LSTADDITIVE, String TextToAnalized_1,TypeSearchAddtivie TyPe){
        List<String> LST = new ArrayList<String>();

        switch(TyPe){
            case NAME_CONTAINS://TODAS LAS COSAS QUE CONTENGAN LA BASE DE DATOS
                // Splitting on \s+ keeps a leading empty token when the text starts with
                // whitespace. An empty token is contained in every title, so such input matches
                // the whole catalogue. An empty text splits to one empty token in the same way.
                String[] TextToAnalized = TextToAnalized_1.split("\\s+");
                for(int j=0;j<TextToAnalized.length;j++) {
                    if(LSTADDITIVE!=null)
                        for (int i = 0; i < LSTADDITIVE.getObjAdditive().size(); i++) {
                            // This is a substring test on the title, so a short word such as "e"
                            // matches many titles. Each matching word adds the code again.
                            if (LSTADDITIVE.getObjAdditive().get(i).getTitle().toUpperCase().contains(TextToAnalized[j].toUpperCase()))
                                LST.add(LSTADDITIVE.getObjAdditive().get(i).getCode());
                        }
                }
                break;
            case INDEX_SPLIT_SPACE:
                // Checks whether the trimmed, lower-cased text contains each index key as a
                // substring. The first hit per additive is recorded, and that additive's remaining
                // keys are skipped.
                if(LSTADDITIVE!=null) {
                    for (int i = 0; i < LSTADDITIVE.getObjAdditive().size(); i++) {
                        String[] ARR_KEYS = new String[LSTADDITIVE.getObjAdditive().get(i).getIndice().size()];
                        ARR_KEYS = LSTADDITIVE.getObjAdditive().get(i).getIndice().toArray(ARR_KEYS);

                        //PER CADA INDEX DE LA LLISTA VERIFIQUEM SI EL TEXT LA CONTENEN...
                        boolean QutOk = false;
                        for (int k = 0; QutOk == false && ARR_KEYS.length > k; k++) {
                            if (TextToAnalized_1.trim().toLowerCase().toString().contains(ARR_KEYS[k].trim().toLowerCase().toString())) {
                                // The entry format is CODE|key=>CODE, with pipes removed from the
                                // key and from the second code. For example, code E330 matched by
                                // the key "Citric Acid " yields "E330|citric acid=>E330".
                                LST.add(LSTADDITIVE.getObjAdditive().get(i).getCode() + "|" + ARR_KEYS[k].trim().toLowerCase().replace("|", "").toString() + "=>" + LSTADDITIVE.getObjAdditive().get(i).getCode().replace("|", "").toString());
                                QutOk = true;
                            }

                        }
                    }
                }
                break;
            case INDEX_SPLIT_EXACT:
                if(LSTADDITIVE!=null) {
                    for (int i = 0; i < LSTADDITIVE.getObjAdditive().size(); i++) {
                        String[] ARR_KEYS = new String[LSTADDITIVE.getObjAdditive().get(i).getIndice().size()];
                        ARR_KEYS = LSTADDITIVE.getObjAdditive().get(i).getIndice().toArray(ARR_KEYS);
                        String[] ARR_KEYSWORD = TextToAnalized_1.split("\\s+");

                        //PER CADA INDEX DE LA LLISTA VERIFIQUEM SI EL TEXT LA CONTENEN...
                        boolean QutOk = false;
                        // A key matches only if it equals a whole whitespace-separated token after
                        // trimming and lower-casing. A multi-word key such as "citric acid"
                        // therefore cannot match in this mode. Both loops stop at the first hit.
                        for (int k = 0; QutOk == false && ARR_KEYS.length > k; k++) {
                            for (int j = 0; QutOk == false && ARR_KEYSWORD.length > j; j++) {
                                if (ARR_KEYSWORD[j].trim().toLowerCase().toString().equals(ARR_KEYS[k].trim().toLowerCase().toString())) {
                                    LST.add(LSTADDITIVE.getObjAdditive().get(i).getCode());
                                    QutOk = true;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return LST;
    }

        /**
         * Map form of the matchers. Keys are additive codes, and values record the text that
         * caused the match, later used as each object's reason. Because put replaces, a code
         * matched more than once keeps the last value written. NameIngredient is read only by
         * INDEX_SPLIT_WORDS, where it must be non-null.
         */
        public static Map<String,String> GetLstCodeAdditiveByHasHMap(ListObjAdditive LSTADDITIVE, String TextToAnalized_1,TypeSearchAddtivie TyPe,String NameIngredient){
        Map<String,String> MP_CODE_TEXT = new HashMap<String,String>();

            switch(TyPe){
                case NAME_CONTAINS://TODAS LAS COSAS QUE CONTENGAN LA BASE DE DATOS
                    // Uses the same whitespace split as the list variant, including the leading
                    // empty token that matches every title.
                    String[] TextToAnalized = TextToAnalized_1.split("\\s+");
                    for(int j=0;j<TextToAnalized.length;j++) {
                        if(LSTADDITIVE!=null)
                            for (int i = 0; i < LSTADDITIVE.getObjAdditive().size(); i++) {
                                if (LSTADDITIVE.getObjAdditive().get(i).getTitle().toUpperCase().contains(TextToAnalized[j].toUpperCase()))
                                    MP_CODE_TEXT.put(LSTADDITIVE.getObjAdditive().get(i).getCode(),TextToAnalized[j].toUpperCase());
                            }
                    }
                    break;
                case INDEX_SPLIT_SPACE:
                    if(LSTADDITIVE!=null) {
                        for (int i = 0; i < LSTADDITIVE.getObjAdditive().size(); i++) {
                            String[] ARR_KEYS = new String[LSTADDITIVE.getObjAdditive().get(i).getIndice().size()];
                            ARR_KEYS = LSTADDITIVE.getObjAdditive().get(i).getIndice().toArray(ARR_KEYS);

                            //PER CADA INDEX DE LA LLISTA VERIFIQUEM SI EL TEXT LA CONTENEN...
                            boolean QutOk = false;
                            for (int k = 0; QutOk == false && ARR_KEYS.length > k; k++) {
                                if (TextToAnalized_1.trim().toLowerCase().toString().contains(ARR_KEYS[k].trim().toLowerCase().toString())) {

                                    // Same containment rule as the list variant, but the value
                                    // stores only the matched key, without the composite code
                                    // string.
                                    MP_CODE_TEXT.put(LSTADDITIVE.getObjAdditive().get(i).getCode(),ARR_KEYS[k].trim().toLowerCase().replace("|", "").toString());
                                    QutOk = true;
                                }
                            }
                        }
                    }
                    break;
                case INDEX_SPLIT_EXACT:
                    if(LSTADDITIVE!=null) {
                        for (int i = 0; i < LSTADDITIVE.getObjAdditive().size(); i++) {
                            String[] ARR_KEYS = new String[LSTADDITIVE.getObjAdditive().get(i).getIndice().size()];
                            ARR_KEYS = LSTADDITIVE.getObjAdditive().get(i).getIndice().toArray(ARR_KEYS);
                            String[] ARR_KEYSWORD = TextToAnalized_1.split("\\s+");

                            //PER CADA INDEX DE LA LLISTA VERIFIQUEM SI EL TEXT LA CONTENEN...
                            boolean QutOk = false;
                            for (int k = 0; QutOk == false && ARR_KEYS.length > k; k++) {
                                for (int j = 0; QutOk == false && ARR_KEYSWORD.length > j; j++) {
                                    if (ARR_KEYSWORD[j].trim().toLowerCase().toString().equals(ARR_KEYS[k].trim().toLowerCase().toString())) {
                                        // The value is the key trimmed and lower-cased, without
                                        // the pipe removal that the other modes apply.
                                        MP_CODE_TEXT.put(LSTADDITIVE.getObjAdditive().get(i).getCode(),ARR_KEYS[k].trim().toLowerCase().toString());
                                        QutOk = true;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case INDEX_SPLIT_WORDS:
                        // Splits on any character that is neither a word character nor a hyphen.
                        // Punctuation and brackets therefore separate tokens while "beta-carotene"
                        // stays one token. Consecutive separators produce empty tokens; for
                        // example, "acid (e330)" gives "acid", "", "e330".
                        String[] TextToAnalizedByWord = TextToAnalized_1.split("[^\\w-]");

                        if(LSTADDITIVE!=null) {
                            for (int i = 0; i < LSTADDITIVE.getObjAdditive().size(); i++) {
                                String[] ARR_KEYS = new String[LSTADDITIVE.getObjAdditive().get(i).getIndice().size()];
                                ARR_KEYS = LSTADDITIVE.getObjAdditive().get(i).getIndice().toArray(ARR_KEYS);
                                // Ingredient keys are loaded only when a non-empty ingredient name
                                // was given and the additive has ingredient keys. Otherwise the
                                // fallback below is skipped for this additive.
                                String[] ARR_KEYSINGREDIENT=null;
                                if(!NameIngredient.equals("")&&LSTADDITIVE.getObjAdditive().get(i).getIndiceIngredient()!=null&&LSTADDITIVE.getObjAdditive().get(i).getIndiceIngredient().size()>0) {
                                    ARR_KEYSINGREDIENT = new String[LSTADDITIVE.getObjAdditive().get(i).getIndiceIngredient().size()];
                                    ARR_KEYSINGREDIENT = LSTADDITIVE.getObjAdditive().get(i).getIndiceIngredient().toArray(ARR_KEYSINGREDIENT);
                                }
                                //PER CADA INDEX DE LA LLISTA VERIFIQUEM SI EL TEXT LA CONTENEN...
                                boolean QutOk = false;
                                for (int k = 0; QutOk == false && ARR_KEYS.length > k; k++) {
                                    // A cheap pre-filter: only keys that occur somewhere in the
                                    // whole text go on to the token check, which then requires the
                                    // key to line up with token boundaries.
                                    if (TextToAnalized_1.trim().toLowerCase().toString().contains(ARR_KEYS[k].trim().toLowerCase().toString())) {

                                        for (int j = 0; QutOk == false && TextToAnalizedByWord.length > j; j++) {
                                            String AuxSearch =TextToAnalizedByWord[j].toLowerCase().replaceAll("\n","");

                                            boolean isOkWORDLOCATION=false;

                                            String ARR_KEYS_FORMAT_STRING = ARR_KEYS[k].trim().toLowerCase();
                                            // A key splits into more than one piece only if it
                                            // holds a character other than word characters and
                                            // hyphens, typically a space. A hyphenated key with no
                                            // other separator takes the single-token path.
                                            if (ARR_KEYS_FORMAT_STRING.split("[^\\w-]").length>1){
                                                // has a space or hyphen (-)
                                                //Search only 3 words Ex: Preservative Acid Ascorbic => preservativeacidascorbic
                                                String ExtendeWord=ARR_KEYS[k].trim().toLowerCase().replaceAll("\\s+","");
                                                String ExtendWordBase="";
                                                String ExtendWordBase1="";
                                                String ExtendWordBase2="";

                                                // Builds the concatenations of two, three and four
                                                // consecutive tokens starting at j. A run that would
                                                // pass the end stays "" and cannot equal a non-empty
                                                // key. With the tokens "ascorbic", "acid", the
                                                // two-token run "ascorbicacid" matches. Empty tokens
                                                // add nothing, so "ascorbic, acid" (tokens
                                                // "ascorbic", "", "acid") still matches through the
                                                // three-token run.
                                                if(TextToAnalizedByWord.length > j+1){ExtendWordBase=AuxSearch+TextToAnalizedByWord[j+1].toLowerCase();}
                                                if(TextToAnalizedByWord.length > j+2){ExtendWordBase1=ExtendWordBase+TextToAnalizedByWord[j+2].toLowerCase();}
                                                if(TextToAnalizedByWord.length > j+3){ExtendWordBase2=ExtendWordBase1+TextToAnalizedByWord[j+3].toLowerCase();}

                                                 isOkWORDLOCATION=(AuxSearch.equals(ARR_KEYS[k].trim().toLowerCase())||ExtendWordBase.equals(ExtendeWord)||ExtendWordBase1.equals(ExtendeWord)||
                                                         ExtendWordBase2.equals(ExtendeWord));
                                            }else{
                                                // does not have a space or hyphen
                                                isOkWORDLOCATION=(AuxSearch.equals(ARR_KEYS[k].trim().toLowerCase()));
                                            }
                                            // A hit at any token position records the key,
                                            // lower-cased and without pipes, and ends the search
                                            // for this additive.
                                            if (isOkWORDLOCATION==true) {
                                                    MP_CODE_TEXT.put(LSTADDITIVE.getObjAdditive().get(i).getCode(),ARR_KEYS[k].trim().toLowerCase().replace("|", "").toString());
                                                QutOk = true;
                                            }
                                        }
                                    }
                                }


                                //MODE TEST SEARCH INGREDIENT
                                if(!QutOk&&ARR_KEYSINGREDIENT!=null) {
                                    // Fallback when no text key matched: the ingredient name is
                                    // tested for containing any of the additive's ingredient keys.
                                    // The first hit becomes the reason, and every comparison is
                                    // logged.
                                    for (int k = 0; QutOk == false && ARR_KEYSINGREDIENT.length > k; k++) {
                                        AsLibGlobal.Log(" SEARCH INGREDIENT :" + NameIngredient + " COMP :" + ARR_KEYSINGREDIENT[k].trim().toLowerCase().toString());
                                        if(NameIngredient.trim().toLowerCase().toString().contains(ARR_KEYSINGREDIENT[k].trim().toLowerCase().toString())) {
                                            MP_CODE_TEXT.put(LSTADDITIVE.getObjAdditive().get(i).getCode(),ARR_KEYSINGREDIENT[k].trim().toLowerCase().toString());
                                            QutOk = true;
                                        }
                                    }

                                }
                            }
                        }
                    break;
            default:
                    break;
            }
        return MP_CODE_TEXT;
    }






    /**
     * Maps codes to catalogue objects, taking the first entry whose code matches ignoring case.
     * Codes without an entry are dropped, and repeated codes give repeated objects, in input
     * order. The catalogue must be non-null, which the callers check first.
     */
    public static List<ObjAdditive> GetObjAdditiveList(ListObjAdditive LSTADDITIVE,List<String> LST){
        List<ObjAdditive> LSTOBJ = new ArrayList<ObjAdditive>();
        for(int i=0;i<LST.size();i++) {
            boolean QutOk = false;
            for (int j = 0; QutOk == false && j < LSTADDITIVE.getObjAdditive().size(); j++)
                if (LSTADDITIVE.getObjAdditive().get(j).getCode().toUpperCase().equals(LST.get(i).toUpperCase())) {
                    LSTOBJ.add(LSTADDITIVE.getObjAdditive().get(j));
                    QutOk = true;
                }
        }

        return LSTOBJ;
    }

    /**
     * For each code key, the first matching catalogue object gets its reason set to the map value
     * and is added to the result. The order follows HashMap iteration, not the order of detection.
     */
    public static List<ObjAdditive> GetObjAdditiveList(ListObjAdditive LSTADDITIVE,Map<String, String> HashOBJ){
        List<ObjAdditive> LSTOBJ = new ArrayList<ObjAdditive>();

        for (String key : HashOBJ.keySet()) {
            boolean QutOk = false;
            for (int j = 0; QutOk == false && j < LSTADDITIVE.getObjAdditive().size(); j++)
                if (LSTADDITIVE.getObjAdditive().get(j).getCode().toUpperCase().equals(key.toUpperCase().toString())) {
                    ObjAdditive currObj = LSTADDITIVE.getObjAdditive().get(j);
                    // setReason is applied to the object taken from the catalogue list, not to a
                    // copy made here. The reason therefore stays on that object until a later
                    // detection overwrites it.
                    currObj.setReason(HashOBJ.get(key));
                    LSTOBJ.add(currObj);
                    QutOk = true;
                }
        }
        return LSTOBJ;
    }

    /**
     * Builds the code list in four passes, merges them with CombinationList, then removes repeats.
     * Example: "contains e-330 and 500" gives nothing in pass 1, "E330" in pass 2, and "E330" and
     * "E500" in pass 3. The merge leaves [E330, E500] before pass 4 adds word-index codes.
     */
    public static List<String> GetDetectionAdditiveCodeForLST(String TextToAnalized,ListObjAdditive LSTADDITIVE,TypeSearchAddtivie addtivie){
        List<String>LST_FINAL= new ArrayList<String>();
        /*********PASS 1 -- SEARCH E000***/
        String PATTERN_E_CODE = "([Ee][0-9]+)";
        // Pass 1 finds an E directly followed by digits, upper-cased, so "e471" gives "E471".
        LST_FINAL=SearchElementString(PATTERN_E_CODE,TextToAnalized);

        //************PASS 2 --SEARCH E-000
        PATTERN_E_CODE = "([Ee]-[0-9]+)";
        List<String>LST_ECODE=SearchElementString(PATTERN_E_CODE,TextToAnalized);
        if(LST_ECODE.size()>0){
            // Drops the hyphen, so "E-330" takes the same "E330" form as pass 1.
            LST_ECODE=ReplaceStringInListAll(LST_ECODE,"-","");
            LST_FINAL=CombinationList(LST_FINAL,LST_ECODE);
        }

        //********************PASS 3 --SEARCH 000
        PATTERN_E_CODE = "([0-9]+)";
        // Pass 3 treats every digit run as a possible code, so "500g" yields "E500", and the
        // digits inside "E330" yield "E330" again, which the merge absorbs. Only codes present in
        // the catalogue survive the later lookup in GetObjAdditiveList.
        List<String>LST_NUMERIC=SearchElementString(PATTERN_E_CODE,TextToAnalized);
        if(LST_NUMERIC.size()>0){
            LST_NUMERIC=AddLeftStringInListAll(LST_NUMERIC,"E");
            LST_FINAL=CombinationList(LST_FINAL,LST_NUMERIC);
        }

        //**************PASS 4 -- SEARCH WORD INDEX

        if(TextToAnalized.length()>0){
            // Pass 4 adds codes from the chosen word strategy. Skipping empty text matters: its
            // whitespace split yields one empty token, which under NAME_CONTAINS would match every
            // title.
            List<String> LSTCODEADDITIVE=  GetLstCodeAdditiveByArrayString(LSTADDITIVE,TextToAnalized,addtivie);
            LST_FINAL=CombinationList(LST_FINAL,LSTCODEADDITIVE);
        }
        // Removes repeats that CombinationList leaves behind when a merged list repeats a value
        // itself, for example when pass 4 returns the same code twice.
        LST_FINAL = EvitedDublicate(LST_FINAL); //Evitar els additius repetidos
        return LST_FINAL;
    }

    /**
     * The camera path uses only the word-index matcher and returns code-to-reason pairs. Empty
     * text returns an empty map, and the duplicate removal only copies the map.
     */
    public static Map<String,String> GetDetectionAdditiveCodeForCameraOcr(String TextToAnalized,ListObjAdditive LSTADDITIVE,TypeSearchAddtivie addtivie,String NameIngredient){
        Map<String,String> MP_CODE= new HashMap<String,String>();


        // ONLY SEARCH WORD INDEX

        if(TextToAnalized.length()>0){
            Map<String,String> LSTCODEADDITIVE=  GetLstCodeAdditiveByHasHMap(LSTADDITIVE,TextToAnalized,addtivie,NameIngredient);
            MP_CODE=LSTCODEADDITIVE;
        }
        MP_CODE=EvitedDublicate(MP_CODE);

        return MP_CODE;
    }
    /**
     * Entry point for detection. The text is lower-cased first, so every matcher and every stored
     * reason sees lower-case input. The Name "CAMERAOCR" takes the map path, so each object
     * carries its matched text as the reason. Any other Name, including "LST", takes the four-pass
     * code path. A null catalogue returns an empty list.
     */
    public static List<ObjAdditive> GetDetectionAdditiveObject(String Name, String TextToAnalized,ListObjAdditive LSTADDITIVE,TypeSearchAddtivie addtivie,String NameIngredient){
        List<ObjAdditive> LST_FINAL= new ArrayList<ObjAdditive>();
        TextToAnalized=TextToAnalized.toLowerCase().toString();
        if(LSTADDITIVE!=null) {
            if (Name.equals("CAMERAOCR")) {
                //Search local OCR ADDITIVES
                Map<String, String> LST_CODES = new HashMap<String, String>();
                //****OBTENCIÓ ELEMENTS PER LA CAMERA//
                LST_CODES = GetDetectionAdditiveCodeForCameraOcr(TextToAnalized, LSTADDITIVE, addtivie,NameIngredient);
                LST_FINAL = GetObjAdditiveList(LSTADDITIVE, LST_CODES);
            } else if (Name.equals("LST")) {
                List<String> LST_CODES = new ArrayList<String>();
                //****ELEMENTS PER SEARCH > TYPE = parmetatre lst, extern//
                LST_CODES = GetDetectionAdditiveCodeForLST(TextToAnalized, LSTADDITIVE, addtivie);
                LST_FINAL = GetObjAdditiveList(LSTADDITIVE, LST_CODES);
            } else {
                List<String> LST_CODES = new ArrayList<String>();
                //****ELEMENTS PER SEARCH > TYPE = parmetatre lst, extern//
                LST_CODES = GetDetectionAdditiveCodeForLST(TextToAnalized, LSTADDITIVE, addtivie);
                LST_FINAL = GetObjAdditiveList(LSTADDITIVE, LST_CODES);
            }
        }
        return LST_FINAL;
    }

    /**LOCAL TOOLS******/
    public static  String ChangethisFile(String host_path){
        // Turns an encoded string into text. Ten marker characters are first replaced by digits,
        // then the result is Base64-decoded and read with the platform default charset. If
        // decoding fails, the error is logged and the input is returned unchanged.
        String result=host_path;
        try{
            byte[] data = Base64.decode(GetTransform(host_path), Base64.DEFAULT);
            result = new String(data);
        }catch(Exception ex){AsLibGlobal.Log("ChangethisFile  ex : "+ex.getMessage());}
        return result;
    }
    /**
     * Maps each of ten symbol characters to one digit. None of the digits is among the symbols, so
     * the order of the replacements does not affect the result.
     */
    private static String GetTransform(String Transform) {
        Transform = Transform.replace("*","1");
        Transform = Transform.replace("@","2");
        // The symbol replaced here is a typographic dash, distinct from the ASCII hyphen, which is
        // left untouched.
        Transform = Transform.replace("–","3");
        Transform = Transform.replace("{","4");
        Transform = Transform.replace("}","5");
        Transform = Transform.replace("#","6");
        Transform = Transform.replace("?","7");
        Transform = Transform.replace("!","8");
        Transform = Transform.replace("¥","9");
        Transform = Transform.replace("%","0");
        return Transform;
    }



    /**
     * Saves the scan photo and a PRODUCTSCAN row, then returns the new row id as text. Image
     * failures are logged and the database insert still runs. The id is also stored on the
     * product, and it is "" when the last-id lookup gives a negative value.
     */
    public static String InsertResult_PRODUCT(Context General_ActCameraLiveOCR , ScanLiveOCR ObjScanLiveOCR, Product ProductScan){

        try{
            // The photo folder sits under the app's private files directory and is named by a
            // string resource. mkdirs also creates any missing parent folders.
            File CacheDir = new File(General_ActCameraLiveOCR.getFilesDir(), General_ActCameraLiveOCR.getResources().getString(R.string.Path_Dir_Photo));//Tira de storage data local applicación
            if (!CacheDir.exists())CacheDir.mkdirs();//Creo el directorio

            // The file name is the current time as yyyyMMddHHmmss, an underscore, a random number
            // from the range 0 to 1000, then ".jpg".
            ProductScan.setNameFile(AsLibGlobal.getDateFormat(new Date(), "yyyyMMddHHmmss") + "_" + AsLibGlobal.GetNumberRandom(0, 1000) + ".jpg");

            File Fphoto = new File(CacheDir, ProductScan.getNameFile());
            // The bitmap is scaled with the configured picture dimension for both width and height
            // and rotated by the current rotation. The product keeps the processed bitmap, so
            // later readers of getBitmap see it.
            ProductScan.setBitmap(AsLibGlobal.ScaleAndRotationFrameBitmap(ProductScan.getBitmap(), ObjScanLiveOCR.getPARAMETER_DIMEN_IMAGEPICTURE(), ObjScanLiveOCR.getPARAMETER_DIMEN_IMAGEPICTURE(), false, ParameterRotationCurrent.Rotation));

            FileOutputStream fos = new FileOutputStream(Fphoto);
            // JPEG quality 20 out of 100 keeps stored photos small at the cost of detail.
            ProductScan.getBitmap().compress(Bitmap.CompressFormat.JPEG, 20, fos);
            fos.flush();
            fos.close();

        }catch (Exception ex){
            AsLibGlobal.Log("Exe_InsertResult_PRODUCT:"+ex.getMessage());
        }

        //*****INSERT PRODUCT SCAN IN****//
        int lastId=-1;
        AsDataBase AppAsDataBase= new AsDataBase(General_ActCameraLiveOCR, false);
        // Each value goes through ToSql_Varchar before being appended, in the same order as the
        // column list.
        String SqlBase="INSERT INTO PRODUCTSCAN (PRSEXTID,PRSADDITIVECODE,PRSFILENAME,PRSTEXTOCR,PRSRESULT,PRDDATEC) VALUES (";
        SqlBase+=AppAsDataBase.ToSql_Varchar(ProductScan.getIdProduct())+",";
        SqlBase+=AppAsDataBase.ToSql_Varchar(ProductScan.getTextAddiditive())+",";
        SqlBase+=AppAsDataBase.ToSql_Varchar(ProductScan.getNameFile())+",";
        SqlBase+=AppAsDataBase.ToSql_Varchar(ProductScan.getTextOcr())+",";
        SqlBase+=AppAsDataBase.ToSql_Varchar(ProductScan.getStatus().toString())+",";
        // The creation time uses the date format held in the DateTime_format_bd string resource.
        SqlBase+=AppAsDataBase.ToSql_Varchar(AsLibGlobal.getDateFormat(new Date(), General_ActCameraLiveOCR.getResources().getString(R.string.DateTime_format_bd)))+")";
        AppAsDataBase.ExecuteSQL(SqlBase);
        // Reads back the id of the row just inserted from PRSID. A negative result leaves PRSID as
        // "".
        lastId=AppAsDataBase.LastIdInsert("PRODUCTSCAN","PRSID");
        String PRSID="";
        if (lastId >= 0) PRSID = String.valueOf(lastId);

        //****END INSERT PRODUCT SCAN IN****//
        ProductScan.setPRSID(PRSID);

        return PRSID;
    }
    /**
     * Combines the detected additives into a product verdict and a compact list string. Each
     * additive's catalogue status is replaced by the user's custom status for that code when one
     * exists. The verdict follows the precedence HARAM, then MUSHBOOH, then HALAL, and otherwise
     * "". Example: E330 HALAL and E120 HARAM give {"HARAM", "HALAL;E330|HARAM;E120|"}.
     */
    public static String[] GetResumStatusProduct(Context General_Context,ScanLiveOCR ObjScanLiveOCR,List<ObjAdditive> LST){

        AsUser AppAsUser = new AsUser(General_Context);
        //BASIC INFORMATION
        String StatusPRODUCT="";
        String LstAdditiveBind="";

        //GENERATE ADDITIVE PRODUCT
        if(LST!=null&&LST.size()>0) {
            String Stat = "";
            boolean IsNonHalal=false;
            boolean IsMushbooh=false;
            boolean IsHalal=false;
            for (int i = 0; i < LST.size(); i++) {
                // The catalogue status is upper-cased before comparison, but a custom status
                // replaces it exactly as stored. A custom status therefore matches the checks
                // below only if it is already upper case.
                Stat=LST.get(i).getStatus().toUpperCase().toString();
                CustomStatusAdditive AppCust=AppAsUser.GetCustomStatusAdditive_FromCode(LST.get(i).getCode());
                if(AppCust!=null) {
                    Stat = AppCust.getStatus();
                }

                if (Stat.equals("HALAL")) IsHalal=true;
                if (Stat.equals("HARAM")) IsNonHalal=true;
                if (Stat.equals("MUSHBOOH")) IsMushbooh=true;
                LstAdditiveBind += Stat + ";" + LST.get(i).getCode() + "|";
            }
            if(IsNonHalal==true) StatusPRODUCT="HARAM";
            else if(IsMushbooh==true) StatusPRODUCT="MUSHBOOH";
            else if(IsHalal==true) StatusPRODUCT="HALAL";
            else StatusPRODUCT="";
        }else{
            // With no additives found, the product is rated HALAL only when the scan found an
            // ingredient section. A null list, or a scan without that section, gives "" for both
            // strings.
            if(LST!=null&&LST.size()==0&&ObjScanLiveOCR.isFindPartProductIngredient()){//Check PARTINGREDIENT
                StatusPRODUCT="HALAL";
            }
        }
        return  new String[] {StatusPRODUCT,LstAdditiveBind};
    }

    /**
     * Maps an origin keyword to its icon resource and returns -1 for any other value. A null
     * argument throws inside the switch, is caught, and also gives -1.
     */
    public static int GetOriginAdditiveImage(String Origin){
        int Drawable_Code = -1;
        try {
            switch (Origin) {

                case "ALCOHOL":
                    Drawable_Code = R.drawable.icon_alcohol;
                    break;
                case "MEAT":
                    Drawable_Code = R.drawable.icon_meat;
                    break;
                case "PORK":
                    Drawable_Code = R.drawable.icon_pork;
                    break;
                case "INSECTS":
                    Drawable_Code = R.drawable.icon_insects;
                    break;
                case "VEGETABLE":
                    Drawable_Code = R.drawable.icon_vegetable;
                    break;
                case "SYNTHETIC":
                    Drawable_Code = R.drawable.icon_synthetic;
                    break;
                case "PETROLEUM":
                    Drawable_Code = R.drawable.icon_petroleum;
                    break;
                case "BONE":
                    Drawable_Code = R.drawable.icon_bone;
                    break;
            }
        }catch (Exception ex){ }
        return   Drawable_Code;
    }


    /**
     * Works in two steps: the keyword becomes a level from 0 to 4, then the level selects the
     * icon. An unrecognised keyword falls back to the question-mark icon. A null keyword throws
     * before that fallback and returns -1.
     */
    public static int GetImageLevelToxity(String LevelToxity){
        int resourceId =-1;
        try {
            int Level = -1;
            switch (LevelToxity)
            {
                case "VERYTOXIC":
                    Level = 0;
                    break;
                case "TOXIC":
                    Level = 1;
                    break;
                case "DOUBTFUL":
                    Level = 2;
                    break;
                case "DONOTABUSE":
                    Level = 3;
                    break;
                case "LITTLETOXIC":
                    Level = 4;
                    break;

            }
            switch (Level)
            {
                case 0:
                    resourceId = R.drawable.icon_toxic_verytoxic;
                    break;
                case 1:
                    resourceId = R.drawable.icon_toxic_toxic;
                    break;
                case 2:
                    resourceId = R.drawable.icon_toxic_doubtful;
                    break;
                case 3:
                    resourceId = R.drawable.icon_toxic_donotabuse;
                    break;
                case 4:
                    resourceId = R.drawable.icon_toxic_littletoxic;
                    break;
            }
            if(resourceId==-1)resourceId=R.drawable.icon_question;//SI ESTA VACIO
        }catch (Exception ex){}
        return   resourceId;


    }

    /**
     * Looks up a string resource by a built name; for example, "TOXIC" becomes
     * "lib_leveltoxic_toxic". What a missing name yields depends on AsLibGlobal.getR_string.
     */
    public static String GetLIBLevelToxity(Context General_Context,String Level){
        String LIB_Level = "";
        LIB_Level=AsLibGlobal.getR_string(General_Context,"lib_leveltoxic_"+Level.toLowerCase().toString());
        return   LIB_Level;
    }

    /**
     * Returns one colour per toxicity keyword and grey for anything else. Unlike the icon lookup,
     * there is no try here, so a null level throws to the caller.
     */
    public static int GetLIBLevelToxityColor(String Level){
        int color=Color.parseColor("#878F91");
        switch (Level)
        {
            case "VERYTOXIC":
                color=Color.parseColor("#8C0000");
                break;
            case "TOXIC":
                color=Color.parseColor("#FF0000");
                break;
            case "DOUBTFUL":
                color=Color.parseColor("#FAD378");
                break;
            case "DONOTABUSE":
                color=Color.parseColor("#7BD2B8");
                break;
            case "LITTLETOXIC":
                color=Color.parseColor("#3FBB96");
                break;

        }
        return  color;
    }

    /**
     * Numeric severity, matched case-insensitively: VERYTOXIC 4, TOXIC 3, DOUBTFUL 2, DONOTABUSE
     * 1, LITTLETOXIC 0. Unknown keywords also give 0 and so rank with LITTLETOXIC. A null argument
     * throws.
     */
    public static int GetNumberLevelToxity(String AppToxicity){
        int Result=0;
        switch (AppToxicity.toUpperCase().toString()) {
            case "VERYTOXIC":
                Result=4;
                break;

            case "TOXIC":
                Result=3;
                break;

            case "DOUBTFUL":

                Result=2;
                break;

            case "LITTLETOXIC":
                Result=0;
                break;
            case "DONOTABUSE":
                Result=1;
                break;
        }

        return Result;
    }

    /**
     * HALAL, HARAM and MUSHBOOH map to their own backgrounds, and any other string maps to the
     * undefined one. The initial mushbooh value survives only when the switch throws, which
     * happens for a null status.
     */
    public static int GetBackgroundHeaderAdditive(String AppStatus){
        int Drawable_Code = R.drawable.background_format_lst_mushbooh;
        try {
            switch (AppStatus) {
                case "HALAL":
                    Drawable_Code = R.drawable.background_format_lst_halal;
                    break;
                case "HARAM":
                    Drawable_Code = R.drawable.background_format_lst_haram;
                    break;
                case "MUSHBOOH":
                    Drawable_Code = R.drawable.background_format_lst_mushbooh;
                    break;
                default:
                    Drawable_Code = R.drawable.background_format_lst_undefined;
                    break;
            }

        }catch (Exception ex){ }
        return   Drawable_Code;
    }

    /**
     * Returns the localised status label, "?" for an unknown status, and "" when the switch throws
     * on null.
     */
    public static String GetLIBStatus(Context General_Context,String AppStatus){
        String AppStringResult="";
        try{

            switch (AppStatus){
                case "HALAL": AppStringResult=General_Context.getString(R.string.lib_halal); break;
                case "HARAM": AppStringResult=General_Context.getString(R.string.lib_haram); break;
                case "MUSHBOOH": AppStringResult=General_Context.getString(R.string.lib_mushbooh); break;
                default: AppStringResult="?";  break;
            }
        }catch (Exception ex){}
        return AppStringResult;

    }
    /**
     * Builds a label from a pipe-separated list of type keywords, reading at most the first three
     * and joining the translated names with " , ". The separator is added before the keyword is
     * checked, so an unknown keyword after a known one leaves a trailing separator: "COLOUR|XYZ"
     * gives the colour label followed by " , ". An unknown first keyword adds nothing.
     */
    public static String GetLIBTypeAdditive(Context General_Context,String AppType){
        String LIB_TYPENAME="";
        try{
            /*ListadoTipos*/
            String[] arrType = AppType.split("\\|");
            for(int i=0;i<3;i++) {
                if (i < arrType.length) {
                    if (!LIB_TYPENAME.equals("")) LIB_TYPENAME += " , ";

                    switch (arrType[i].toUpperCase().toString()) {
                        case "FOAMINGAGENT":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_foamingagent);
                            break;
                        case "ANTIFOAMINGAGENT":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_antifoamingagent);
                            break;
                        case "PROPELLANT":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_propellant);
                            break;
                        case "RAISINGAGENT":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_raisingagent);
                            break;
                        case "GELLINGAGENT":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_gellingagent);
                            break;
                        case "COLOUR":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_colour);
                            break;
                        case "COLOURFIXATIVE":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_colourfixative);
                            break;
                        case "EMULSIFIER":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_emulsifier);
                            break;
                        case "PRESERVATIVE":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_preservativer);
                            break;
                        case "ANTIOXIDANT":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_antioxidant);
                            break;
                        case "BLEACHINGAGENT":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_bleachingagent);
                            break;

                        case "FLOURTREATMENTAGENT":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_flourtreatmentagent);
                            break;

                        case "HUMECTANT":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_humectant);
                            break;

                        case "SEQUESTRANT":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_sequestrant);
                            break;

                        case "STABILISER":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_stabiliser);
                            break;
                        case "THICKENER":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_thickener);
                            break;
                        case "ACIDITYREGULATOR":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_acidityregulator);
                            break;
                        case "ANTICAKINGAGENT":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_anticakingagent);
                            break;
                        case "CARBONATINGAGENT":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_carbonatingagent);
                            break;
                        case "BULKINGAGENT":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_bulkingagent);
                            break;
                        case "FLAVOURENHANCER":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_flavourenhancer);
                            break;
                        case "GLAZINGAGENT":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_glazingagent);
                            break;
                        case "SWEETENER":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_sweetener);
                            break;
                        case "ANTIMICROBIALAGENT":
                            LIB_TYPENAME += General_Context.getString(R.string.lib_typeadditive_antimicrobialagent);
                            break;
                        default:
                            LIB_TYPENAME += "";
                            break;
                    }
                }
            }


        }catch (Exception ex){

            AsLibGlobal.Log("ERROR-GetLIBTypeAdditive:"+ex.getMessage().toString());

        }

        return LIB_TYPENAME;
    }
    /**
     * Looks up a resource by a name built from the lower-cased type; for example, "SUMMER" becomes
     * "lib_vegetableseason_type_summer".
     */
    public static String GetLIBTypeVegetable(Context General_Context,String AppType){
        String AppStringResult ="";

        AppStringResult=AsLibGlobal.getR_string(General_Context, "lib_vegetableseason_type_"+AppType.toLowerCase().toString());

        return AppStringResult;
    }

    /**
     * Opens the feedback dialog for an evaluation the user disagreed with, identified by Type and
     * Value. The reason field is filled from the stored evaluation and the email from the user
     * record. Setup exceptions are logged.
     */
    public static  void  ShowDialogEvaluationNotAgree(Context ActivityContext, final String Type, final String Value){
        try {
            final AsHistoryEvaluation AppAsHistoryEvaluation = new AsHistoryEvaluation(ActivityContext);

            // Guard used by every Show method here: a static field remembers the last dialog, and
            // a new one is built only when none is currently showing. Otherwise the call does
            // nothing.
            if (!(dialog_Evaluation_notAgree!=null && dialog_Evaluation_notAgree.isShowing()))
            {
                final Context General_context = ActivityContext;
                final AsUser General_AsUser = new AsUser(General_context);
                dialog_Evaluation_notAgree = new Dialog(General_context);
                dialog_Evaluation_notAgree.setTitle(""); //set nothing as your title
                // requestWindowFeature must come before setContentView, and the order here keeps
                // that. The transparent window background lets the layout's own shape show.
                dialog_Evaluation_notAgree.requestWindowFeature(Window.FEATURE_NO_TITLE); //this will request for no title
                dialog_Evaluation_notAgree.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_Evaluation_notAgree.setContentView(R.layout.dialog_evaluation_not_agree);

                // The dialog is sized to 90% of the screen's width and height. On a
                // 1080-pixel-wide screen the width becomes 972 pixels; the int cast drops any
                // fraction.
                int MAX_WIDTH = (int) (General_context.getResources().getDisplayMetrics().widthPixels *  0.9);
                int MAX_HEIGHT = (int) (General_context.getResources().getDisplayMetrics().heightPixels * 0.9);

                dialog_Evaluation_notAgree.getWindow().setLayout(MAX_WIDTH, MAX_HEIGHT);
                // The dialog is not cancellable, so the back key and outside taps do not close it.
                // Only the send and close controls dismiss it.
                dialog_Evaluation_notAgree.setCancelable(false);

                final EditText ed_text_reason = (EditText) dialog_Evaluation_notAgree.findViewById(R.id.dialogevaluation_notagree_ed_reason);
                final EditText ed_text_email = (EditText) dialog_Evaluation_notAgree.findViewById(R.id.dialogevaluation_notagree_ed_email);
                final Button  btn = (Button) dialog_Evaluation_notAgree.findViewById(R.id.dialogevaluation_notagree_btn);
                //Preenchemos la vista...
                ed_text_reason.setText(AppAsHistoryEvaluation.getEvaluation(Type,Value).getMessageUser());
                ed_text_email.setText(General_AsUser.getEmail());

                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        // Email rule shared by the dialogs here: the address must be non-blank,
                        // contain "@", and differ from the placeholder address compared
                        // case-insensitively. No other format check is made.
                        if (!ed_text_email.getText().toString().trim().equals("") && ed_text_email.getText().toString().contains("@") && !ed_text_email.getText().toString().toUpperCase().toString().equals("CONTACT@EXAMPLE.COM"))
                        {
                            // The reason must be non-blank and at least 5 characters long, counted
                            // before trimming. For example, "  ab " passes both tests.
                            if (!ed_text_reason.getText().toString().trim().equals("")&&ed_text_reason.getText().length()>=5) {
                                // The message is stored against the same Type and Value that
                                // filled the field, then the email is saved on the user record.
                                AppAsHistoryEvaluation.SetUpdateMessageEvaluations(Type,Value,ed_text_reason.getText().toString());
                                dialog_Evaluation_notAgree.dismiss();
                                Toast.makeText(General_context, R.string.lib_thanks_cooperation, Toast.LENGTH_LONG).show();
                                General_AsUser.setEmail(ed_text_email.getText().toString().trim());
                                General_AsUser.Save();
                            } else {
                                Toast.makeText(General_context, R.string.lib_error_message_empty, Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(General_context, R.string.lib_error_email_incorrect, Toast.LENGTH_LONG).show();
                        }

                    }
                });
                ImageView imgclose=(ImageView) dialog_Evaluation_notAgree.findViewById(R.id.dialogevaluation_img_close);
                imgclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing without a stored message deletes the evaluation, so a
                        // disagreement with no explanation is not kept. One that already has a
                        // message is left in place.
                        if (AsLibGlobal.StringEmptyOrNull(AppAsHistoryEvaluation.getEvaluation(Type, Value).getMessageUser()))
                            AppAsHistoryEvaluation.DeleteEvaluation(Type, Value); //Si canceleo pero no tengo mensaje lo elimina

                        dialog_Evaluation_notAgree.dismiss();

                    }
                });
                dialog_Evaluation_notAgree.show();
            }
        }catch (Exception ex){AsLibGlobal.Log("ERROR:"+ex.getMessage());}
    }


    /**
     * Asks for an app rating. With internet access and a rating of 4 or more, it opens the store
     * listing, logs an AGREE evaluation and marks the user as having rated. A lower non-zero
     * rating opens the negative-feedback dialog and passes the rating as text, so 3.5 becomes
     * "3.5". A zero rating or no connection shows a toast and keeps the dialog open.
     */
    public static void ShowDialogMarketingRateApp(final Context General_context){
        try {
            if (!(dialog_Marketing_RateApp!=null && dialog_Marketing_RateApp.isShowing()))
            {

                dialog_Marketing_RateApp = new Dialog(General_context);
                dialog_Marketing_RateApp.requestWindowFeature(Window.FEATURE_NO_TITLE); //this will request for no title
                dialog_Marketing_RateApp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog_Marketing_RateApp.setContentView(R.layout.dialog_marketing_rateapp);

                // Width is 97% and height 90% of the screen; for example, 1080 pixels wide gives
                // 1047.
                int MAX_WIDTH = (int) (General_context.getResources().getDisplayMetrics().widthPixels *  0.97);
                int MAX_HEIGHT = (int) (General_context.getResources().getDisplayMetrics().heightPixels * 0.9);

                dialog_Marketing_RateApp.getWindow().setLayout(MAX_WIDTH, MAX_HEIGHT);

                ImageView imgclose=(ImageView) dialog_Marketing_RateApp.findViewById(R.id.dlgmarketingrateapp_img_close);
                final RatingBar ratingBar =(RatingBar)dialog_Marketing_RateApp.findViewById(R.id.dlgmarketingrateapp_ratebar);
                Button btn_general=(Button) dialog_Marketing_RateApp.findViewById(R.id.dlgmarketingrateapp_btn_general);
                // The listener is empty. The rating is read only when the button is pressed.
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    }
                });

                btn_general.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(AsLibGlobal.isAccesInternet(General_context)){

                            if(ratingBar.getRating()>0){
                                if(ratingBar.getRating()>=4) {
                                    // Opening the store page, logging and saving share one try, so
                                    // if the activity fails to start, the log entry and the rated
                                    // flag are skipped silently.
                                    try {
                                        AsUser General_AsUser = new AsUser(General_context);
                                        String url2 = "https://play.google.com/store/apps/details?id=miratra.muslim.halal.haram.mushbooh";
                                        Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
                                        General_context.startActivity(i2);
                                        /*Añadimos Evaluacion - LOG*/
                                        AsHistoryEvaluation  AppAsHistoryEvaluation = new AsHistoryEvaluation(General_context);
                                        // The rating is logged as text, for example "Rate:4.5",
                                        // under the user's stored email.
                                        AppAsHistoryEvaluation.AddEvaluation("RATEAPP","AGREE",General_AsUser.getEmail().toString(),"Rate:"+ratingBar.getRating());

                                        General_AsUser.setMarketing_RateApp(true);
                                        General_AsUser.Save();
                                    }catch (Exception ex){}

                                }else{
                                    AsCLT.ShowDialogMarketingResponseNegative(General_context,String.valueOf(ratingBar.getRating()));
                                }

                                // The dialog is dismissed after either branch, so the negative
                                // dialog opened above replaces this one on screen.
                                dialog_Marketing_RateApp.dismiss();

                            }else{
                                Toast.makeText(General_context, General_context.getString(R.string.lib_marketing_rateapp_error_notresponse), Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(General_context, General_context.getString(R.string.lib_error_not_acces_wifi), Toast.LENGTH_LONG).show();
                        }

                    }

                });
                imgclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_Marketing_RateApp.dismiss();
                    }

                });

                dialog_Marketing_RateApp.show();
            }
        }catch (Exception ex){}
    }

    /**
     * Collects a reason and an email after a low rating. Both are required. On success it logs a
     * NOTAGREE evaluation, marks the user as having rated and saves the email. Closing with the X
     * saves nothing.
     */
    public static void ShowDialogMarketingResponseNegative(Context ActivityContext, final String ratingRated){
        try {
            if (!(dialog_Marketing_ResponseNegative!=null && dialog_Marketing_ResponseNegative.isShowing()))
            {
                final Context General_context = ActivityContext;
                final AsUser General_AsUser = new AsUser(General_context);
                dialog_Marketing_ResponseNegative = new Dialog(General_context);
                dialog_Marketing_ResponseNegative.requestWindowFeature(Window.FEATURE_NO_TITLE); //this will request for no title
                dialog_Marketing_ResponseNegative.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_Marketing_ResponseNegative.setContentView(R.layout.dialog_marketing_responsenegative);

                int MAX_WIDTH = (int) (General_context.getResources().getDisplayMetrics().widthPixels *  0.97);
                int MAX_HEIGHT = (int) (General_context.getResources().getDisplayMetrics().heightPixels * 0.9);

                dialog_Marketing_ResponseNegative.getWindow().setLayout(MAX_WIDTH, MAX_HEIGHT);
                dialog_Marketing_ResponseNegative.setCancelable(false);

                final EditText ed_text = (EditText) dialog_Marketing_ResponseNegative.findViewById(R.id.dlgmarketingresponsenegative_ed);
                final EditText ed_email= (EditText) dialog_Marketing_ResponseNegative.findViewById(R.id.dlgmarketingresponsenegative_email_ed);
                Button  btn = (Button) dialog_Marketing_ResponseNegative.findViewById(R.id.dlgmarketingresponsenegative_btn);
                ImageView imgclose=(ImageView) dialog_Marketing_ResponseNegative.findViewById(R.id.dlgmarketingresponsenegative_img_close);
                ed_email.setText(General_AsUser.getEmail());

                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (!ed_text.getText().toString().trim().equals(""))
                        {
                            if (!ed_email.getText().toString().trim().equals("") && ed_email.getText().toString().contains("@") && !ed_email.getText().toString().toUpperCase().toString().equals("CONTACT@EXAMPLE.COM"))
                            {
                                AsHistoryEvaluation  AppAsHistoryEvaluation = new AsHistoryEvaluation(General_context);
                                // The message format is "Rate:<rating> >> Msg:<text>", for example
                                // "Rate:2.0 >> Msg:too slow".
                                AppAsHistoryEvaluation.AddEvaluation("RATEAPP","NOTAGREE",ed_email.getText().toString(),"Rate:"+ratingRated+" >> Msg:"+ed_text.getText().toString());

                                General_AsUser.setMarketing_RateApp(true);
                                General_AsUser.setEmail(ed_email.getText().toString());
                                General_AsUser.Save();
                                dialog_Marketing_ResponseNegative.dismiss();
                                Toast.makeText(General_context, R.string.lib_thanks_cooperation, Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(General_context, General_context.getString(R.string.lib_error_email_incorrect), Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(General_context, General_context.getString(R.string.lib_error_not_write_reason), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                imgclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_Marketing_ResponseNegative.dismiss();
                    }

                });

                dialog_Marketing_ResponseNegative.show();
            }
        }catch (Exception ex){}
    }

    /**
     * Promotes a social page. The button opens it through a view intent, marks the user as having
     * seen it, and dismisses the dialog.
     */
    public static void ShowDialogMarketingFaceboook(Context ActivityContext){
        try {
            if (!(dialog_Marketing_Facebook!=null && dialog_Marketing_Facebook.isShowing()))
            {
                final Context General_context = ActivityContext;
                dialog_Marketing_Facebook = new Dialog(General_context);
                dialog_Marketing_Facebook.requestWindowFeature(Window.FEATURE_NO_TITLE); //this will request for no title
                dialog_Marketing_Facebook.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_Marketing_Facebook.setContentView(R.layout.dialog_marketing_facebook);

                int MAX_WIDTH = (int) (General_context.getResources().getDisplayMetrics().widthPixels *  0.97);
                int MAX_HEIGHT = (int) (General_context.getResources().getDisplayMetrics().heightPixels * 0.9);

                dialog_Marketing_Facebook.getWindow().setLayout(MAX_WIDTH, MAX_HEIGHT);

                ImageView imgclose=(ImageView) dialog_Marketing_Facebook.findViewById(R.id.dlgmarketingfacebook_img_close);
                ImageView imgimg=(ImageView) dialog_Marketing_Facebook.findViewById(R.id.dlgmarketingfacebook_img);
                Button btn_general=(Button) dialog_Marketing_Facebook.findViewById(R.id.dlgmarketingfacebook_btn_general);


                // The icon is decoded downsampled for a 100 by 100 target to limit memory use.
                imgimg.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(General_context.getResources(), R.drawable.icon_facebook_origin, 100, 100));

                btn_general.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String url2 = "https://www.facebook.com/ExamplePage";
                            Intent i2 = new Intent(Intent.ACTION_VIEW,Uri.parse(url2));
                            General_context.startActivity(i2);
                            AsUser General_AsUser = new AsUser(General_context);
                            General_AsUser.setMarketing_Facebook(true);
                            General_AsUser.Save();
                        }catch (Exception ex){}
                        // The dismiss sits outside the inner try, so the dialog closes even when
                        // the intent cannot start.
                        dialog_Marketing_Facebook.dismiss();
                    }

                });
                imgclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_Marketing_Facebook.dismiss();
                    }});

                dialog_Marketing_Facebook.show();
            }
        }catch (Exception ex){}
    }

 /*PER MOSTRAR IS NOT CONNECTED SERVER*/

    public static void ShowDialogMarketingNotConnected(Context ActivityContext){
        // Shown when the server check fails. The button repeats only a local connectivity test
        // before opening the live camera screen. Without access it shows a toast and stays open.
        try {
            if (!(dialog_Marketing_NotConnected!=null && dialog_Marketing_NotConnected.isShowing()))
            {
                final Context General_context = ActivityContext;
                dialog_Marketing_NotConnected = new Dialog(General_context);
                dialog_Marketing_NotConnected.requestWindowFeature(Window.FEATURE_NO_TITLE); //this will request for no title
                dialog_Marketing_NotConnected.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_Marketing_NotConnected.setContentView(R.layout.dialog_marketing_notconnected);

                int MAX_WIDTH = (int) (General_context.getResources().getDisplayMetrics().widthPixels *  0.97);
                int MAX_HEIGHT = (int) (General_context.getResources().getDisplayMetrics().heightPixels * 0.9);

                dialog_Marketing_NotConnected.getWindow().setLayout(MAX_WIDTH, MAX_HEIGHT);

                Button  btn = (Button) dialog_Marketing_NotConnected.findViewById(R.id.dlgmarketingnotconnected_btn);
                ImageView imgclose=(ImageView) dialog_Marketing_NotConnected.findViewById(R.id.dlgmarketingnotconnected_img_close);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(AsLibGlobal.isAccesInternet(General_context)){
                            Intent intent = new Intent(General_context, ActCameraLiveOCR.class);
                            General_context.startActivity(intent);
                            dialog_Marketing_NotConnected.dismiss();
                        }else{
                            Toast.makeText(General_context, General_context.getString(R.string.lib_error_not_acces_wifi), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                imgclose.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        dialog_Marketing_NotConnected.dismiss();

                    }

                });

                dialog_Marketing_NotConnected.show();
            }
        }catch (Exception ex){}
    }


    /*PER MOSTRAR DIALOGS TRIAL*/
    public static void ShowDialogMarketingTrial(Context ActivityContext,final ActSubcription_Billing_Tools AppActivity){
        // Asks for an email before requesting a free trial. The message replaces the "_1_"
        // placeholder with the trial length in days. A valid email is saved, the trial request is
        // posted, and the dialog closes at once. The outcome arrives later in
        // SendPostRequestTrial.onPostExecute.
        try {
            if (!(dialog_Marketing_Trial!=null && dialog_Marketing_Trial.isShowing()))
            {
                final Context General_context = ActivityContext;
                final AsUser General_AsUser = new AsUser(General_context);
                dialog_Marketing_Trial = new Dialog(General_context);
                dialog_Marketing_Trial.requestWindowFeature(Window.FEATURE_NO_TITLE); //this will request for no title
                dialog_Marketing_Trial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_Marketing_Trial.setContentView(R.layout.dialog_marketing_requesttrial);

                int MAX_WIDTH = (int) (General_context.getResources().getDisplayMetrics().widthPixels *  0.97);
                int MAX_HEIGHT = (int) (General_context.getResources().getDisplayMetrics().heightPixels * 0.9);

                dialog_Marketing_Trial.getWindow().setLayout(MAX_WIDTH, MAX_HEIGHT);
                dialog_Marketing_Trial.setCancelable(false);

                final TextView tv_message =(TextView) dialog_Marketing_Trial.findViewById(R.id.dlgmarketingtrial_message);
                final EditText ed_email = (EditText) dialog_Marketing_Trial.findViewById(R.id.dlgmarketingtrial_ed_email);
                final Button  btn = (Button) dialog_Marketing_Trial.findViewById(R.id.dlgmarketingtrial_send_btn);
                ImageView imgclose=(ImageView) dialog_Marketing_Trial.findViewById(R.id.dlgmarketingtrial_img_close);
                ed_email.setText(General_AsUser.getEmail());
                String Message=General_context.getString(R.string.lib_dialogrequesttrial_message).replace("_1_",String.valueOf(Constants.DAY_TRIAL));
                tv_message.setText(Message);




                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (!ed_email.getText().toString().trim().equals("") && ed_email.getText().toString().contains("@") && !ed_email.getText().toString().toUpperCase().toString().equals("CONTACT@EXAMPLE.COM"))
                        {
                            General_AsUser.setEmail(ed_email.getText().toString().trim());
                            General_AsUser.Save();
                            // Server credentials come from string resources. AppActivity is passed
                            // so the task can refresh that screen when the trial is granted.
                            AsCLT.SendDataServer_Trial(AppActivity,General_context.getString(R.string.User_Server), General_context.getString(R.string.UserPwd_Server), General_AsUser);
                            dialog_Marketing_Trial.dismiss();

                        }else{
                            Toast.makeText(General_context, General_context.getString(R.string.lib_error_email_incorrect), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                imgclose.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        dialog_Marketing_Trial.dismiss();

                    }

                });

                dialog_Marketing_Trial.show();
            }
        }catch (Exception ex){
            AsLibGlobal.Log("ShowDialogMarketingTrial - ERROR : "+ex.getMessage().toString());
        }
    }

    /**
     * Shown before cancelling a subscription, reusing the negative-feedback layout with a
     * different message. After a reason and a valid email, it logs a CANCELSUBS evaluation, saves
     * the email, opens the store's subscription management page, and then sends stored evaluations
     * to the server.
     */
    public static void ShowDialogMarketingCancelSubscription(Context ActivityContext){
        try {
            if (!(dialog_Marketing_CancelSubscription!=null && dialog_Marketing_CancelSubscription.isShowing()))
            {
                final Context General_context = ActivityContext;
                final AsUser General_AsUser = new AsUser(General_context);
                dialog_Marketing_CancelSubscription = new Dialog(General_context);
                dialog_Marketing_CancelSubscription.requestWindowFeature(Window.FEATURE_NO_TITLE); //this will request for no title
                dialog_Marketing_CancelSubscription.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_Marketing_CancelSubscription.setContentView(R.layout.dialog_marketing_responsenegative);

                int MAX_WIDTH = (int) (General_context.getResources().getDisplayMetrics().widthPixels *  0.97);
                int MAX_HEIGHT = (int) (General_context.getResources().getDisplayMetrics().heightPixels * 0.9);

                dialog_Marketing_CancelSubscription.getWindow().setLayout(MAX_WIDTH, MAX_HEIGHT);
                dialog_Marketing_CancelSubscription.setCancelable(false);

                final TextView tv_message =(TextView) dialog_Marketing_CancelSubscription.findViewById(R.id.dlgmarketingresponsenegative_message);
                final EditText ed_text = (EditText) dialog_Marketing_CancelSubscription.findViewById(R.id.dlgmarketingresponsenegative_ed);
                final EditText ed_email= (EditText) dialog_Marketing_CancelSubscription.findViewById(R.id.dlgmarketingresponsenegative_email_ed);
                Button  btn = (Button) dialog_Marketing_CancelSubscription.findViewById(R.id.dlgmarketingresponsenegative_btn);
                ImageView imgclose=(ImageView) dialog_Marketing_CancelSubscription.findViewById(R.id.dlgmarketingresponsenegative_img_close);
                ed_email.setText(General_AsUser.getEmail());
                tv_message.setText(General_context.getString(R.string.lib_subscription_cancel_question));

                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (!ed_text.getText().toString().trim().equals(""))
                        {
                            if (!ed_email.getText().toString().trim().equals("") && ed_email.getText().toString().contains("@") && !ed_email.getText().toString().toUpperCase().toString().equals("CONTACT@EXAMPLE.COM"))
                            {
                                AsHistoryEvaluation  AppAsHistoryEvaluation = new AsHistoryEvaluation(General_context);
                                AppAsHistoryEvaluation.AddEvaluation("CANCELSUBS","NOTAGREE",ed_email.getText().toString(),ed_text.getText().toString());


                                General_AsUser.setEmail(ed_email.getText().toString());
                                General_AsUser.Save();

                                String purchaseUrl = "https://play.google.com/store/account/subscriptions";
                                Intent purchaseIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(purchaseUrl));
                                General_context.startActivity(purchaseIntent);
                                dialog_Marketing_CancelSubscription.dismiss();
                                Toast.makeText(General_context, R.string.lib_subscription_cancel_message, Toast.LENGTH_LONG).show();
                                // Runs after AddEvaluation, so the new entry already exists when
                                // the stored evaluations are sent.
                                AppAsHistoryEvaluation.SendDataToServer();
                            }else{
                                Toast.makeText(General_context, General_context.getString(R.string.lib_error_email_incorrect), Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(General_context, General_context.getString(R.string.lib_error_not_write_reason), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                imgclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_Marketing_CancelSubscription.dismiss();
                    }

                });

                dialog_Marketing_CancelSubscription.show();
            }
        }catch (Exception ex){}
    }

    /**
     * Plain upsell: the button opens the subscription screen, and the X only closes the dialog.
     */
    public static void ShowDialogMarketingPremium(Context ActivityContext){
        try {
            if (!(dialog_Marketing_Premium!=null && dialog_Marketing_Premium.isShowing()))
            {

                final Context General_context = ActivityContext;
                dialog_Marketing_Premium = new Dialog(General_context);
                dialog_Marketing_Premium.requestWindowFeature(Window.FEATURE_NO_TITLE); //this will request for no title
                dialog_Marketing_Premium.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_Marketing_Premium.setContentView(R.layout.dialog_marketing_premium);

                int MAX_WIDTH = (int) (General_context.getResources().getDisplayMetrics().widthPixels *  0.97);
                int MAX_HEIGHT = (int) (General_context.getResources().getDisplayMetrics().heightPixels * 0.9);

                dialog_Marketing_Premium.getWindow().setLayout(MAX_WIDTH, MAX_HEIGHT);


                ImageView imgclose=(ImageView) dialog_Marketing_Premium.findViewById(R.id.dlgmarketingpremium_img_close);

                Button btn_general=(Button) dialog_Marketing_Premium.findViewById(R.id.dlgmarketingpremium_btn_general);


                btn_general.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(General_context, ActSubcription_Billing_Tools.class);
                        General_context.startActivity(intent);
                        dialog_Marketing_Premium.dismiss();
                    }

                });
                imgclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_Marketing_Premium.dismiss();
                    }});

                dialog_Marketing_Premium.show();
            }
        }catch (Exception ex){}
    }

    /**
     * Same flow as the premium upsell, with a different layout and its own static slot.
     */
    public static void ShowDialogMarketingCoffeePremium(Context ActivityContext){
        try {
            if (!(dialog_Marketing_coffee_Premium!=null && dialog_Marketing_coffee_Premium.isShowing()))
            {

                final Context General_context = ActivityContext;
                dialog_Marketing_coffee_Premium = new Dialog(General_context);
                dialog_Marketing_coffee_Premium.requestWindowFeature(Window.FEATURE_NO_TITLE); //this will request for no title
                dialog_Marketing_coffee_Premium.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_Marketing_coffee_Premium.setContentView(R.layout.dialog_marketing_coffe_premium);

                int MAX_WIDTH = (int) (General_context.getResources().getDisplayMetrics().widthPixels *  0.97);
                int MAX_HEIGHT = (int) (General_context.getResources().getDisplayMetrics().heightPixels * 0.9);

                dialog_Marketing_coffee_Premium.getWindow().setLayout(MAX_WIDTH, MAX_HEIGHT);


                ImageView imgclose=(ImageView) dialog_Marketing_coffee_Premium.findViewById(R.id.dlgmarketingcoffeepremium_img_close);

                Button btn_general=(Button) dialog_Marketing_coffee_Premium.findViewById(R.id.dlgmarketingcoffeepremium_btn_general);


                btn_general.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(General_context, ActSubcription_Billing_Tools.class);
                        General_context.startActivity(intent);
                        dialog_Marketing_coffee_Premium.dismiss();
                    }

                });
                imgclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_Marketing_coffee_Premium.dismiss();
                    }});

                dialog_Marketing_coffee_Premium.show();
            }
        }catch (Exception ex){}
    }


    /**
     * A yes/no question with no close control that cannot be cancelled. Yes opens the subscription
     * screen and records "YES". No closes it and opens the negation dialog, which records "NO"
     * only after a reason is given.
     */
    public static void ShowDialogMarketingCoffeePremiumQuestion(Context ActivityContext){
        try {
            if (!(dialog_Marketing_coffee_Premium_question!=null && dialog_Marketing_coffee_Premium_question.isShowing()))
            {

                final Context General_context = ActivityContext;
                final AsUser General_AsUser = new AsUser(General_context);
                dialog_Marketing_coffee_Premium_question = new Dialog(General_context);
                dialog_Marketing_coffee_Premium_question.requestWindowFeature(Window.FEATURE_NO_TITLE); //this will request for no title
                dialog_Marketing_coffee_Premium_question.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_Marketing_coffee_Premium_question.setContentView(R.layout.dialog_marketing_coffe_premium_question);
                dialog_Marketing_coffee_Premium_question.setCancelable(false);

                int MAX_WIDTH = (int) (General_context.getResources().getDisplayMetrics().widthPixels *  0.97);
                int MAX_HEIGHT = (int) (General_context.getResources().getDisplayMetrics().heightPixels * 0.9);

                dialog_Marketing_coffee_Premium_question.getWindow().setLayout(MAX_WIDTH, MAX_HEIGHT);

                Button btn_yes=(Button) dialog_Marketing_coffee_Premium_question.findViewById(R.id.dlgmarketingcoffeepremiumqtn_btn_yes);
                Button btn_no=(Button) dialog_Marketing_coffee_Premium_question.findViewById(R.id.dlgmarketingcoffeepremiumqtn_btn_no);


                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(General_context, ActSubcription_Billing_Tools.class);
                        General_context.startActivity(intent);
                        dialog_Marketing_coffee_Premium_question.dismiss();
                        General_AsUser.setMarketing_QuestionPremium("YES");
                        General_AsUser.Save();
                    }
                });
                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_Marketing_coffee_Premium_question.dismiss();
                        AsCLT.ShowDialogMarketingPremiumNegation(General_context);

                    }});

                dialog_Marketing_coffee_Premium_question.show();
            }
        }catch (Exception ex){}
    }


    /**
     * Follow-up after declining premium. The close icon is hidden and the dialog cannot be
     * cancelled, so the only way out is a valid submission. It then logs a NEGATIVEPREMIUM
     * evaluation and stores "NO" with the email.
     */
    public static void ShowDialogMarketingPremiumNegation(Context ActivityContext){
        AsUser General_AsUser;
        try {
            if (!(dialog_Marketing_Coffee_Premium_Negation!=null && dialog_Marketing_Coffee_Premium_Negation.isShowing()))
            {
                final Context General_context = ActivityContext;
                General_AsUser = new AsUser(General_context);
                dialog_Marketing_Coffee_Premium_Negation = new Dialog(General_context);
                dialog_Marketing_Coffee_Premium_Negation.requestWindowFeature(Window.FEATURE_NO_TITLE); //this will request for no title
                dialog_Marketing_Coffee_Premium_Negation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_Marketing_Coffee_Premium_Negation.setContentView(R.layout.dialog_marketing_responsenegative);

                int MAX_WIDTH = (int) (General_context.getResources().getDisplayMetrics().widthPixels *  0.97);
                int MAX_HEIGHT = (int) (General_context.getResources().getDisplayMetrics().heightPixels * 0.9);

                dialog_Marketing_Coffee_Premium_Negation.getWindow().setLayout(MAX_WIDTH, MAX_HEIGHT);
                dialog_Marketing_Coffee_Premium_Negation.setCancelable(false);

                final TextView tv_message =(TextView) dialog_Marketing_Coffee_Premium_Negation.findViewById(R.id.dlgmarketingresponsenegative_message);
                final EditText ed_text = (EditText) dialog_Marketing_Coffee_Premium_Negation.findViewById(R.id.dlgmarketingresponsenegative_ed);
                final EditText ed_email= (EditText) dialog_Marketing_Coffee_Premium_Negation.findViewById(R.id.dlgmarketingresponsenegative_email_ed);
                Button  btn = (Button) dialog_Marketing_Coffee_Premium_Negation.findViewById(R.id.dlgmarketingresponsenegative_btn);
                ImageView imgclose=(ImageView) dialog_Marketing_Coffee_Premium_Negation.findViewById(R.id.dlgmarketingresponsenegative_img_close);

                //Esconder la opcion de cerrar la ventana...
                imgclose.setVisibility(View.GONE);
                ed_email.setText(General_AsUser.getEmail());
                tv_message.setText(General_context.getString(R.string.lib_subscription_marketing_coffe_negative));

                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The length must be over 4, so at least 5 characters, with surrounding
                        // spaces counted.
                        if (!ed_text.getText().toString().trim().equals("")&&ed_text.getText().toString().length()>4)
                        {
                            if (!ed_email.getText().toString().trim().equals("") && ed_email.getText().toString().contains("@") && !ed_email.getText().toString().toUpperCase().toString().equals("CONTACT@EXAMPLE.COM"))
                            {
                                AsHistoryEvaluation  AppAsHistoryEvaluation = new AsHistoryEvaluation(General_context);
                                AppAsHistoryEvaluation.AddEvaluation("NEGATIVEPREMIUM","NOTAGREE",ed_email.getText().toString(),ed_text.getText().toString());
                                General_AsUser.setEmail(ed_email.getText().toString());
                                General_AsUser.setMarketing_QuestionPremium("NO");
                                General_AsUser.Save();

                                dialog_Marketing_Coffee_Premium_Negation.dismiss();

                            }else{
                                Toast.makeText(General_context, General_context.getString(R.string.lib_error_email_incorrect), Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(General_context, General_context.getString(R.string.lib_error_not_write_reason), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                imgclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_Marketing_Coffee_Premium_Negation.dismiss();
                    }

                });

                dialog_Marketing_Coffee_Premium_Negation.show();
            }
        }catch (Exception ex){}
    }

    /**
     * Promotes the seasonal vegetable list. The button asks the host activity to open that
     * fragment.
     */
    public static void ShowDialogMarketingConsumedVegetableSeason(Context ActivityContext){
        try {
            if (!(dialog_Marketing_ConsumedVegetableSeason!=null && dialog_Marketing_ConsumedVegetableSeason.isShowing()))
            {

                final Context General_context = ActivityContext;
                dialog_Marketing_ConsumedVegetableSeason = new Dialog(General_context);
                dialog_Marketing_ConsumedVegetableSeason.requestWindowFeature(Window.FEATURE_NO_TITLE); //this will request for no title
                dialog_Marketing_ConsumedVegetableSeason.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_Marketing_ConsumedVegetableSeason.setContentView(R.layout.dialog_marketing_cosumed_vegetableseason);

                int MAX_WIDTH = (int) (General_context.getResources().getDisplayMetrics().widthPixels *  0.97);
                int MAX_HEIGHT = (int) (General_context.getResources().getDisplayMetrics().heightPixels * 0.9);

                dialog_Marketing_ConsumedVegetableSeason.getWindow().setLayout(MAX_WIDTH, MAX_HEIGHT);


                ImageView imgclose=(ImageView) dialog_Marketing_ConsumedVegetableSeason.findViewById(R.id.dlgmarketingconsumedvegetableseason_img_close);

                Button btn_general=(Button) dialog_Marketing_ConsumedVegetableSeason.findViewById(R.id.dlgmarketingconsumedvegetableseason_btn_general);


                btn_general.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context must be a MainActivity. The cast runs in the click handler,
                        // outside the setup try, so any other context throws when the button is
                        // pressed.
                        dialog_Marketing_ConsumedVegetableSeason.dismiss();
                        ((MainActivity)General_context).LaunchFragment("FrgListVegetableSeason");
                    }

                });
                imgclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_Marketing_ConsumedVegetableSeason.dismiss();
                    }});

                dialog_Marketing_ConsumedVegetableSeason.show();
            }
        }catch (Exception ex){}
    }

    /**
     * The button opens the subscription screen, and the X only closes the dialog.
     */
    public static void ShowDialogMarketingAccessDenied_OnlyPremium(Context ActivityContext){
        try {
            if (!(dialog_Marketing_AccessDenied_OnlyPremium!=null && dialog_Marketing_AccessDenied_OnlyPremium.isShowing()))
            {

                final Context General_context = ActivityContext;
                dialog_Marketing_AccessDenied_OnlyPremium = new Dialog(General_context);
                dialog_Marketing_AccessDenied_OnlyPremium.requestWindowFeature(Window.FEATURE_NO_TITLE); //this will request for no title
                dialog_Marketing_AccessDenied_OnlyPremium.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_Marketing_AccessDenied_OnlyPremium.setContentView(R.layout.dialog_marketing_accessdenied_premium);

                int MAX_WIDTH = (int) (General_context.getResources().getDisplayMetrics().widthPixels *  0.97);
                int MAX_HEIGHT = (int) (General_context.getResources().getDisplayMetrics().heightPixels * 0.9);

                dialog_Marketing_AccessDenied_OnlyPremium.getWindow().setLayout(MAX_WIDTH, MAX_HEIGHT);


                ImageView imgclose=(ImageView) dialog_Marketing_AccessDenied_OnlyPremium.findViewById(R.id.dlgmarketingaccessdeniedpremium_img_close);

                Button btn_general=(Button) dialog_Marketing_AccessDenied_OnlyPremium.findViewById(R.id.dlgmarketingaccessdeniedpremium_btn_general);


                btn_general.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(General_context, ActSubcription_Billing_Tools.class);
                        General_context.startActivity(intent);
                        dialog_Marketing_AccessDenied_OnlyPremium.dismiss();
                    }

                });
                imgclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_Marketing_AccessDenied_OnlyPremium.dismiss();
                    }});

                dialog_Marketing_AccessDenied_OnlyPremium.show();
            }
        }catch (Exception ex){}
    }


    /**
     * One static slot per dialog type, read by the matching Show method's guard. Each slot holds
     * its last Dialog, and with it the Context the dialog was built from, until it is replaced.
     */
    private static Dialog dialog_Marketing_RateApp;
    private static Dialog dialog_Marketing_ResponseNegative;
    private static Dialog dialog_Marketing_Facebook;
    private static Dialog dialog_Marketing_NotConnected;
    private static Dialog dialog_Marketing_Premium;
    private static Dialog dialog_Marketing_coffee_Premium;
    private static Dialog dialog_Marketing_coffee_Premium_question; //Question
    private static Dialog dialog_Marketing_Coffee_Premium_Negation; //Negacion
    private static Dialog dialog_Marketing_CancelSubscription;
    private static Dialog dialog_Marketing_Trial;
    private static Dialog dialog_Marketing_ConsumedVegetableSeason;
    private static Dialog dialog_Evaluation_notAgree;
    private static Dialog dialog_Marketing_AccessDenied_OnlyPremium;

    /**
     * Checks server reachability off the main thread, then opens the camera or the not-connected
     * dialog. InterFab shows a spinner while the check runs.
     */
    public static void SendDataServerCheckIsOnect(Context ContextCurrent,String TypeAction,FloatingActionButton InterFab) {
        new SendIsCheckServer(ContextCurrent,TypeAction,InterFab).execute();
    }

    /**
     * AsyncTask lifecycle: onPreExecute runs on the main thread and starts the spinner.
     * doInBackground runs the HTTP check on a worker thread and stores the result in
     * IsConnectedServer. onPostExecute runs back on the main thread, stops the spinner and acts on
     * the result.
     */
    private static class SendIsCheckServer extends AsyncTask<String, Void, String> {

        private String TypeAction="";
        private boolean IsConnectedServer=false;
        private Context General_context;
        private ValueAnimator valueAnimator=null;
        private FloatingActionButton InterFab;

        public SendIsCheckServer(Context getContext,String TypeAction,FloatingActionButton InterFab){
            this.General_context=getContext;
            this.TypeAction=TypeAction;
            this.InterFab=InterFab;

        }

        @Override
        protected void onPreExecute() {

            // The spinner cycles through ten drawables. The animator counts from 0 to 10 over 500
            // ms, about 50 ms per frame.
            if(TypeAction=="ACTION_CAMERA_DYNAMIC"||TypeAction=="ACTION_CAMERA_PHOTO") {
                valueAnimator = ValueAnimator.ofInt(0, 10).setDuration(500);
                valueAnimator.setInterpolator(new LinearInterpolator());
                final int[] ids = new int[]{
                        R.drawable.ic_spinner_0,
                        R.drawable.ic_spinner_1,
                        R.drawable.ic_spinner_2,
                        R.drawable.ic_spinner_3,
                        R.drawable.ic_spinner_4,
                        R.drawable.ic_spinner_5,
                        R.drawable.ic_spinner_6,
                        R.drawable.ic_spinner_7,
                        R.drawable.ic_spinner_8,
                        R.drawable.ic_spinner_9
                };
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    // Tracks the last frame shown, so repeated ticks with the same value do not
                    // set the same drawable again.
                    int i = -1;
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        // The value 10, reached at the end of each cycle, lies outside the
                        // ten-entry array and is skipped.
                        if (i != value && value < ids.length) {

                            InterFab.setImageDrawable(General_context.getResources().getDrawable(ids[value]));


                            i = value;
                        }
                    }
                });

                // 10000 repeats of 500 ms each bound the spinner to about 5000 seconds if nothing
                // stops it earlier.
                valueAnimator.setRepeatCount(10000);
                valueAnimator.start();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            // The result is kept in a field rather than returned, and onPostExecute reads that
            // field.
            IsConnectedServer=IsOnlineServer();
            return "";

        }

        @Override
        protected void  onPostExecute(String result) {
            // TypeAction selects which icon is restored and whether to navigate. Other action
            // values cause nothing here.
            if(TypeAction=="ACTION_CAMERA_DYNAMIC"){
                // end then cancel stop the animation, and the button icon returns to the
                // dynamic-scan image before navigation.
                if(valueAnimator!=null){valueAnimator.end();valueAnimator.cancel();InterFab.setImageResource(R.drawable.ic_scan_dynamic);}
                if(IsConnectedServer) {
                    Intent intent = new Intent(General_context, ActCameraLiveOCR.class);
                    General_context.startActivity(intent);
                }else{
                    AsCLT.ShowDialogMarketingNotConnected(General_context);
                 }
            }else if(TypeAction=="ACTION_CAMERA_PHOTO"){
                // Both actions open the same live camera activity; they differ only in which icon
                // is restored.
                if(valueAnimator!=null){valueAnimator.end();valueAnimator.cancel();InterFab.setImageResource(R.drawable.ic_scan_picture);}
                if(IsConnectedServer) {
                    Intent intent = new Intent(General_context, ActCameraLiveOCR.class);
                    General_context.startActivity(intent);
                }else{
                    AsCLT.ShowDialogMarketingNotConnected(General_context);
                }
            }


        }
        /**
         * Returns true only when the GET returns 200 and the first reply line is exactly "OK". Any
         * error yields false, including an error status that makes getInputStream throw or an
         * empty body for which readLine returns null. No timeouts are set, so the connection
         * defaults apply.
         */
        public static  boolean IsOnlineServer(){
            boolean Result=false;
            try {
                String urlTxT = "https://ws-intranet.example/INTRANET_CONECTION.php";
                URL url = new URL(urlTxT);

                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestMethod("GET");
                int Code = urlc.getResponseCode();
                InputStream inputStream = urlc.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line = bufferedReader.readLine();
                if (Code == 200 && line.equals("OK")) {
                    Result=true;
                }
            } catch (Exception ex) {
                AsLibGlobal.Log("ERROR-IsOnlineServer:" + ex.getMessage());
            }
            return Result;
        }

    }


    /**
     * Posts the user record as JSON under "user". No result is reported back to the caller.
     */
    public static void SendDataServer_USER(String User ,String pwd,AsUser User_for_Push) {
        new SendPostRequestUser().execute(User,pwd,User_for_Push.toJSON());
    }

    /**
     * toJSON runs on the calling thread. An OutOfMemoryError there is swallowed, and nothing is
     * sent.
     */
    public static void SendDataProductScanServerMiraTra(String User ,String pwd,AsUser myAsUser,Product myProduct) {
        try{
            new SendPostRequestProductScan().execute(User,pwd,myAsUser.toJSON(),myProduct.toJSON());
        }catch (OutOfMemoryError ex){}
    }

    /**
     * SqlID identifies the local evaluation row, so a confirmed send can mark it as sent.
     */
    public static void SendDataEvaluationServerMiraTra(Context General_context, String User , String pwd, AsUser myAsUser, Evaluation myEvaluation,String SqlID) {
        new SendPostRequestEvaluation(General_context).execute(User,pwd,myAsUser.toJSON(),myEvaluation.toJSON(),SqlID);
    }

    /**
     * Starts the trial request. Exceptions while starting it, including from toJSON, are
     * swallowed.
     */
    public static   void SendDataServer_Trial(final ActSubcription_Billing_Tools AppActivity, String User, String pwd, AsUser User_for_Push) {
        try{new SendPostRequestTrial(AppActivity).execute(User,pwd,User_for_Push.toJSON());}catch (Exception ex){}
    }

    public static   void SendDataServer_Coupon(final ActCoupons AppActivity, String User, String pwd, AsUser User_for_Push,String CodeCoupon) {
        new SendPostRequestCoupons(AppActivity).execute(User,pwd,User_for_Push.toJSON(),CodeCoupon);
    }

    /**
     * Redeems a coupon code. A loading dialog that cannot be cancelled covers the screen from
     * onPreExecute until onPostExecute, which passes the parsed values to the activity
     * unconditionally, even after a failure. Fields missing from the reply keep their defaults of
     * "", -1 and "".
     */
    public static class SendPostRequestCoupons extends AsyncTask<String, Void, String> {
        private Dialog dialog_loading;
        ActCoupons AppActivity;

        public SendPostRequestCoupons(ActCoupons Activity){
            AppActivity=Activity;}
        @Override
        protected void onPreExecute(){
            dialog_loading = new Dialog(AppActivity);
            dialog_loading.requestWindowFeature(Window.FEATURE_NO_TITLE); //this will request for no title
            dialog_loading.setContentView(R.layout.dialog_loading);
            dialog_loading.setCancelable(false);
            dialog_loading.show();
        }
        private String ConfirmCoupon="";
        private int ConfirmCouponDays=-1;
        private String ConfirmId="";
        private boolean ConfirmError=false;
        @Override
        protected String doInBackground(String... args) {

            String MessageServer = "";

            try {

                URL url = new URL("https://ws-intranet.example/HHM_functions.php");

                JSONObject postDataParams = new JSONObject();
                // The args order is login, password, user JSON, coupon code, matching
                // SendDataServer_Coupon.
                postDataParams.put("login", args[0]);
                postDataParams.put("password", args[1]);
                postDataParams.put("typeaction", "SET_COUPONS");
                postDataParams.put("user", args[2]);
                postDataParams.put("codecoupon", args[3]);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Read and connect timeouts of 15 seconds each.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                // setDoInput and setDoOutput to true as we send and recieve data
                conn.setDoInput(true);
                // setDoOutput(true) is what lets getOutputStream send a request body.
                conn.setDoOutput(true);

                // add parameter to our above url
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is form-encoded key=value pairs joined by "&", built by
                // getPostDataString.
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));


                    StringBuffer sb = new StringBuffer("");
                    String line = "";

                    // Only the first reply line is read, so the JSON reply must fit on one line.
                    if ((line = br.readLine()) != null)
                        sb.append(line);
                    br.close();
                    AsLibGlobal.Log("SendPostRequestCoupons-OK" + sb.toString());
                    /*RESULT BOOL*/
                    JSONObject jsonObj = new JSONObject(sb.toString());
                    // "days" is parsed only when numeric. For a reply such as
                    // {"result":"OK","days":"30","id":"12"}, days becomes 30. A missing or
                    // non-numeric value keeps -1.
                    if (jsonObj.has("result"))ConfirmCoupon = jsonObj.getString("result");
                    if (jsonObj.has("days")&&AsLibGlobal.isNumeric(jsonObj.getString("days")))ConfirmCouponDays = Integer.parseInt(jsonObj.getString("days"));
                    if (jsonObj.has("id"))ConfirmId = jsonObj.getString("id");

                    AsLibGlobal.Log("SendPostRequestCoupons-VALUE : " + jsonObj.has("id"));

                } else {
                    AsLibGlobal.Log("SendPostRequestTrial-KO false : " + responseCode);
                }
            } catch (Exception ex) {
                AsLibGlobal.Log("SendPostRequestCoupons-ERROR:Exception: " + ex.getMessage());
                // The message is returned, but onPostExecute ignores it, so failures show up only
                // as the default field values.
                MessageServer = new String("Exception: " + ex.getMessage());
            }

            return MessageServer;
        }

        @Override
        protected void onPostExecute(String result) {

           // Runs on the main thread after the request, so the activity can update its views
           // directly.
           AppActivity.ReponseServer(ConfirmId,ConfirmCoupon, ConfirmCouponDays);
            dialog_loading.dismiss();
        }


        /**
         * Encodes each key and value with URLEncoder in UTF-8 and joins them as key=value with
         * "&". A space becomes "+", so {"login":"a b"} gives "login=a+b". The order follows the
         * JSONObject's key iteration. The same helper is repeated in each task below.
         */
        public String getPostDataString(JSONObject params) throws Exception {

            StringBuilder result = new StringBuilder();
            boolean first = true;

            Iterator<String> itr = params.keys();

            while (itr.hasNext()) {

                String key = itr.next();
                Object value = params.get(key);

                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value.toString(), "UTF-8"));

            }
            return result.toString();
        }


    }
    /**
     * Requests a free trial from the server. A 200 reply counts as granted when it contains
     * "result":"YES" and as refused when it contains "result":"NO". Any other 200 reply sets
     * ConfirmError.
     */
    public static class SendPostRequestTrial extends AsyncTask<String, Void, String> {

        ActSubcription_Billing_Tools AppActivity;
        public SendPostRequestTrial(ActSubcription_Billing_Tools Activity){
            AppActivity=Activity;
            // The activity's base context is used for the toasts and the user record in
            // onPostExecute.
            General_context=AppActivity.getBaseContext();
        }

        @Override
        protected void onPreExecute(){

        }
        Context General_context;
        private boolean ConfirmTrial=false;
        private boolean ConfirmError=false;
        @Override
        protected String doInBackground(String... args) {

            String MessageServer = "";

            try {

                URL url = new URL("https://ws-intranet.example/HHM_functions.php");

                JSONObject postDataParams = new JSONObject();
                postDataParams.put("login", args[0]);
                postDataParams.put("password", args[1]);
                postDataParams.put("typeaction", "SET_TRIAL_FREE");
                // DtTrial sends the current time in epoch milliseconds, and NumTrial sends the
                // configured trial length in days.
                postDataParams.put("DtTrial", String.valueOf(new Date().getTime()));
                postDataParams.put("NumTrial", String.valueOf(Constants.DAY_TRIAL));
                postDataParams.put("user", args[2]);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                // setDoInput and setDoOutput to true as we send and recieve data
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // add parameter to our above url
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));


                    StringBuffer sb = new StringBuffer("");
                    String line = "";

                    if ((line = br.readLine()) != null)
                        sb.append(line);
                    br.close();
                    // These are plain substring tests on the raw first line, so the exact
                    // spelling, with no spaces around the colon, is required.
                    if(sb.toString().contains("\"result\":\"YES\"")){
                        ConfirmTrial=true;
                    }else if(sb.toString().contains("\"result\":\"NO\"")){
                        ConfirmTrial=false;
                    }else {
                        ConfirmError=true;
                    }


                } else {
                    AsLibGlobal.Log("SendPostRequestTrial-KO false : " + responseCode);
                }
            } catch (Exception ex) {
                AsLibGlobal.Log("SendDataServer_USER-ERROR:Exception: " + ex.getMessage());
                MessageServer = new String("Exception: " + ex.getMessage());
            }

            return MessageServer;
        }


        @Override
        protected void onPostExecute(String result) {
            // Only a 200 reply with neither marker sets ConfirmError. A non-200 status or an
            // exception leaves both flags false, which shows the refused-trial message.
            if(ConfirmError==false){
                if(ConfirmTrial){
                    //Activate premium trial
                    AsUser AppAsUser = new AsUser(General_context);
                    // The trial start is recorded with the device's current time when the reply is
                    // handled, not the DtTrial value sent. CheckIfTrialPremium later measures the
                    // window from this stored time.
                    AppAsUser.setTrialDt(new Date().getTime());
                    AppAsUser.setTrialNum(Constants.DAY_TRIAL);
                    AppAsUser.Save();
                    // SetUserPremium saves the same user instance again, so the trial fields set
                    // just before are written together with the premium fields.
                    AsCLT.SetUserPremium(AppAsUser,true, "TRIAL-PREMIUM");
                    Toast.makeText(General_context, General_context.getString(R.string.lib_error_resqued_trial_accepted), Toast.LENGTH_LONG).show();
                    // onResume is invoked directly so the activity runs its resume logic again
                    // after the change.
                    if (AppActivity!=null)AppActivity.onResume();
                }else{
                    Toast.makeText(General_context, General_context.getString(R.string.lib_error_resqued_trial).replace("_1_",String.valueOf(Constants.DAY_TRIAL)), Toast.LENGTH_LONG).show();
                }

                }else{
                Toast.makeText(General_context, General_context.getString(R.string.lib_error_server_access), Toast.LENGTH_LONG).show();
            }


        }

        public String getPostDataString(JSONObject params) throws Exception {

            StringBuilder result = new StringBuilder();
            boolean first = true;

            Iterator<String> itr = params.keys();

            while (itr.hasNext()) {

                String key = itr.next();
                Object value = params.get(key);

                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value.toString(), "UTF-8"));

            }
            return result.toString();
        }


    }

    /**
     * Uploads the user record under SET_DATA_USER. The reply line is read and discarded, and
     * onPostExecute does nothing, so callers get no result. An OutOfMemoryError during the request
     * is swallowed without logging.
     */
    public static class SendPostRequestUser extends AsyncTask<String, Void, String> {

        protected void onPreExecute(){}

        @Override
        protected String doInBackground(String... args) {

            String MessageServer = "";

            try {

                URL url = new URL("https://ws-intranet.example/HHM_functions.php");

                JSONObject postDataParams = new JSONObject();
                postDataParams.put("login", args[0]);
                postDataParams.put("password", args[1]);
                postDataParams.put("typeaction", "SET_DATA_USER");
                postDataParams.put("user", args[2]);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                // setDoInput and setDoOutput to true as we send and recieve data
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // add parameter to our above url
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));


                    StringBuffer sb = new StringBuffer("");
                    String line = "";

                    if ((line = br.readLine()) != null)
                        sb.append(line);
                    br.close();

                } else {
                    AsLibGlobal.Log("SendDataServer_USER-ERROR false : " + responseCode);
                }
            } catch (OutOfMemoryError error) {
            }catch (Exception ex) {
                AsLibGlobal.Log("SendDataServer_USER-ERROR:Exception: " + ex.getMessage());
                MessageServer = new String("Exception: " + ex.getMessage());
            }

            return MessageServer;
        }


        @Override
        protected void onPostExecute(String result) {


        }

        public String getPostDataString(JSONObject params) throws Exception {

            StringBuilder result = new StringBuilder();
            boolean first = true;

            Iterator<String> itr = params.keys();

            while (itr.hasNext()) {

                String key = itr.next();
                Object value = params.get(key);

                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value.toString(), "UTF-8"));

            }
            return result.toString();
        }


    }
    /**
     * Uploads a scanned product together with the user record under SET_PRODUCTSCAN. The reply is
     * read and discarded. Both Exception and OutOfMemoryError are logged and swallowed.
     */
    public static class SendPostRequestProductScan extends AsyncTask<String, Void, String> {

        protected void onPreExecute(){}

        @Override
        protected String doInBackground(String... args) {

            String MessageServer = "";

            try {

                URL url = new URL("https://ws-intranet.example/HHM_functions.php");

                JSONObject postDataParams = new JSONObject();
                postDataParams.put("login", args[0]);
                postDataParams.put("password", args[1]);
                postDataParams.put("user", args[2]);
                postDataParams.put("typeaction", "SET_PRODUCTSCAN");
                // The product JSON is the fourth argument, after login, password and user,
                // matching SendDataProductScanServerMiraTra.
                postDataParams.put("product", args[3]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                // setDoInput and setDoOutput to true as we send and recieve data
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // add parameter to our above url
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));


                    StringBuffer sb = new StringBuffer("");
                    String line = "";

                    if ((line = br.readLine()) != null)
                        sb.append(line);
                    br.close();

                } else {
                    AsLibGlobal.Log("SendPostRequestProductScan-ERROR false : " + responseCode);
                }
            } catch (OutOfMemoryError error) {
                AsLibGlobal.Log("SendDataServerMiraTra-ERROR:OutOfMemoryError: " + error.getMessage());
                MessageServer = new String("Exception: " + error.getMessage());
            }catch (Exception ex) {
                AsLibGlobal.Log("SendDataServerMiraTra-ERROR:Exception: " + ex.getMessage());
                MessageServer = new String("Exception: " + ex.getMessage());
            }
            return MessageServer;
        }
        protected void onPostExecute(String result) {}
        public String getPostDataString(JSONObject params) throws Exception {

            StringBuilder result = new StringBuilder();
            boolean first = true;

            Iterator<String> itr = params.keys();

            while (itr.hasNext()) {

                String key = itr.next();
                Object value = params.get(key);

                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value.toString(), "UTF-8"));

            }
            return result.toString();
        }
    }

    /**
     * Uploads one evaluation and, when the server confirms, marks the local row as sent. The
     * marking runs on the worker thread inside doInBackground.
     */
    public static class SendPostRequestEvaluation extends AsyncTask<String, Void, String> {

        private Context General_context;

        public SendPostRequestEvaluation(Context Context){
            this.General_context=Context;
        }

        protected void onPreExecute(){


        }
        @Override
        protected String doInBackground(String... args) {

            String MessageServer = "";

            try {

                URL url = new URL("https://ws-intranet.example/HHM_functions.php");

                JSONObject postDataParams = new JSONObject();
                postDataParams.put("login", args[0]);
                postDataParams.put("password", args[1]);
                postDataParams.put("typeaction", "SET_EVALUATION_USER");
                postDataParams.put("user", args[2]);
                postDataParams.put("evaluation", args[3]);

                // The fifth argument is optional. A missing or non-numeric id stays -1, and that
                // value is what SendedEvaluation receives on success.
                int SQLID=-1;
                if((args.length>4)&&AsLibGlobal.isNumeric(args[4]))
                    SQLID=Integer.parseInt(args[4].toString());


                AsLibGlobal.Log("evaluation json:"+args[3]);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                // setDoInput and setDoOutput to true as we send and recieve data
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // add parameter to our above url
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                // A non-200 status has no else branch here, so it is neither logged nor marked.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));


                    StringBuffer sb = new StringBuffer("");
                    String line = "";

                    if ((line = br.readLine()) != null)
                        sb.append(line);
                    br.close();
                   // Quotes are stripped before the test, so both OK and a quoted "OK" reply pass.
                   // Any reply starting with those two letters, such as OKAY, also counts as
                   // confirmed.
                   String Texting=sb.toString().toString().replace("\"","");
                   if(AsLibGlobal.LeftString(Texting,2).equals("OK")) {
                        AsHistoryEvaluation AppAsEvaluation = new AsHistoryEvaluation(General_context);
                        AppAsEvaluation.SendedEvaluation(SQLID);
                   }else{
                       AsLibGlobal.Log("SendPostRequestEvaluation-KO" + sb.toString()+" Ascl:"+AsLibGlobal.LeftString(Texting,2));
                   }

                }
            } catch (Exception ex) {
                AsLibGlobal.Log("SendDataServerMiraTra-ERROR:Exception: " + ex.getMessage());
                MessageServer = new String("Exception: " + ex.getMessage());
            }

            return MessageServer;
        }
        @Override
        protected void onPostExecute(String result) {}

        public String getPostDataString(JSONObject params) throws Exception {

            StringBuilder result = new StringBuilder();
            boolean first = true;

            Iterator<String> itr = params.keys();

            while (itr.hasNext()) {

                String key = itr.next();
                Object value = params.get(key);

                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value.toString(), "UTF-8"));

            }
            return result.toString();
        }


    }

}
