/*
 * Drives MainActivity under Robolectric and checks it through its views and the intents it starts:
 * the additive list, the toolbar search, the marketing shown for each stored entry count, the
 * drawer's screens and links, and the daily upload of user data. Each test starts from
 * AppHost.reset and a started server. User state such as custom statuses, entry counts and
 * marketing answers is written through AsUser before the activity is built, because the activity
 * reads it on start. The helpers build an activity and wait for its list, find a row by code, and
 * return the dialog that a given start shows.
 */
package miratra.muslim.halal.haram.mushbooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.Map;

import example.wsintranet.WsIntranetServer;
import miratra.muslim.halal.haram.mushbooh.Activity.marketing.ActSliderResume;
import miratra.muslim.halal.haram.mushbooh.Fragment.Legend.FrgLengend;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListAdditive.FrgDetallAdditive;
import miratra.muslim.halal.haram.mushbooh.Fragment.Source.FrgSourceInfo;
import miratra.muslim.halal.haram.mushbooh.Fragment.community.FrgAboutSalat;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListHistory.AsHistoryEvaluation;
import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.CustomStatusAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ObjAdditive;

/** The additive list, its search, marketing by entry count, the info screens, share and rate, the daily user sync, ads. */
@RunWith(RobolectricTestRunner.class)
public class AdditiveListTest {
    /**
     * The application returned by AppHost.reset; the AsUser and AsHistoryEvaluation instances
     * below are built on it, so they share their data with the activity.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.reset();
        AppHost.startServer();
    }

    private MainActivity main() {
        // setup() runs create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(main);
        // The list is filled later, so this waits up to 10000 ms for at least one row and fails
        // the test if none appears.
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        return main;
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.frgadditives_lst);
    }

    /**
     * Builds every row afresh, with a null convertView, and compares its left title with the code;
     * returns null when no row has it, which the asserts on found rows rely on.
     */
    private static View row(MainActivity main, String code) {
        ListView list = list(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            View row = list.getAdapter().getView(i, null, list);
            if (code.equals(text(row, R.id.format_item_lstadditive_title_left))) return row;
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Example: entries(app, 12) stores 11, and the next start raises it to 12, the count at which
     * the rate dialog is expected.
     */
    private static void entries(Application app, long count) {
        AsUser user = new AsUser(app);
        user.setNumberEntryAPP(count - 1); // the start counts this entry
        user.Save();
    }

    @Test
    public void rowsShowEachAdditiveAndTheUsersOwnStatusWins() {
        AsUser user = new AsUser(app);
        // Stored before the activity starts, so the list shows HARAM for E100 on its first load.
        user.UpdateCustomStatusAdditive(new CustomStatusAdditive("c1", "1", "E100", "Curcumin", "HARAM"));
        MainActivity main = main();
        // 21 rows, one for each additive in the data the app loads here.
        assertEquals(21, list(main).getAdapter().getCount());

        View e100 = row(main, "E100");
        assertEquals("HARAM", text(e100, R.id.format_item_lstadditive_title_right));
        assertEquals(View.VISIBLE, e100.findViewById(R.id.format_item_lstadditive_flag_customstatusadditive).getVisibility());
        View e120 = row(main, "E120");
        assertEquals("Cochineal, carminic acid, carmines", text(e120, R.id.format_item_lstadditive_name));
        assertEquals("HARAM", text(e120, R.id.format_item_lstadditive_title_right));
        assertEquals("Do not abuse", text(e120, R.id.format_item_lstadditive_nametoxic));
        assertEquals(AsCLT.GetLIBLevelToxityColor("DONOTABUSE"), ((TextView) e120.findViewById(R.id.format_item_lstadditive_nametoxic)).getCurrentTextColor());
        assertEquals(View.GONE, e120.findViewById(R.id.format_item_lstadditive_flag_customstatusadditive).getVisibility());
        assertEquals(View.VISIBLE, e120.findViewById(R.id.format_item_lstadditive_imgtype).getVisibility());
        assertEquals(View.VISIBLE, e120.findViewById(R.id.format_item_lstadditive_valid_3).getVisibility());
        View lard = row(main, "LARD");
        // INVISIBLE, not GONE: the mark keeps its place in the row.
        assertEquals(View.INVISIBLE, lard.findViewById(R.id.format_item_lstadditive_valid_1).getVisibility());

        // Position and id 2 are where E120 sits in this list.
        list(main).performItemClick(e120, 2, 2);
        Intent detail = shadowOf(main).getNextStartedActivity();
        // Skips any other activity the start launched, such as a slider, until it reaches the
        // detail screen's intent.
        while (detail != null && !FrgDetallAdditive.class.getName().equals(detail.getComponent().getClassName()))
            detail = shadowOf(main).getNextStartedActivity();
        // The detail screen gets the whole ObjAdditive as a Serializable extra, not just its code.
        assertEquals("E120", ((ObjAdditive) detail.getSerializableExtra("ObjAdditive")).getCode());
    }

    @Test
    public void aFrenchDeviceGetsTheFrenchList() {
        // Set before the activity is built, because the list is chosen as the app starts.
        Locale.setDefault(Locale.FRANCE);
        MainActivity main = main();
        assertEquals("Curcumine", text(row(main, "E100"), R.id.format_item_lstadditive_name));
    }

    @Test
    public void searchFromTheToolbarFiltersAndClearingRestores() {
        MainActivity main = main();
        Toolbar toolbar = main.findViewById(R.id.appbar_toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_lstadditive_ed_search);
        assertNotNull(item);
        // The SearchView exists only once the action view is expanded.
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        // With submit false the list still filters as the text changes.
        search.setQuery("acid", false);
        assertEquals(4, list(main).getAdapter().getCount()); // carminic, ascorbic, citric, fatty acids
        assertNotNull(row(main, "E330"));
        // An empty query brings back all 21 rows.
        search.setQuery("", false);
        assertEquals(21, list(main).getAdapter().getCount());
    }

    @Test
    public void bannerShowsForUsersWithoutPremiumOnly() {
        MainActivity main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.general_banner_ll).getVisibility());
        // A static flag that the next activity reads when it starts; the first activity keeps its
        // banner.
        AsCLT.CONSTANTS_SHOW_ADS = false;
        MainActivity premium = main();
        assertEquals(View.GONE, premium.findViewById(R.id.general_banner_ll).getVisibility());
    }

