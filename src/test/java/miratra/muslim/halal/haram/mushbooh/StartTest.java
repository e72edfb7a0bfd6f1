package miratra.muslim.halal.haram.mushbooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import example.wsintranet.WsIntranetServer;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListAdditive.FrgListAdditive;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListHistory.AsHistoryEvaluation;
import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.FrgMessagingPush;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.Lib.ShowNotification;

/** The start, from the launcher's SplashScreen to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() throws Exception {
        AppHost.reset();
        AppHost.startServer();
    }

    private MainActivity launch() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent[] next = new Intent[1];
        // the timer's thread starts MainActivity, then finishes the splash
        assertTrue("the splash opens MainActivity after its timer and closes", AppHost.runUntil(() -> {
            if (next[0] == null) next[0] = shadowOf(splash).getNextStartedActivity();
            return next[0] != null && splash.isFinishing();
        }, 5000));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.appbar_content_frame);
    }

    @Test
    public void splashOpensMainWithTheAdditiveListAndSendsPendingEvaluations() throws Exception {
        AsHistoryEvaluation history = new AsHistoryEvaluation(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 4; i++) history.AddEvaluation("ADDITIVE", "AGREE", "E10" + i, "");
        long entries = new AsUser(RuntimeEnvironment.getApplication()).getNumberEntryAPP();

        MainActivity main = launch();

        AsUser user = new AsUser(main);
        assertEquals(entries + 1, user.getNumberEntryAPP());
        assertFalse(AsCLT.CONSTANTS_IS_DEVELLOPER);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("ALL"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("USERID-" + user.getIdUser()));
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Halal Haram Mushbooh (v 10.1)", ((TextView) nav.getHeaderView(0).findViewById(R.id.textView)).getText().toString());
        assertTrue(content(main) instanceof FrgListAdditive);
        ListView list = main.findViewById(R.id.frgadditives_lst);
        assertTrue("the additive list is read from the app's data",
                AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21, 10000));

        // up to 3 unsent evaluations go to the server, which answers OK: they are marked sent
        assertTrue(AppHost.runUntil(() -> countSent(main) == 3, 10000));
        long arrived = 0;
        for (Map<String, String> form : WsIntranetServer.received())
            if ("SET_EVALUATION_USER".equals(form.get("typeaction")) && form.get("evaluation").contains("\"ADDITIVE\"")) arrived++;
        assertTrue(arrived >= 3);
    }

    private static int countSent(MainActivity main) {
        int sent = 0;
        for (miratra.muslim.halal.haram.mushbooh.ObjAdditive.Evaluation e : new AsHistoryEvaluation(main).getLstEvaluations())
            if (e.isSendServer()) sent++;
        return sent;
    }

    @Test
    public void aRecentPushMessageIsShownOnceInsteadOfTheList() {
        AsUser user = new AsUser(RuntimeEnvironment.getApplication());
        ShowNotification message = new ShowNotification("SHOWNOTIFICATION", "Ramadan", "Check the labels", "");
        user.setLastNotification(message);
        user.Save();

        MainActivity main = launch();
        assertTrue(content(main) instanceof FrgMessagingPush);
        assertEquals("Ramadan", ((TextView) main.findViewById(R.id.frg_messagingpush_title)).getText().toString());
        assertEquals(null, new AsUser(main).getLastNotification());

        MainActivity again = launch();
        assertTrue(content(again) instanceof FrgListAdditive);
    }
}
