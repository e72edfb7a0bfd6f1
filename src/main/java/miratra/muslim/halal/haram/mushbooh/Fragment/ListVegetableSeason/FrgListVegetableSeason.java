/*
 * Shows the vegetables in season for a month chosen in a spinner, in a grid with optional banner
 * and interstitial ads. onCreateView inflates the layout and fills the spinner, whose selection
 * listener starts a background task for the chosen month. onResume sets showElements from internet
 * access or premium status, and shows or hides the spinner to match. The task parses a
 * language-specific JSON asset with Gson, keeps the vegetables whose season contains the month,
 * and passes them to LoadListView, which fills the grid or shows a no-access message. The parsed
 * data is kept in a fragment field that the task writes and its post-execute step reads.
 */
package miratra.muslim.halal.haram.mushbooh.Fragment.ListVegetableSeason;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import miratra.muslim.halal.haram.mushbooh.Fragment.ListVegetableSeason.model.ListObjVegetableSeason;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListVegetableSeason.model.Vegetable;
import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.R;

public class FrgListVegetableSeason extends Fragment {

    private View GeneralView = null;
    private LinearLayout ll_spinner_month;
    private Spinner spinner_month;
    private GridView grid_view;
    /**
     * Set in onResume and read by the background task; when false the task loads nothing and the
     * grid ends up showing the no-access message.
     */
    private boolean showElements;
    /**
     * Written by the task when the asset parses; onPostExecute treats null as no data and passes
     * an empty list instead of the month's list.
     */
    private ListObjVegetableSeason lstObjVegetableSeason = null;
    private AdView mAdView = null;
    private InterstitialAd mInterstitialAd = null;
    /**
     * Counts spinner selections so that an interstitial is tried on every second one.
     */
    private int CountAdsInter = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.lib_menu_vegetalseason));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
        GeneralView = inflater.inflate(R.layout.frg_list_vegetableseason, container, false);
        grid_view =  GeneralView.findViewById(R.id.frgvegetableseason_grid);
        spinner_month = GeneralView.findViewById(R.id.frgvegetableseason_spinner);
        ll_spinner_month = (LinearLayout) GeneralView.findViewById( R.id.frgvegetableseason_spinner_ll);
        CreationRefreshSpinner();

        // The interstitial is only created and loaded when ads are enabled; otherwise it stays
        // null and ShowIntertitialAd returns false.
        if (AsCLT.CONSTANTS_SHOW_ADS){
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(AsLibGlobal.getR_string(getActivity(),"admob_id_interstitial"));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }

        return GeneralView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Elements are shown when the device has internet access or the user is premium.
        showElements = AsLibGlobal.isAccesInternet(getActivity()) ||  AsCLT.CONSTANTS_IS_USERPREMIUM;
        LinearLayout ll = (LinearLayout)GeneralView.findViewById( R.id.general_banner_ll);
        if (AsCLT.CONSTANTS_SHOW_ADS) {
            ll.setVisibility(View.VISIBLE);
            // Ads are initialised and the banner reloaded on every resume, not only on first
            // creation.
            MobileAds.initialize(getActivity(), AsLibGlobal.getR_string(getActivity(),"admob_id"));
            mAdView = GeneralView.findViewById(R.id.frgvegetableseason_adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            ll.setVisibility(View.GONE);
        }
        RefreshSpinnerUI(showElements);
    }

    /**
     * Returns true only when a loaded interstitial was shown. An unloaded one starts a fresh load
     * and the call returns false, so the ad may be ready at a later try.
     */
    public boolean ShowIntertitialAd(){
        if (AsCLT.CONSTANTS_SHOW_ADS){
            if (mInterstitialAd != null) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    return true;
                } else {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }
        }
        return false;
    }

    /**
     * An empty list hides the grid and shows the no-access message, so having no data and a failed
     * load look alike on screen.
     */
    public void LoadListView(final List<Vegetable> ListElement, GridView v){
        TextView v_empty = GeneralView.findViewById(R.id.frgvegetableseason_empty);
        v_empty.setText("");
        if (ListElement.size() > 0){
            v.setAdapter(new ListVegetableSeasonAdapter(getActivity(), ListElement));
            v.setVisibility(View.VISIBLE);
            v_empty.setVisibility(View.GONE);

            v.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The clicked index is checked against the list, and the activity must still
                    // be attached, before the toast is made.
                    if (ListElement.size() > i  && getActivity() != null) {
                        Toast.makeText(getActivity(),ListElement.get(i).getName(),Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } else {
            v.setVisibility(View.GONE);
            v_empty.setVisibility(View.VISIBLE);
            v_empty.setText(R.string.lib_error_not_acces_wifi);
        }
    }

    /**
     * One task runs per spinner selection. Its first parameter is the month as a string from "1"
     * to "12", and results go back to the fragment through LoadListView.
     */
    private class AsyncTask_ListVegetableSeason extends AsyncTask<String, Integer, Boolean> {

        private Dialog dialog_loading;
        private Activity activity_Async;
        private GridView grid_VegetableSeason;
        private String SELECT_MONTH = "";
        private List<Vegetable> lstVegetableMonth;

        public AsyncTask_ListVegetableSeason(Activity activity) {
            activity_Async = activity;
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog cannot be cancelled and stays up until onPostExecute dismisses
            // it.
            dialog_loading = new Dialog( getActivity());
            dialog_loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_loading.setContentView(R.layout.dialog_loading);
            grid_VegetableSeason = GeneralView.findViewById(R.id.frgvegetableseason_grid);
            lstVegetableMonth = new ArrayList<>();
            dialog_loading.setCancelable(false);
            dialog_loading.show();
        }

        /**
         * Reads the whole asset named after the app language, with 'en' as the default, into a
         * UTF-8 string. It returns null on an exception and an empty string on OutOfMemoryError;
         * neither parses into a list.
         */
        public String loadJSONFromAsset() {
            String json = "";
            try {
                InputStream is = getActivity().getAssets().open("files_vegetableseason/hhm_vegetableseason_" + AsLibGlobal.getLanguageAppSpecific("en", AsCLT.LANGUAGE_AVAILABLE).toLowerCase().toString() + ".json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
            } catch (OutOfMemoryError Ex) {
            } catch (Exception e) {
                return null;
            }
            return json;
        }

        @Override
        protected Boolean doInBackground(String... param) {

            if (param.length > 0) {
                SELECT_MONTH = param[0];
            }

            // With no month parameter the current month number is used, e.g. 'M' formats March as
            // '3', and the spinner moves to index 2 to match. '1' is the last fallback if that
            // still gives nothing.
            if (SELECT_MONTH.equals("")){
                String date = AsLibGlobal.getDateFormat(new Date(),"M");
                SELECT_MONTH = date;
                if (AsLibGlobal.isNumeric(date)) {
                    spinner_month.setSelection(Integer.parseInt(date) - 1);
                }
            }
            if (SELECT_MONTH.equals("")){
                SELECT_MONTH = "1";
            }
            try {
                //Read Json
                if (showElements) {
                    // The parse result goes into the shared fragment field, which onPostExecute
                    // checks to choose between the filtered list and an empty one.
                    lstObjVegetableSeason = new Gson().fromJson(loadJSONFromAsset(), ListObjVegetableSeason.class);

                    for (int i = 0; i < lstObjVegetableSeason.getVegetables().size(); i++) {
                        // The season text lists month numbers, e.g. "1,2,12": a month matches whole.
                        if (Arrays.asList(lstObjVegetableSeason.getVegetables().get(i).getSeason().split("\\D+")).contains(SELECT_MONTH)){
                            lstVegetableMonth.add(lstObjVegetableSeason.getVegetables().get(i));
                        }
                    }
                } else {
                    // Without access the month list stays empty, so nothing is shown for this
                    // month.
                    lstVegetableMonth = new ArrayList<>();
                }
            } catch (Exception ex) {
                // Any parse or filter error is logged and the task returns false. onPostExecute
                // does not read that flag; it decides by the shared field alone.
                AsLibGlobal.Log("Error Json :" + ex.getMessage().toString());
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean exe) {
            try {
                if (this.dialog_loading != null) {
                    this.dialog_loading.dismiss();
                }

                // A detached fragment or a missing parse both lead to the empty-list branch, which
                // shows the no-access message.
                if (lstObjVegetableSeason != null &&
                        getActivity() != null) {
                    LoadListView(lstVegetableMonth, grid_VegetableSeason);
                } else {
                    LoadListView(new ArrayList<Vegetable>(), grid_VegetableSeason);
                }
            } catch (Exception ex) {

            }
        }
    }

    public void CreationRefreshSpinner(){
        // Base date in January. Adding 0 to 11 months and formatting with 'MMMM' gives the twelve
        // month names in order, upper-cased, so spinner index i stands for month i+1.
        Date d = new Date(2019,0,01);

        // Control Spinner
        List<String> list_period = new ArrayList<String>();
        list_period.add(AsLibGlobal.getDateFormat(AsLibGlobal.getDateAdd(d,"m",0),"MMMM").toUpperCase().toString());
        list_period.add(AsLibGlobal.getDateFormat(AsLibGlobal.getDateAdd(d,"m",1),"MMMM").toUpperCase().toString());
        list_period.add(AsLibGlobal.getDateFormat(AsLibGlobal.getDateAdd(d,"m",2),"MMMM").toUpperCase().toString());
        list_period.add(AsLibGlobal.getDateFormat(AsLibGlobal.getDateAdd(d,"m",3),"MMMM").toUpperCase().toString());
        list_period.add(AsLibGlobal.getDateFormat(AsLibGlobal.getDateAdd(d,"m",4),"MMMM").toUpperCase().toString());
        list_period.add(AsLibGlobal.getDateFormat(AsLibGlobal.getDateAdd(d,"m",5),"MMMM").toUpperCase().toString());
        list_period.add(AsLibGlobal.getDateFormat(AsLibGlobal.getDateAdd(d,"m",6),"MMMM").toUpperCase().toString());
        list_period.add(AsLibGlobal.getDateFormat(AsLibGlobal.getDateAdd(d,"m",7),"MMMM").toUpperCase().toString());
        list_period.add(AsLibGlobal.getDateFormat(AsLibGlobal.getDateAdd(d,"m",8),"MMMM").toUpperCase().toString());
        list_period.add(AsLibGlobal.getDateFormat(AsLibGlobal.getDateAdd(d,"m",9),"MMMM").toUpperCase().toString());
        list_period.add(AsLibGlobal.getDateFormat(AsLibGlobal.getDateAdd(d,"m",10),"MMMM").toUpperCase().toString());
        list_period.add(AsLibGlobal.getDateFormat(AsLibGlobal.getDateAdd(d,"m",11),"MMMM").toUpperCase().toString());

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list_period);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Attaching data adapter to spinner
        spinner_month.setAdapter(dataAdapter);
        // Preselects the current month; e.g. '7' selects index 6, July.
        String date = AsLibGlobal.getDateFormat(new Date(),"M");
            if (AsLibGlobal.isNumeric(date)) {
                spinner_month.setSelection(Integer.parseInt(date) - 1);
        }

        spinner_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner index i is sent as month i+1, so index 0 loads month 1.
                new AsyncTask_ListVegetableSeason(getActivity()).execute(String.valueOf(i +1));
                CountAdsInter++;
                // Tries an ad on the 2nd, 4th, 6th selection and so on.
                if (CountAdsInter % 2 == 0) {
                    ShowIntertitialAd();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * True shows the month spinner and clears the message; false hides the spinner and shows the
     * no-access text in its place.
     */
    public void RefreshSpinnerUI(boolean isDisable_ByInternet){
        TextView v_empty = GeneralView.findViewById(R.id.frgvegetableseason_empty);
        if (isDisable_ByInternet){
            ll_spinner_month.setVisibility(View.VISIBLE);
            v_empty.setVisibility(View.GONE);
            v_empty.setText("");
        } else {
            ll_spinner_month.setVisibility(View.GONE);
            v_empty.setVisibility(View.VISIBLE);
            v_empty.setText(R.string.lib_error_not_acces_wifi);
        }
    }
}
