/*
 * Tests the result screen `ActResultProduct`, the scan history list and the settings screen.
 * `scan()` stores a scan the way the history keeps it: a photo file plus a `PRODUCTSCAN` row.
 * `haramProduct()` builds a `Product` that points at such a row, and `result()` opens the result
 * screen with it as the "Product" extra. The tests cover the result views and options menu (votes,
 * sharing through a content URI, the help slider, deleting the row and photo), trimming the
 * history to the count saved in `FrgSettings`, opening a history row, and deleting everything
 * after a confirmation dialog.
 */
package miratra.muslim.halal.haram.mushbooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import miratra.muslim.halal.haram.mushbooh.Activity.ActResultProduct;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListAdditive.FrgDetallAdditive;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListHistory.AsHistoryEvaluation;
import miratra.muslim.halal.haram.mushbooh.Fragment.Settings.AsSettings;
import miratra.muslim.halal.haram.mushbooh.Fragment.Settings.FrgSettings;
import miratra.muslim.halal.haram.mushbooh.Lib.AsDataBase;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ObjAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.Product;

/** The result screen, the history and the settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultHistoryTest {
    private Application app;
    private File photos;

    @Before
    public void setUp() {
        app = AppHost.reset();
        // The photo folder named by the `Path_Dir_Photo` resource under the files directory. The
        // assertions that photos are kept or removed all look here.
        photos = new File(app.getFilesDir(), app.getString(R.string.Path_Dir_Photo));
    }

    /** A scan as the history keeps it: its row and its photo. */
    private String scan(String date, String additives, String result) throws Exception {
        // Keeps only the digits of the date as the file name; for example "12-34 5:6" gives
        // "123456.jpg". `haramProduct`'s `setNameFile` value and the name checked in the trimming
        // test follow this rule.
        String file = date.replaceAll("\\D", "") + ".jpg";
        AppHost.save(AppHost.label("Ingredients"), new File(photos, file));
        AsDataBase db = new AsDataBase(app, false);
        // Every text value goes through `ToSql_Varchar`; the external id and the OCR text are
        // stored empty.
        db.ExecuteSQL("INSERT INTO PRODUCTSCAN (PRSEXTID,PRSADDITIVECODE,PRSFILENAME,PRSTEXTOCR,PRSRESULT,PRDDATEC) VALUES ('', "
                + db.ToSql_Varchar(additives) + ", " + db.ToSql_Varchar(file) + ", '', " + db.ToSql_Varchar(result) + ", " + db.ToSql_Varchar(date) + ")");
        // Returns the new row's `PRSID` as text, which `haramProduct` sets on the `Product` so the
        // screen can find its stored scan.
        return String.valueOf(db.LastIdInsert("PRODUCTSCAN", "PRSID"));
    }

    private ActResultProduct result(Product product) {
        // `setup()` runs the activity through create, start and resume, so its views and menu
        // exist when the method returns.
        return Robolectric.buildActivity(ActResultProduct.class, new Intent(app, ActResultProduct.class).putExtra("Product", product)).setup().get();
    }

    private Product haramProduct() throws Exception {
        Product product = new Product();
        product.setIdProduct("p-1");
        // Additive text is a list of "STATUS;CODE" pairs joined by "|"; here E120 is haram and
        // E330 halal.
        product.setPRSID(scan("2026-12-01 10:00:00", "HARAM;E120|HALAL;E330", "HARAM"));
        product.setNameFile("20261201100000.jpg");
        product.setStatus(Product.StatusProduct.HARAM);
        product.setTextAddiditive("HARAM;E120|HALAL;E330");
        // Shown on screen as "Do not abuse", as the first result test checks.
        product.setLevelToxic("DONOTABUSE");
        return product;
    }

    @Test
    public void resultShowsTheProductAndItsAdditivesWhichOpenTheirDetail() throws Exception {
        ActResultProduct screen = result(haramProduct());
        // The action bar title is the product's status name.
        assertEquals("HARAM", screen.getSupportActionBar().getTitle());
        assertEquals("Haram product", ((TextView) screen.findViewById(R.id.actresultproduct_product_txt)).getText().toString());
        assertEquals("Do not abuse", ((TextView) screen.findViewById(R.id.actresultproduct_txt_lib_leveltoxic)).getText().toString());
        GridView grid = screen.findViewById(R.id.actresultproduct_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // The click is repeated on each poll until an intent for `FrgDetallAdditive` carrying
        // additive E120 appears, within 10000 ms. Position 0 is the first pair in the additive
        // text.
        assertTrue(AppHost.runUntil(() -> {
            grid.performItemClick(null, 0, 0);
            Intent next = shadowOf(screen).getNextStartedActivity();
            return next != null && "E120".equals(((ObjAdditive) next.getSerializableExtra("ObjAdditive")).getCode())
                    && next.getComponent().getClassName().equals(FrgDetallAdditive.class.getName());
        }, 10000));
        // With a known status, the no-result block is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.actresultproduct_ll_noresult).getVisibility());
    }

    @Test
    public void noResultShowsItsViewAndHelp() {
        // A product with status `NONE` and no stored scan id.
        Product none = new Product();
        none.setStatus(Product.StatusProduct.NONE);
        ActResultProduct screen = result(none);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.actresultproduct_ll_noresult).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.actresultproduct_product_ll).getVisibility());
        assertEquals(app.getString(R.string.lib_error_not_localized_refadditive), ((TextView) screen.findViewById(R.id.actresultproduct_txt_noresult)).getText().toString());
        screen.findViewById(R.id.actresultproduct_btn_help).performClick();
        // The help button starts an `ACTION_VIEW` intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        assertFalse("without a stored scan there is nothing to delete or share",
                shadowOf(screen).getOptionsMenu().findItem(R.id.menu_actresultproduct_delete).isVisible());
    }

    @Test
    public void resultMenuVotesSharesExplainsAndDeletes() throws Exception {
        Product product = haramProduct();
        ActResultProduct screen = result(product);
        // The vote is stored in `AsHistoryEvaluation` under the "PRODUCTSCAN" type and the product
        // id "p-1".
        shadowOf(screen).clickMenuItem(R.id.menu_actresultproduct_agree);
        assertEquals("AGREE", new AsHistoryEvaluation(app).getEvaluation("PRODUCTSCAN", "p-1").getResult());
        shadowOf(screen).clickMenuItem(R.id.menu_actresultproduct_not_agree);
        // Disagreeing opens a dialog that asks for a reason. Dismissing it keeps it from being
        // found by later dialog checks.
        assertTrue(AppHost.dialogWith(R.id.dialogevaluation_notagree_ed_reason) != null);
        AppHost.dismissDialogs();

        shadowOf(screen).clickMenuItem(R.id.menu_actresultproduct_shared);
        // Sharing goes through a chooser whose inner intent holds the text and the photo stream.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("E120 is HARAM"));
        Uri photo = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo is shared as a content URI with the app's package as authority. The `read()`
        // below proves at least one byte can be opened through it.
        assertEquals("miratra.muslim.halal.haram.mushbooh", photo.getAuthority());
        assertTrue(app.getContentResolver().openInputStream(photo).read() >= 0);

        shadowOf(screen).clickMenuItem(R.id.menu_actresultproduct_question);
        // The question item opens the slider with "HOW_SCAN" as its type.
        assertEquals("HOW_SCAN", shadowOf(screen).getNextStartedActivity().getStringExtra("TYPE_SLIDER"));

        shadowOf(screen).clickMenuItem(R.id.menu_actresultproduct_delete);
        // Delete asks first. Confirming removes the row and the photo file and finishes the
        // screen, which the next lines check after the looper is idled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(new AsDataBase(app, false).GetDataSQL("SELECT * FROM PRODUCTSCAN").isEmpty());
        assertFalse(new File(photos, product.getNameFile()).exists());
        assertTrue(screen.isFinishing());
    }

    /**
     * Opens the history through the drawer's `nav_history` item, then waits up to 10000 ms for the
     * list to show at least one row.
     */
    private ListView history(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_history, 0);
        // The condition is never true, so `runUntil` spends its whole 100 ms, giving the fragment
        // time to start before the list is looked up.
        AppHost.runUntil(() -> false, 100);
        ListView list = main.findViewById(R.id.frghistory_lst);
        AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        return list;
    }

    @Test
    public void historyKeepsTheSettingsNumberOfNewestScansAndOpensThem() throws Exception {
        // Three scans stored out of date order. The newest is the HARAM one and the oldest the
        // HALAL one.
        scan("2026-12-01 09:00:00", "HALAL;E330", "HALAL");
        scan("2026-12-03 09:00:00", "HARAM;E120", "HARAM");
        scan("2026-12-02 09:00:00", "MUSHBOOH;E441", "MUSHBOOH");

        FrgSettings settings = Robolectric.buildActivity(FrgSettings.class).setup().get();
        ((EditText) settings.findViewById(R.id.settings_ed_history_number)).setText("0");
        settings.findViewById(R.id.settings_btn_save).performClick();
        assertFalse(settings.isFinishing());
        ((EditText) settings.findViewById(R.id.settings_ed_history_number)).setText("2");
        // "2" is accepted: the screen finishes and `AsSettings` returns 2.
        settings.findViewById(R.id.settings_btn_save).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(2, new AsSettings(app).getHistory_number());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = history(main);
        // Opening the history keeps only the two newest scans, both on screen and in the table.
        // The oldest row and its photo are gone.
        assertEquals(2, list.getAdapter().getCount());
        List<ContentValues> rows = new AsDataBase(app, false).GetDataSQL("SELECT * FROM PRODUCTSCAN ORDER BY PRDDATEC");
        assertEquals("the oldest scan is trimmed", 2, rows.size());
        // Sorted by date ascending, so row 0 is the older of the two kept, the MUSHBOOH scan.
        assertEquals("2026-12-02 09:00:00", rows.get(0).getAsString("PRDDATEC"));
        assertFalse(new File(photos, "20261201090000.jpg").exists());

        while (shadowOf(main).getNextStartedActivity() != null) { }
        // Row 0 is the newest scan. Clicking it with a real row view opens the result with that
        // scan's status and additive text.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Product newest = (Product) shadowOf(main).getNextStartedActivity().getSerializableExtra("Product");
        assertEquals(Product.StatusProduct.HARAM, newest.getStatus());
        assertEquals("HARAM;E120", newest.getTextAddiditive());
    }

    @Test
    public void deleteAllAsksFirstThenEmptiesTheHistoryAndItsPhotos() throws Exception {
        scan("2026-12-01 09:00:00", "HALAL;E330", "HALAL");
        // A scan with no additives and result `NONE`; it is the newest, so it is row 0.
        scan("2026-12-02 09:00:00", "", "NONE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = history(main);
        View row = list.getAdapter().getView(0, null, list);
        // The `NONE` scan shows no result icon.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.formathistory_img_result).getVisibility());
        // Reusing the same row view for the HALAL scan must make the icon visible again, so the
        // adapter has to reset the visibility on every bind.
        list.getAdapter().getView(1, row, list);
        assertEquals("a row recycled for a halal scan shows its icon", View.VISIBLE, row.findViewById(R.id.formathistory_img_result).getVisibility());
        shadowOf(main).clickMenuItem(R.id.menu_frg_history_delete_all);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the confirmation leaves both rows in place.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals(2, new AsDataBase(app, false).GetDataSQL("SELECT * FROM PRODUCTSCAN").size());
        shadowOf(main).clickMenuItem(R.id.menu_frg_history_delete_all);
        // Confirming empties the table, removes the photo folder itself and leaves the list with
        // no rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(new AsDataBase(app, false).GetDataSQL("SELECT * FROM PRODUCTSCAN").isEmpty());
        assertFalse(photos.exists());
        assertEquals(0, list.getAdapter().getCount());
    }
}
