/*
 * Shows one push notification's title and message on its own screen, with a back arrow in the
 * action bar and an optional banner ad. The notification is read from the static
 * AsCLT.CurrentNotification, which the caller must set before starting this activity. When that
 * field is null, the two text views keep whatever their layout gives them.
 */
package miratra.muslim.halal.haram.mushbooh.NotificationPush;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.R;

public class ActMessagingPush extends AppCompatActivity {


    private AdView mAdView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_messagingpush);

        // This assumes the activity theme supplies an action bar, because getSupportActionBar()
        // returns null when there is none.
        getSupportActionBar().setTitle(getString(R.string.app_name));
        getSupportActionBar().setSubtitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorIcons)));
        //Affichage des informations
        if(AsCLT.CurrentNotification!=null){
            TextView frg_messagingpush_title = (TextView) findViewById(R.id.frg_messagingpush_title);
            TextView frg_messagingpush_content = (TextView) findViewById(R.id.frg_messagingpush_content);

            frg_messagingpush_title.setText(AsCLT.CurrentNotification.getTitle());
            frg_messagingpush_content.setText(AsCLT.CurrentNotification.getMessage());
        }
        //ads
        LinearLayout general_banner_ll = (LinearLayout) findViewById(R.id.general_banner_ll) ;

        // The banner container is shown and an ad is requested only when AsCLT.CONSTANTS_SHOW_ADS
        // is set. Otherwise the container is GONE, so it takes no room.
        if (AsCLT.CONSTANTS_SHOW_ADS)
        {
            general_banner_ll.setVisibility(View.VISIBLE);
            MobileAds.initialize(this, getString(R.string.admob_id));
            mAdView = (AdView) findViewById(R.id.general_banner_adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        else{
            general_banner_ll.setVisibility(View.GONE);
        }
    }


    /**
     * The up arrow enabled in onCreate acts like the back key, and returning true marks the
     * navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        //This method is called when the up button is pressed. Just the pop back stack.
        onBackPressed();
        return true;
    }

}