    @Test
    public void userDataIsSentOnceADay() throws Exception {
        AsUser user = new AsUser(app);
        // Last sent two days ago, in seconds, so the next start is due to send.
        user.setLast_SendUserInServer(System.currentTimeMillis() / 1000 - 2 * 86400);
        user.Save();
        main();
        // Waits up to 10000 ms for exactly one SET_DATA_USER form carrying this user's id.
        assertTrue(AppHost.runUntil(() -> sentUserData(user.getIdUser()) == 1, 10000));
        main();
        // Only lets 500 ms pass for any late request; the condition is never true.
        AppHost.runUntil(() -> false, 500);
        // The second start on the same day sends nothing more.
        assertEquals(1, sentUserData(user.getIdUser()));
    }

    /**
     * Counts the received forms whose typeaction is SET_DATA_USER and whose user field contains
     * the id. A failure from received() is rethrown unchecked so that the helper can run inside
     * runUntil's lambda.
     */
    private static int sentUserData(String idUser) {
        int n = 0;
        try {
            for (Map<String, String> form : WsIntranetServer.received())
                if ("SET_DATA_USER".equals(form.get("typeaction")) && form.get("user").contains(idUser)) n++;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return n;
    }

    /**
     * Drains started intents until one targets ActSliderResume; null when none is left.
     */
    private Intent nextSlider(MainActivity main) {
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null)
            if (next.getComponent() != null && next.getComponent().getClassName().endsWith("ActSliderResume")) return next;
        return null;
    }

    /** The marketing dialog that the start with this entry count shows, if it holds that view. */
    private Dialog marketing(long count, int view) {
        entries(app, count);
        // Dialogs left from earlier starts are dismissed first, so dialogWith finds only what this
        // start opened; null when no dialog holds the view.
        AppHost.dismissDialogs();
        main();
        return AppHost.dialogWith(view);
    }

    @Test
    public void marketingFollowsTheEntryCountInItsOrder() {
        entries(app, 3);
        // Entry count 3 opens the scan slider, HOW_SCAN, as an activity and not as a dialog.
        assertEquals("HOW_SCAN", nextSlider(main()).getStringExtra("TYPE_SLIDER"));
        androidx.viewpager.widget.ViewPager untyped = Robolectric.buildActivity(ActSliderResume.class,
                new Intent(app, ActSliderResume.class).putExtra("FROM", "launcher")).setup().get().findViewById(R.id.act_slider_viewpager);
        // A slider started without TYPE_SLIDER falls back to the scan slides, four pages.
        assertEquals("without its type the slider shows the scan slides", 4, untyped.getAdapter().getCount());
        // Count 22 shows the premium offer with coffee, and count 12 the rate dialog.
        assertNotNull(marketing(22, R.id.dlgmarketingcoffeepremium_btn_general));
        assertNotNull(marketing(12, R.id.dlgmarketingrateapp_ratebar));
        // Marking the app as rated changes what count 60 shows.
        AsUser rated = new AsUser(app);
        rated.setMarketing_RateApp(true);
        rated.Save();
        assertNotNull("60 falls through to Facebook once the app is rated", marketing(60, R.id.dlgmarketingfacebook_btn_general));
        entries(app, 38);
        // Count 38 opens the opinion slider.
        assertEquals("WHATS_YOUOPINION", nextSlider(main()).getStringExtra("TYPE_SLIDER"));
        assertNotNull(marketing(50, R.id.dlgmarketingpremium_btn_general));
        // Count 80 asks the premium question while it has no answer; once YES is stored, the same
        // count shows the seasonal vegetables dialog instead, as checked below.
        assertNotNull(marketing(80, R.id.dlgmarketingcoffeepremiumqtn_btn_no));
        // Count 51 also asks the question; answering Yes stores YES in AsUser.
        marketing(51, R.id.dlgmarketingcoffeepremiumqtn_btn_yes).findViewById(R.id.dlgmarketingcoffeepremiumqtn_btn_yes).performClick();
        assertNull("the kept Yes is not asked again", marketing(52, R.id.dlgmarketingcoffeepremiumqtn_btn_yes));
        assertEquals("YES", new AsUser(app).getMarketing_QuestionPremium());
        assertNotNull(marketing(80, R.id.dlgmarketingconsumedvegetableseason_btn_general));
        AsCLT.CONSTANTS_IS_USERPREMIUM = true;
        // With the premium flag set, count 22 no longer shows the premium offer.
        assertNull("premium users get no premium offer", marketing(22, R.id.dlgmarketingcoffeepremium_btn_general));
    }

