/*
 * Hosts the app's navigation drawer and swaps screens (fragments) into one content frame, or
 * starts other activities. On launch, onCreate records the app entry through AsUser, sets the
 * process-wide premium/ads/developer flags in AsCLT for developer builds, subscribes to push
 * topics, hands evaluation history to AsHistoryEvaluation, wires the drawer, and then picks the
 * first screen. That screen is a recent push message if one is fresh, otherwise the additive list.
 * Drawer picks go through onNavigationItemSelected, and other code can ask for a screen by name
 * through LaunchFragment; both end in SetFragment.
 */
package miratra.muslim.halal.haram.mushbooh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Date;

import miratra.muslim.halal.haram.mushbooh.Activity.ActCoupons;
import miratra.muslim.halal.haram.mushbooh.Activity.ActSubcription_Billing_Tools;
import miratra.muslim.halal.haram.mushbooh.Fragment.Legend.FrgLengend;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListAdditive.FrgListAdditive;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListCustomStatusAdditive.FrgListCustomStatusAdditive;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListHistory.AsHistoryEvaluation;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListHistory.FrgListHistory;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListVegetableSeason.FrgListVegetableSeason;
import miratra.muslim.halal.haram.mushbooh.Fragment.Settings.FrgSettings;
import miratra.muslim.halal.haram.mushbooh.Fragment.Source.FrgSourceInfo;
import miratra.muslim.halal.haram.mushbooh.Fragment.community.FrgAboutSalat;
import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsDataBase;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.FrgLstHistoryNotificationPush;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.FrgMessagingPush;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.Lib.ShowNotification;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Options menu that SetFragment clears and re-inflates; while it is null, SetFragment changes
     * only the fragment and the title.
     */
    private Menu GeneralMenuOption = null;
    private Fragment fragment = null;
    /**
     * User id copied from AsUser during onCreate; it stays empty until then.
     */
    private String IdUser = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.appbar_toolbar);
        setSupportActionBar(toolbar);

        // A failure to start the ads SDK is swallowed, so the activity still opens, only without
        // ads.
        try {
            //Start Admob
            MobileAds.initialize(this, getResources().getString(R.string.admob_id));
        } catch (Exception ex) {}

        //ADD NEW ENTRY
        AsUser u = new AsUser(this);
        // Counts every launch; a launch without connectivity is counted a second time by the
        // offline variant below.
        u.AddNewEntryAPP();

        //NO INTERNET: record entry without connection
        if (!AsLibGlobal.isAccesInternet(this)) u.AddNewEntryAPPWithoutCon();

        IdUser = u.getIdUser();

        // IF IT IS DEVELOPER -> PREMIUM, NO ADS
        if (getString(R.string.parameter_you_developper).equals("YES")) {
            // These are static fields in AsCLT, so the flags hold for the whole process, not just
            // this activity, once the developer resource reads exactly "YES".
            AsCLT.CONSTANTS_IS_USERPREMIUM = true;
            AsCLT.CONSTANTS_SHOW_ADS = false;
            AsCLT.CONSTANTS_IS_DEVELLOPER = true;
        }

        //- Subscribe to notification topics
        try {
            // Subscribing to "ALL" and to "USERID-<id>" lets the server reach every install or
            // just this user; any messaging failure is ignored so startup continues.
            FirebaseMessaging.getInstance().subscribeToTopic("ALL");
            FirebaseMessaging.getInstance().subscribeToTopic("USERID-" + u.getIdUser());
            AsLibGlobal.Log("########### HHM - IDENTIFIAN==> USERID-" + u.getIdUser() + " > Count Retry:" + u.getNumberEntryAPP());
        } catch (Exception ex) {
        }
        AsHistoryEvaluation h = new AsHistoryEvaluation(this);
        h.SendDataToServer();


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The app name serves as both the open and the close description; syncState runs after the
        // listener is added so the toolbar icon matches the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        //MENU LATERAL
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        try {
            // Header index 0 is the first navigation header; if it or its text view is absent, the
            // version label is simply skipped.
            View header = navigationView.getHeaderView(0);
            TextView txt = header.findViewById(R.id.textView);
            txt.setText(getString(R.string.app_name) + " (v " + AsLibGlobal.GetVersionApp(this) + ")");
        } catch(Exception ex) {}

        AsDataBase db=new AsDataBase(this, true);

        ShowNotification sNotification = null;
        // If the extra holds another type, the cast fails, the error is logged and sNotification
        // stays null.
        try {
            sNotification = (ShowNotification) getIntent().getSerializableExtra("sNotification");
        } catch (Exception ex) {
            AsLibGlobal.Log("ERROR-MainActivity: " + ex.getMessage());
        }
        // 10 * 60 * 60 = 36000 seconds. A notification created 3 hours ago gives 10800 < 36000, so
        // it becomes CurrentNotification and the message screen opens. One created 11 hours ago
        // gives 39600, so the additive list opens instead.
        if (u.getLastNotification() != null && u.getLastNotification().getDateCreated() != null && AsLibGlobal.getDifferenceSegonsByDates(u.getLastNotification().getDateCreated(), new Date()) < (10 * 60 * 60)) {  //10 HOURS
            AsCLT.CurrentNotification = u.getLastNotification();
            SetFragment(new FrgMessagingPush(), getResources().getString(R.string.app_name), R.menu.activity_main_drawer);
            // Clearing and saving the stored notification makes the next startup fall back to the
            // additive list instead of showing the same message again.
            u.setLastNotification(null); u.Save();  //TO MAKE IT CLEAN FOR NEXT APP's STARTUP
        } else  SetFragment(new FrgListAdditive() , getResources().getString(R.string.app_name), R.menu.activity_main_drawer);

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // shut.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START);
        else super.onBackPressed();
    }
    /**
     * replace is used without a back stack, so each call discards the previous screen and Back
     * exits the activity rather than stepping through screens. commit is asynchronous, so the
     * title below may change before the fragment appears.
     */
    public void SetFragment(Fragment frag, String Title, int idMenu) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.appbar_content_frame, frag)
                .commit();
        getSupportActionBar().setTitle(Title);
        // A non-positive idMenu keeps the current menu items.
        if(GeneralMenuOption != null && idMenu > 0) {
            GeneralMenuOption.clear();
            getMenuInflater().inflate(idMenu, GeneralMenuOption);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Screen items go through SetFragment; settings, premium, coupons, links and share open
        // separate activities or intents on top of this one.
        int id = item.getItemId();

        if (id == R.id.nav_listadditives) {
            // The additive list is shown with an empty title, unlike the startup path, which uses
            // the app name.
            SetFragment(new FrgListAdditive(), "", R.menu.activity_main_drawer);
        } else if (id == R.id.nav_history) {
            SetFragment(new FrgListHistory(), getResources().getString(R.string.lib_menu_history), R.menu.activity_main_drawer);
        } else if (id == R.id.nav_lastnotification) {
            SetFragment(new FrgLstHistoryNotificationPush(), getResources().getString(R.string.lib_menu_lasnotification), R.menu.activity_main_drawer);
        } else if (id == R.id.nav_vegetableseason) {
            SetFragment(new FrgListVegetableSeason(), getResources().getString(R.string.lib_menu_vegetalseason), R.menu.activity_main_drawer);
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(MainActivity.this, FrgSettings.class));
        } else if (id == R.id.nav_settings_status_additive) {
            SetFragment(new FrgListCustomStatusAdditive(), getResources().getString(R.string.lib_menu_settings_status_additive), R.menu.activity_main_drawer);
        } else if (id == R.id.nav_premium) {
            // The subscription screen opens only with connectivity; otherwise a long toast
            // explains why nothing happened.
            if(AsLibGlobal.isAccesInternet(MainActivity.this)) startActivity(new Intent(MainActivity.this, ActSubcription_Billing_Tools.class));
            else Toast.makeText(MainActivity.this, getString(R.string.lib_error_not_acces_wifi), Toast.LENGTH_LONG).show();
        } else if (id == R.id.nav_coupons) {
            startActivity(new Intent(MainActivity.this, ActCoupons.class));
        } else if (id == R.id.nav_facebook) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/Example-Page-000000000000000/?view_public_for=000000000000000")));
        } else if (id == R.id.nav_legend) {
            SetFragment(new FrgLengend(), getResources().getString(R.string.lib_menu_legend), R.menu.activity_main_drawer);
        } else if (id == R.id.nav_source) {
            SetFragment(new FrgSourceInfo(), getResources().getString(R.string.lib_menu_source), R.menu.activity_main_drawer);
        } else if (id == R.id.nav_appsalat) {
            SetFragment(new FrgAboutSalat(), getResources().getString(R.string.lib_menu_appsalat), R.menu.activity_main_drawer);
        } else if (id == R.id.nav_rate) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=miratra.muslim.halal.haram.mushbooh")));
        } else if (id == R.id.nav_share) {
            // Builds a send intent whose text is the share message plus the store link on its own
            // line; the chooser lets the user pick the target app each time.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/html");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lib_share_subject));
            String sAux = getString(R.string.lib_share_text) + "\n";
            sAux = sAux + "https://play.google.com/store/apps/details?id=miratra.muslim.halal.haram.mushbooh\n";
            sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.lib_share_subject)));
        }
        // Every branch, including those that start another activity, ends by closing the drawer;
        // returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void LaunchFragment(String NameFragment) {
            // Only the exact name "FrgListVegetableSeason" opens a screen; any other name does
            // nothing, and a null name throws at equals.
            if(NameFragment.equals("FrgListVegetableSeason"))
                SetFragment(new FrgListVegetableSeason(), getResources().getString(R.string.lib_menu_vegetalseason), R.menu.activity_main_drawer);
    }
}
