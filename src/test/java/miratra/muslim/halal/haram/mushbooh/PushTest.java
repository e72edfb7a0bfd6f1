/*
 * Tests how push messages are handled and how the message screens behave. Each test sends a data
 * map through `FirebaseMessagingService.onMessageReceived` by way of `push()`. It then checks
 * three things: the notifications posted through Robolectric's `NotificationManager` shadow, the
 * last message kept by `AsUser`, and the list kept by `AsHistoryNotificationPush`. One test serves
 * a picture from a local `HttpServer` and waits for the posted notification to carry it. The last
 * test opens the history from the main navigation drawer: a tap on the newest entry opens
 * `ActMessagingPush`, and a tap on an older entry shows the premium dialog until
 * `AsCLT.CONSTANTS_IS_USERPREMIUM` is set.
 */
package miratra.muslim.halal.haram.mushbooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.material.navigation.NavigationView;

import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.ActMessagingPush;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.AsHistoryNotificationPush;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.FirebaseMessagingService;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.Lib.ShowNotification;

/** Push messages and the message screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
    /**
     * Replaced in `setUp` before every test by the `Application` that `AppHost.reset()` returns;
     * `posted()` and the stores read from it.
     */
    private Application app;
    private FirebaseMessagingService service;

    @Before
    public void setUp() {
        app = AppHost.reset();
        // `setupService` creates the service and runs its `onCreate`, so each test gets a fresh
        // instance to call `onMessageReceived` on.
        service = Robolectric.setupService(FirebaseMessagingService.class);
    }

    /**
     * Builds a data-only `RemoteMessage` from a type, a name and a JSON `keys` array. Each entry
     * in `keys` has a language key (or "value" for updates), a title, a content and optionally an
     * image URL.
     */
    private void push(String type, String name, String keys) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("name", name);
        // Every push uses the same id "n1"; the history test shows that a repeated id still lets
        // the history fill to its maximum.
        data.put("id", "n1");
        data.put("keys", keys);
        service.onMessageReceived(new RemoteMessage(data));
    }

    private List<Notification> posted() {
        // The shadow lists every notification posted so far in this test, so the tests compare
        // counts before and after a push.
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void messageInTheDevicesLanguageIsPostedKeptAndAddedToTheHistory() {
        // Of the two entries, only the "en" one is expected on screen, matching the test's default
        // English locale.
        push("MESSAGE", "news", "[{\"key\":\"fr\",\"title\":\"Bonjour\",\"content\":\"Salut\"},"
                + "{\"key\":\"en\",\"title\":\"Ramadan\",\"content\":\"Check the labels\"}]");
        assertEquals(1, posted().size());
        assertEquals("Ramadan", shadowOf(posted().get(0)).getContentTitle().toString());
        // `AsUser` keeps the content of the last message shown, read back through `getMessage`.
        assertEquals("Check the labels", new AsUser(app).getLastNotification().getMessage());
        assertEquals(1, new AsHistoryNotificationPush(app).getLstNotificationPush().size());

        // A message with no English entry posts nothing. An `UPDATE-VALUES` push also posts
        // nothing, so the count stays at 1.
        push("MESSAGE", "news", "[{\"key\":\"de\",\"title\":\"Hallo\",\"content\":\"Welt\"}]");
        push("UPDATE-VALUES", "UPDATE-DAYCALENDARHIJRI", "[{\"key\":\"value\",\"title\":\"t\",\"content\":\"1\"}]");
        assertEquals("no message in English, and an update posts nothing", 1, posted().size());
    }

    @Test
    public void historyKeepsTheLatestThirtyMessages() throws Exception {
        // Pushes `MAX + 2` messages titled m0, m1 and so on. The history keeps only `MAX`, with
        // the newest last: with a maximum of 30, 32 pushes end on "m31".
        for (int i = 0; i < AsCLT.MAX_NOTIFICATION_HISTORY + 2; i++)
            push("MESSAGE", "news", "[{\"key\":\"en\",\"title\":\"m" + i + "\",\"content\":\"c\"}]");
        List<ShowNotification> kept = new AsHistoryNotificationPush(app).getLstNotificationPush();
        assertEquals(AsCLT.MAX_NOTIFICATION_HISTORY, kept.size());
        assertEquals("m" + (AsCLT.MAX_NOTIFICATION_HISTORY + 1), kept.get(kept.size() - 1).getTitle());
        // `PendingIntent.send` throws `CanceledException` for a cancelled intent, so this loop
        // fails if sending one notification's intent cancelled another's.
        for (Notification posted : posted()) posted.contentIntent.send(); // tapping one uses up no other
    }

    @Test
    public void namedImageIsDownloadedIntoTheNotification() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The picture is a rendered label compressed to PNG bytes, so the served body has a known
        // length for `sendResponseHeaders`.
        AppHost.label("Eid").compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free loopback port; the URL in the push reads it back with
        // `getAddress().getPort()`.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/eid.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            push("MESSAGE", "news", "[{\"key\":\"en\",\"title\":\"Eid\",\"content\":\"Mubarak\",\"image\":\"http://127.0.0.1:"
                    + images.getAddress().getPort() + "/eid.png\"}]");
            // The picture is fetched asynchronously, so the test polls for up to 10000 ms until
            // one notification is posted.
            assertTrue(AppHost.runUntil(() -> posted().size() == 1, 10000));
            assertNotNull(posted().get(0).extras.get(Notification.EXTRA_PICTURE));
        } finally {
            // Runs in `finally` so the server stops even when an assertion fails.
            images.stop(0);
        }
    }

    /**
     * Opens the message history through the drawer's `nav_lastnotification` item and waits up to
     * 10000 ms for the list adapter to hold at least one row.
     */
    private ListView messages(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_lastnotification, 0);
        AppHost.idle();
        ListView list = main.findViewById(R.id.frghistorynotificationpush_lst);
        AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        return list;
    }

    @Test
    public void historyOpensTodaysMessagesAndOldOnesForPremiumOnly() {
        AsHistoryNotificationPush history = new AsHistoryNotificationPush(app);
        ShowNotification old = new ShowNotification("SHOWNOTIFICATION", "Old", "Before", "");
        // Dated three days back (3 × 86,400,000 ms), so this message counts as old.
        old.setDateCreated(new Date(System.currentTimeMillis() - 3 * 86400000L));
        history.AddNotificationPush(old);
        // Left with the date the constructor gives it, which the test treats as today's message.
        history.AddNotificationPush(new ShowNotification("SHOWNOTIFICATION", "New", "Today", ""));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = messages(main);
        assertEquals(2, list.getAdapter().getCount());
        // Drains every activity started so far, so the next `getNextStartedActivity` returns only
        // what the item click starts.
        while (shadowOf(main).getNextStartedActivity() != null) { }

        // The entry added last ("New") appears at position 0.
        list.performItemClick(null, 0, 0); // newest first
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActMessagingPush.class.getName(), open.getComponent().getClassName());
        ActMessagingPush screen = Robolectric.buildActivity(ActMessagingPush.class, open).setup().get();
        assertEquals("New", ((TextView) screen.findViewById(R.id.frg_messagingpush_title)).getText().toString());
        assertEquals("Today", ((TextView) screen.findViewById(R.id.frg_messagingpush_content)).getText().toString());

        // Without premium, tapping the old message starts no activity and shows the premium-denied
        // dialog instead.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(AppHost.dialogWith(R.id.dlgmarketingaccessdeniedpremium_btn_general));

        // With the premium flag set, the same tap makes the old message the current one in
        // `AsCLT.CurrentNotification`.
        AsCLT.CONSTANTS_IS_USERPREMIUM = true;
        list.performItemClick(null, 1, 1);
        assertEquals("Old", AsCLT.CurrentNotification.getTitle());
    }
}
