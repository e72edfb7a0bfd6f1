package miratra.muslim.halal.haram.mushbooh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import example.wsintranet.WsIntranetServer;

/** The host's part for tests and the start: the server replacement, and time for the app's tasks. */
public final class AppHost {
    private AppHost() { }

    /** Starts the server replacement with the app's own login. */
    public static void startServer(android.content.Context app) throws Exception {
        WsIntranetServer.start(app.getString(R.string.User_Server), app.getString(R.string.UserPwd_Server));
    }

    /** Runs the main looper (where AsyncTasks and timers post their results) until the condition holds. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
