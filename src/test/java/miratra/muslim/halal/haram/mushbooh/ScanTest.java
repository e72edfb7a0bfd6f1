/*
 * Tests the three scan paths end to end: a gallery picture, a new photo written through the
 * camera's output URI, and the live camera screen. Each works on a label drawn by `AppHost.label`.
 * `setUp` starts the local server and grants the camera and storage permissions, and
 * `RealMediaShadow` makes `getBitmap` decode the real picture behind a URI. Each path ends when an
 * `ActResultProduct` intent carrying the `Product` is started. `assertStoredHaramScan` then checks
 * the status, the additive text, the `PRODUCTSCAN` row, the kept photo and a `SET_PRODUCTSCAN`
 * form received by `WsIntranetServer`.
 */
package miratra.muslim.halal.haram.mushbooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.gms.vision.CameraSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import example.wsintranet.WsIntranetServer;
import miratra.muslim.halal.haram.mushbooh.Activity.ActCameraLiveOCR;
import miratra.muslim.halal.haram.mushbooh.Activity.ActResultProduct;
import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsDataBase;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.Product;

/** Gallery scan, new photo and live camera scan: OCR of a label made here, detection, storage, sending. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RealMediaShadow.class)
public class ScanTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.reset();
        AppHost.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private MainActivity mainWithList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.frgadditives_lst);
        // Waits up to 10000 ms for the additive list to fill, so the screen is ready before a
        // button is clicked.
        assertTrue(AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        while (shadowOf(main).getNextStartedActivityForResult() != null) { } // the marketing slider of the first entries
        return main;
    }

    /**
     * On each poll, drains every started intent and keeps the last one aimed at `target`; the
     * one-element array lets the lambda store it. It fails with "<name> opened" if none appears
     * within the timeout.
     */
    private static Intent awaitStarted(Activity activity, Class<?> target, long timeout) {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] found = new Intent[1];
        AppHost.runUntil(() -> {
            Intent next;
            while ((next = shadow.getNextStartedActivity()) != null)
                if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) found[0] = next;
            return found[0] != null;
        }, timeout);
        assertNotNull(target.getSimpleName() + " opened", found[0]);
        return found[0];
    }

    /** The products (JSON) of the scans sent to the server that hold this text; none while the server cannot say. */
    private static List<String> scansSent(String text) {
        List<String> sent = new ArrayList<>();
        try {
            for (Map<String, String> form : WsIntranetServer.received())
                if ("SET_PRODUCTSCAN".equals(form.get("typeaction")) && form.get("product").contains(text)) sent.add(form.get("product"));
        } catch (Exception e) {
            sent.clear();
        }
        return sent;
    }

    private void assertStoredHaramScan(Product product) throws Exception {
        // The OCR text is the failure message, so a wrong status shows what was read.
        assertEquals(product.getTextOcr(), Product.StatusProduct.HARAM, product.getStatus());
        assertTrue(product.getTextAddiditive(), product.getTextAddiditive().contains("HARAM;E120"));
        assertTrue(product.getTextAddiditive().contains("MUSHBOOH;E441"));
        assertTrue(product.getTextAddiditive().contains("HALAL;E330"));
        List<ContentValues> rows = new AsDataBase(app, false).GetDataSQL("SELECT * FROM PRODUCTSCAN");
        assertEquals(1, rows.size());
        assertEquals("HARAM", rows.get(0).getAsString("PRSRESULT"));
        // The photo is looked up by the file name stored in the row, under the app's photo folder.
        File photo = new File(new File(app.getFilesDir(), app.getString(R.string.Path_Dir_Photo)), rows.get(0).getAsString("PRSFILENAME"));
        assertTrue("the photo is kept", photo.length() > 0);
        // The sent product JSON is matched by the product's user id.
        assertTrue("the scan is sent", AppHost.runUntil(() -> !scansSent(product.getIdUser()).isEmpty(), 10000));
    }

    /** The result of a gallery picture of a label with these lines. */
    private Intent galleryScan(String... lines) throws Exception {
        MainActivity main = mainWithList();
        main.findViewById(R.id.frgadditives_fb_setphoto).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        File label = AppHost.save(AppHost.label(lines), new File(app.getCacheDir(), "label.png"));
        // Returns the chosen file's URI as the picker's result and waits up to 60000 ms for the
        // result screen.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(label)));
        return awaitStarted(main, ActResultProduct.class, 60000);
    }

    @Test
    public void galleryPictureIsReadAndItsProductStoredSentAndShown() throws Exception {
        assertStoredHaramScan((Product) galleryScan("Ingredients: sugar, gelatine,", "E120, E330").getSerializableExtra("Product"));
    }

    @Test
    public void galleryLabelWithoutAdditiveIsHalalOnlyWithAnIngredientSection() throws Exception {
        // No additive, but the label has an "Ingredients:" section, so the product is HALAL and
        // the screen shows the "halal unsure" text.
        Intent result = galleryScan("Ingredients: flour, water,", "yeast, salt");
        assertEquals(Product.StatusProduct.HALAL, ((Product) result.getSerializableExtra("Product")).getStatus());
        ActResultProduct screen = Robolectric.buildActivity(ActResultProduct.class, result).setup().get();
        assertEquals(app.getString(R.string.lib_result_halal_unsure), ((android.widget.TextView) screen.findViewById(R.id.actresultproduct_txt_noresult)).getText().toString());

        // Without an ingredient section, the same path gives `NONE`.
        Product withoutSection = (Product) galleryScan("Best before end: 12.2027").getSerializableExtra("Product");
        assertEquals(Product.StatusProduct.NONE, withoutSection.getStatus());
    }

    @Test
    public void offlineUsersWhoAreNotPremiumGetTheNotConnectedDialog() {
        MainActivity main = mainWithList();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // With no active network, a user who is not premium gets the not-connected dialog, and no
        // picker is started.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.frgadditives_fb_setphoto).performClick();
        AppHost.runUntil(() -> false, 100);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dlgmarketingnotconnected_btn));
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void newPhotoGoesThroughTheFileProviderAndIsScanned() throws Exception {
        // Registers a camera activity for `ACTION_IMAGE_CAPTURE`, so the capture intent has an app
        // to resolve to.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MainActivity main = mainWithList();
        main.findViewById(R.id.frgadditives_fb_picturephoto).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's own provider authority; the photo is read back
        // through it.
        assertEquals("miratra.muslim.halal.haram.mushbooh", output.getAuthority());

        // the camera app writes its photo where the URI points
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            AppHost.label("Ingredients: sugar, gelatine,", "E120, E330").compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The result carries no data, so the app has to read the photo from the output URI it
        // gave.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);

        Product product = (Product) awaitStarted(main, ActResultProduct.class, 60000).getSerializableExtra("Product");
        assertStoredHaramScan(product);
    }

    @Test
    public void liveScanOpensForPremiumAtOnceAndForOthersAfterTheServerCheck() {
        MainActivity main = mainWithList();
        // Without premium, the live scan opens only after the server check, so the test waits up
        // to 10000 ms for it.
        main.findViewById(R.id.frgadditives_fb_scanphoto).performClick();
        awaitStarted(main, ActCameraLiveOCR.class, 10000);

        // With premium, the live scan starts at once, as the very next started activity.
        AsCLT.CONSTANTS_IS_USERPREMIUM = true;
        main.findViewById(R.id.frgadditives_fb_scanphoto).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActCameraLiveOCR.class.getName(), next.getComponent().getClassName());
    }

    /** The live scan, its camera seeing a label with these lines, once its surface exists. */
    private ActCameraLiveOCR liveScanOf(String... lines) throws Exception {
        File label = AppHost.save(AppHost.label(lines), new File(app.getCacheDir(), "seen.png"));
        System.setProperty(CameraSource.PICTURE_PROPERTY, label.getPath());
        ActCameraLiveOCR live = Robolectric.buildActivity(ActCameraLiveOCR.class).setup().get();
        SurfaceView surface = live.findViewById(R.id.cameralive_surface_view);
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks()))
            callback.surfaceCreated(surface.getHolder());
        return live;
    }

    @Test
    public void liveCameraFindsTheAdditivesAndEndsOnTheStoredAndSentProduct() throws Exception {
        ActCameraLiveOCR live = liveScanOf("Ingredients: sugar, gelatine,", "E120, E330");

        GridView grid = live.findViewById(R.id.cameralive_gridview);
        // The grid reaches three cells, one per additive found on the label.
        assertTrue("the grid grows with the additives seen",
                AppHost.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 30000));
        Product product = (Product) awaitStarted(live, ActResultProduct.class, 30000).getSerializableExtra("Product");
        assertStoredHaramScan(product);
    }

    @Test
    public void liveScanWithoutAdditiveEndsOnNoneAndSendsItsPicture() throws Exception {
        // A label without additives ends on a `NONE` product.
        ActCameraLiveOCR live = liveScanOf("Best before end: 12.2027");
        Product product = (Product) awaitStarted(live, ActResultProduct.class, 40000).getSerializableExtra("Product");
        assertEquals(Product.StatusProduct.NONE, product.getStatus());
        assertTrue("the scan is sent", AppHost.runUntil(() -> !scansSent(product.getIdProduct()).isEmpty(), 10000));
        String sent = scansSent(product.getIdProduct()).get(0);
        // The sent JSON must carry the picture as Base64 text longer than 100 characters.
        assertTrue("with its picture", com.google.gson.JsonParser.parseString(sent).getAsJsonObject().get("ImageBase64").getAsString().length() > 100);
    }

    @Test
    public void liveScanTogglesTheFlashAndStartsAgainOnReset() throws Exception {
        // The device reports a flash, so the flash menu item is shown.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FLASH, true);
        ActCameraLiveOCR live;
        // The recognizer command is set to one that does not exist while the screen starts. It is
        // cleared in `finally`, so later tests start normally.
        System.setProperty("tesseract.command", "no-such-tesseract"); // the recognizer is not ready at first
        try {
            live = liveScanOf("Ingredients: sugar, gelatine,", "E120, E330");
        } finally {
            System.clearProperty("tesseract.command");
        }
        GridView grid = live.findViewById(R.id.cameralive_gridview);
        // Reset has to start the camera again, so the grid fills once the recognizer works.
        shadowOf(live).clickMenuItem(R.id.menu_actcameralive_reset);
        assertTrue("reset starts the camera", AppHost.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 30000));

        android.view.MenuItem flash = shadowOf(live).getOptionsMenu().findItem(R.id.menu_actcameralive_flash);
        assertTrue(flash.isVisible());
        // The icon's constant state is compared by identity to tell one icon from the other; two
        // clicks bring back the "off" icon.
        android.graphics.drawable.Drawable.ConstantState off = flash.getIcon().getConstantState();
        shadowOf(live).clickMenuItem(R.id.menu_actcameralive_flash);
        assertTrue("the flash icon turns on", flash.getIcon().getConstantState() != off);
        shadowOf(live).clickMenuItem(R.id.menu_actcameralive_flash);
        assertTrue(flash.getIcon().getConstantState() == off);

        // A second reset empties the grid before the screen is finished.
        shadowOf(live).clickMenuItem(R.id.menu_actcameralive_reset);
        assertEquals(0, grid.getAdapter().getCount());
        live.finish();
    }
}
