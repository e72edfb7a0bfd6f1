/*
 * Lists the saved push-notification history, newest first, and opens a tapped entry in
 * ActMessagingPush. onCreateView sets the title, shows or hides the banner ad, then starts a
 * background task that loads the history from AsHistoryNotificationPush behind a loading dialog.
 * On the main thread, onPostExecute passes the list to LoadListHistoryView, which attaches the
 * adapter and the tap handler. An entry opens only for premium users or when it was created today;
 * otherwise a premium-only dialog is shown.
 */
package miratra.muslim.halal.haram.mushbooh.NotificationPush;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import miratra.muslim.halal.haram.mushbooh.Fragment.ListHistory.ListHistoryAdapter;
import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.Lib.ListHistoryNotificationPushAdapter;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.Lib.ShowNotification;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.Product;
import miratra.muslim.halal.haram.mushbooh.R;

public class FrgLstHistoryNotificationPush extends Fragment {

    private ListView lstViewHistoryNotificationPush = null;
    /**
     * The background task fills this list and onPostExecute reads it. It holds the history in
     * reversed order, newest first.
     */
    private List<ShowNotification> Current_lstNotificationPush;

    private View GeneralView = null;

    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Setting the title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.lib_menu_lasnotification));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");

        // Inflate the layout for this fragment
        GeneralView = inflater.inflate(R.layout.frg_list_history_notificationpush, container, false);
        lstViewHistoryNotificationPush = (ListView) GeneralView.findViewById(R.id.frghistorynotificationpush_lst);

        //ADD Banner
        //ads
        LinearLayout general_banner_ll = (LinearLayout)GeneralView.findViewById(R.id.general_banner_ll) ;


        if (AsCLT.CONSTANTS_SHOW_ADS) {
            //ads
            general_banner_ll.setVisibility(View.VISIBLE);
            // The AdMob id is looked up by resource name through AsLibGlobal.getR_string, not
            // through the generated R constant.
            MobileAds.initialize(getActivity(), AsLibGlobal.getR_string(getActivity(),"admob_id"));
            mAdView = (AdView)GeneralView.findViewById(R.id.frghistorynotificationpush_adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        else{
            general_banner_ll.setVisibility(View.GONE);
        }

        //Affichage
        AsyncTask_LoadFileNotificationPush async= new AsyncTask_LoadFileNotificationPush(getActivity());
        // doInBackground ignores this string argument.
        async.execute("");

        return GeneralView;
    }

    public void LoadListHistoryView(final List<ShowNotification> lstNotificationPush) {

        // The empty view is set before the size check, so a list with no rows shows the
        // frghistorynotificationpush_empty placeholder.
        lstViewHistoryNotificationPush.setEmptyView(GeneralView.findViewById(R.id.frghistorynotificationpush_empty));
        if(lstNotificationPush.size()>0){
            ListHistoryNotificationPushAdapter adapter = new ListHistoryNotificationPushAdapter(getActivity(), lstNotificationPush);
            lstViewHistoryNotificationPush.setAdapter(adapter);

            lstViewHistoryNotificationPush.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view,final int position, long id) {
                            //dans le cas contrair je regarde s'il est premium
                            boolean userIsPremium = AsCLT.CONSTANTS_IS_USERPREMIUM ;
                            // Only the day, month and year of now and of the entry's creation date
                            // are compared. For example, an entry created late in the evening
                            // stops matching once the device date turns over at midnight.
                            boolean festivalAujourdhui=AsLibGlobal.getDateFormat(new Date(),"ddMMyyyy").equals(AsLibGlobal.getDateFormat(lstNotificationPush.get(position).getDateCreated(),"ddMMyyyy"));
                            // Access is refused only when both checks fail, so a non-premium user
                            // can still open entries created today.
                            if(!userIsPremium && !festivalAujourdhui) {
                                AsCLT.ShowDialogMarketingAccessDenied_OnlyPremium(getActivity());
                            }
                            else{
                                //lancement de l'activity
                                AsCLT.CurrentNotification=lstNotificationPush.get(position);

                                Bundle b = new Bundle();

                                //Creation de l'activity
                                Intent myIntent = new Intent(getActivity(), ActMessagingPush.class);
                                myIntent.putExtras(b);
                                getActivity().startActivity(myIntent);
                            }
                        }
                    }   );
        }
        else{
            //Je récupère ma liste d'éléments.
            ArrayList<Product> lstElem = new ArrayList<Product>();
            //attachement de l'Adpter
            ListHistoryAdapter adapter = new ListHistoryAdapter(getActivity(), lstElem);
            lstViewHistoryNotificationPush.setAdapter(adapter);
            // When there is no history, an empty ListHistoryAdapter is attached and the empty view
            // is switched to the frghistory_empty view looked up in this fragment's layout.
            lstViewHistoryNotificationPush.setEmptyView(GeneralView.findViewById(R.id.frghistory_empty));
        }
    }



    /**
     * Loads the history file off the main thread. onPreExecute and onPostExecute run on the main
     * thread, so the dialog and the ListView are touched only there.
     */
    private class AsyncTask_LoadFileNotificationPush extends AsyncTask<String,Integer,Boolean>  {

        private ArrayList<HashMap<String,String>> elementList = new ArrayList<HashMap<String,String>>();

        private 	Dialog dialog_loading ;

        private 	ListView list_Additive ;

        private	 Activity activity_Async;

        public AsyncTask_LoadFileNotificationPush (Activity activity )
        {
            this.activity_Async = activity;
        }

        @Override
        protected void onPreExecute() {

            dialog_loading = new Dialog(getActivity());
            dialog_loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_loading.setContentView(R.layout.dialog_loading);
            // The dialog is not cancelable, so it stays up until onPostExecute dismisses it after
            // the list is shown.
            dialog_loading.setCancelable(false);

            dialog_loading.show();
        }

        @Override
        protected Boolean doInBackground(String... arg0)
        {
            try
            {
                // The constructor reads and parses the saved JSON file. On first run, or when the
                // file is empty, it creates the file with an empty list.
                AsHistoryNotificationPush asHistoryNotificationPush=new AsHistoryNotificationPush(activity_Async);
                // On failure the list is empty, and onPostExecute shows the empty view.
                Current_lstNotificationPush = asHistoryNotificationPush.getLstNotificationPush() ;
                // AddNotificationPush appends each new entry at the end, so reversing the loaded
                // list in place puts the newest entry at the top.
                Collections.reverse(Current_lstNotificationPush);
            }
            catch(Exception e)
            {
                // After a failure an empty list is still set, so onPostExecute shows the empty
                // view and not a null list.
                Current_lstNotificationPush = new ArrayList<ShowNotification>();
                return false ;
            }

            return true ;
        }


        @Override
        protected void onPostExecute(Boolean result)
        {
            // The returned Boolean is ignored: the list is shown whether loading succeeded or
            // failed.
            LoadListHistoryView(Current_lstNotificationPush);

            dialog_loading.dismiss() ;
        }

    }



}
