package miratra.muslim.halal.haram.mushbooh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import example.wsintranet.WsIntranetServer;
import miratra.muslim.halal.haram.mushbooh.BillingGoogleTools.Constants;
import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ListObjAdditive;

/** The host's part for tests and the start: the server replacement, and time for the app's tasks. */
public final class AppHost {
    private AppHost() { }

    /** The app's globals as a fresh start leaves them: unpaid, with ads, English, no list loaded. */
    public static Application reset() {
        AsCLT.CONSTANTS_IS_USERPREMIUM = false;
        AsCLT.CONSTANTS_SHOW_ADS = true;
        AsCLT.lstObjGlobalAdditve = null;
        Constants.BILLING_GOOGLE_CURRENT_PLAN = "";
        BillingClient.STORE.products.clear();
        BillingClient.STORE.purchases.clear();
        Locale.setDefault(Locale.US);
        dismissDialogs();
        // a fresh process has no FileProvider roots of an earlier test's data folder cached
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // nor any of AsCLT's dialogs open
        for (java.lang.reflect.Field field : AsCLT.class.getDeclaredFields()) {
            if (field.getType() != android.app.Dialog.class) continue;
            try {
                field.setAccessible(true);
                android.app.Dialog open = (android.app.Dialog) field.get(null);
                if (open != null) open.dismiss();
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return RuntimeEnvironment.getApplication();
    }

    /** Closes the dialogs still open, as leaving their screens would. */
    public static void dismissDialogs() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) dialog.dismiss();
        org.robolectric.shadows.ShadowDialog.reset();
    }

    /** The open dialog that holds this view, or null. */
    public static android.app.Dialog dialogWith(int viewId) {
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) return dialog;
        return null;
    }

    /** The additive list of the device's language, read as the app reads it. */
    public static ListObjAdditive additives(Context context) throws IOException {
        String language = miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal.getLanguageAppSpecific("en", AsCLT.LANGUAGE_AVAILABLE);
        try (InputStream in = context.getAssets().open("files/hhm_additives_" + language + ".json")) {
            String hidden = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Gson().fromJson(AsCLT.ChangethisFile(hidden), ListObjAdditive.class);
        }
    }

    /** A label: black lines of text on white, as a camera or a gallery would give it (native graphics). */
    public static Bitmap label(String... lines) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        int width = 40;
        for (String line : lines) width = Math.max(width, (int) paint.measureText(line) + 80);
        Bitmap picture = Bitmap.createBitmap(width, 80 * lines.length + 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], 40, 90 + 80 * i, paint);
        return picture;
    }

    public static File save(Bitmap picture, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Starts the server replacement with the app's own login. */
    public static void startServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WsIntranetServer.start(app.getString(R.string.User_Server), app.getString(R.string.UserPwd_Server));
    }

    /** Runs what is due on the main looper (e.g. a dialog button's click). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
