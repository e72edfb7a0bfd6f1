/*
 * Shows one push notification full screen: when the view is built it fills a title and a message
 * from the notification held in AsCLT.CurrentNotification, sets the action bar title, and either
 * loads an AdMob banner or hides its container depending on AsCLT.CONSTANTS_SHOW_ADS. The options
 * menu is inflated from menu_notificationpush, but no item is acted on here, so every selection
 * goes to the superclass.
 */
package miratra.muslim.halal.haram.mushbooh.NotificationPush;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.Lib.ShowNotification;
import miratra.muslim.halal.haram.mushbooh.R;

public class FrgMessagingPush extends Fragment {
    private View GeneralView=null;
    private Menu ActionBarMenu;
    private ShowNotification showNotification;
    private AdView mAdView=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        this.GeneralView= inflater.inflate(R.layout.frg_messagingpush,container,false);

        // Without this call the fragment's onCreateOptionsMenu is not invoked. The casts below
        // need the host to be an AppCompatActivity with a support action bar. The subtitle is
        // blanked so that one left by an earlier screen does not show.
        setHasOptionsMenu(true);
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setSubtitle("");

        // When no notification is held, both text views keep the layout's own text.
        if (AsCLT.CurrentNotification!=null){

            TextView TextViewTitle = this.GeneralView.findViewById(R.id.frg_messagingpush_title);
            TextView TextViewMessage = this.GeneralView.findViewById(R.id.frg_messagingpush_content);
            TextViewTitle.setText(AsCLT.CurrentNotification.getTitle());
            TextViewMessage.setText(AsCLT.CurrentNotification.getMessage());
        }

        LinearLayout ll_banner = this.GeneralView.findViewById(R.id.general_banner_ll);
        // When ads are off, the container is set to GONE rather than hidden, so it takes no space,
        // and mAdView stays null.
        if (AsCLT.CONSTANTS_SHOW_ADS){
            ll_banner.setVisibility(View.VISIBLE);

            // The app id is read from the string resource named admob_id before the banner request
            // is made.
            MobileAds.initialize(this.getActivity(), AsLibGlobal.getR_string(this.getActivity(),"admob_id"));

            this.mAdView  = this.GeneralView.findViewById(R.id.general_banner_adView);
            this.mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            this.mAdView.loadAd(adRequest);

        }else
            ll_banner.setVisibility(View.GONE);

        return this.GeneralView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();

    }
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
        inflater.inflate(R.menu.menu_notificationpush,menu);
        this.ActionBarMenu =menu;
        super.onCreateOptionsMenu(menu,inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){

        }
        return super.onOptionsItemSelected(item);
    }


}