    @Test
    public void rateAppOpensTheStoreFromFourStarsAndAsksWhyBelow() {
        // Count 12 opens the rate dialog; five stars and the button open the store page for the
        // app's package and store the rated flag.
        Dialog rate = marketing(12, R.id.dlgmarketingrateapp_ratebar);
        ((RatingBar) rate.findViewById(R.id.dlgmarketingrateapp_ratebar)).setRating(5);
        rate.findViewById(R.id.dlgmarketingrateapp_btn_general).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=miratra.muslim.halal.haram.mushbooh"));
        assertTrue(new AsUser(app).isMarketing_RateApp());

        AsUser again = new AsUser(app);
        // Clearing the rated flag lets count 24 show the rate dialog again.
        again.setMarketing_RateApp(false);
        again.Save();
        Dialog low = marketing(24, R.id.dlgmarketingrateapp_ratebar);
        ((RatingBar) low.findViewById(R.id.dlgmarketingrateapp_ratebar)).setRating(2);
        low.findViewById(R.id.dlgmarketingrateapp_btn_general).performClick();
        // Two stars lead to the dialog that asks why, instead of the store.
        assertNotNull(AppHost.dialogWith(R.id.dlgmarketingresponsenegative_ed));
    }

    @Test
    public void declinedPremiumQuestionAsksWhyWithItsChecks() {
        // Count 53 asks the premium question; No opens the dialog that asks why.
        Dialog question = marketing(53, R.id.dlgmarketingcoffeepremiumqtn_btn_no);
        question.findViewById(R.id.dlgmarketingcoffeepremiumqtn_btn_no).performClick();
        Dialog why = AppHost.dialogWith(R.id.dlgmarketingresponsenegative_ed);
        EditText reason = why.findViewById(R.id.dlgmarketingresponsenegative_ed);
        EditText email = why.findViewById(R.id.dlgmarketingresponsenegative_email_ed);
        Button send = why.findViewById(R.id.dlgmarketingresponsenegative_btn);
        reason.setText("abc");
        email.setText("me@example.org");
        send.performClick();
        // Three characters are too short for a reason, so the dialog stays open.
        assertTrue("a reason of less than 5 characters is refused", why.isShowing());
        reason.setText("Too expensive");
        email.setText("contact@example.com");
        send.performClick();
        // A long enough reason with the placeholder address is refused as well.
        assertTrue("the placeholder address is refused", why.isShowing());
        email.setText("me@example.org");
        send.performClick();
        // A valid reason and address close the dialog; NO is stored, and the reason is saved under
        // NEGATIVEPREMIUM for that address.
        assertFalse(why.isShowing());
        AsUser user = new AsUser(app);
        assertEquals("NO", user.getMarketing_QuestionPremium());
        assertEquals("Too expensive", new AsHistoryEvaluation(app).getEvaluation("NEGATIVEPREMIUM", "me@example.org").getMessageUser());
    }

    /**
     * Fires the drawer item as if tapped, lets 100 ms pass and returns the fragment then shown in
     * the content frame, or null.
     */
    private Fragment navigate(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        AppHost.runUntil(() -> false, 100);
        return main.getSupportFragmentManager().findFragmentById(R.id.appbar_content_frame);
    }

    @Test
    public void drawerOpensTheInfoScreens() {
        MainActivity main = main();
        assertTrue(navigate(main, R.id.nav_legend) instanceof FrgLengend);
        // The legend screen also sets the action bar title.
        assertEquals("Legend", main.getSupportActionBar().getTitle());
        assertTrue(navigate(main, R.id.nav_source) instanceof FrgSourceInfo);
        assertTrue(navigate(main, R.id.nav_appsalat) instanceof FrgAboutSalat);
    }

    @Test
    public void drawerSharesRatesAndOpensFacebook() {
        MainActivity main = main();
        // Drains the activities started at launch, so the next intent checked is the drawer's.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        navigate(main, R.id.nav_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Sharing goes through a chooser; the actual send intent is its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.lib_share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.lib_share_text)));
        // After the share text, the message carries the app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=miratra.muslim.halal.haram.mushbooh"));
        navigate(main, R.id.nav_rate);
        // Rate opens the store's web page, and the last item opens the app's social page.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("play.google.com"));
        navigate(main, R.id.nav_facebook);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("facebook.com"));
    }
}
