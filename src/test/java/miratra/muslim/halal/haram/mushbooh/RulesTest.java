/*
 * Tests the rules the screens rely on by calling them directly. These cover `AsCLT` additive
 * detection in label text and list search, the product status worked out from detected additives
 * and the user's own statuses, storing a scan with `InsertResult_PRODUCT`, and what `AsUser`,
 * `AsHistoryEvaluation` and `AsHistoryNotificationPush` return when created again. `setUp` loads
 * the additive list from `AppHost.additives` before each test. `ScanLiveOCR` is built with null
 * collaborators and used only to hold OCR text.
 */
package miratra.muslim.halal.haram.mushbooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import miratra.muslim.halal.haram.mushbooh.Fragment.ListHistory.AsHistoryEvaluation;
import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsDataBase;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.Lib.ScanLiveOCR;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.AsHistoryNotificationPush;
import miratra.muslim.halal.haram.mushbooh.NotificationPush.Lib.ShowNotification;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.CustomStatusAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ListObjAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ObjAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.Product;

/** The rules the jobs rest on: detection, the product's status, what is kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Application app;
    private ListObjAdditive additives;

    @Before
    public void setUp() throws Exception {
        app = AppHost.reset();
        additives = AppHost.additives(app);
    }

    /**
     * Runs camera-OCR detection with `INDEX_SPLIT_WORDS` on the text, giving `ingredientLine` as
     * the ingredient part, and returns the found codes sorted so the order of detection does not
     * matter.
     */
    private List<String> scanned(String text, String ingredientLine) {
        List<String> codes = new ArrayList<>();
        for (ObjAdditive a : AsCLT.GetDetectionAdditiveObject("CAMERAOCR", text, additives, AsCLT.TypeSearchAddtivie.INDEX_SPLIT_WORDS, ingredientLine))
            codes.add(a.getCode());
        codes.sort(null);
        return codes;
    }

    /**
     * Picks from the loaded list the additives whose code is among `wanted`, in the list's own
     * order.
     */
    private List<ObjAdditive> codes(String... wanted) {
        List<ObjAdditive> found = new ArrayList<>();
        for (ObjAdditive a : additives.getObjAdditive()) if (Arrays.asList(wanted).contains(a.getCode())) found.add(a);
        return found;
    }

    @Test
    public void labelDetectionMatchesWholeWordsCodesAndNames() {
        // A code written with a hyphen ("E-120") and a capitalised name are still found, while
        // words such as "sugar" add nothing.
        assertEquals(Arrays.asList("E120", "E330", "E441"), scanned("Ingredients: sugar, Gelatine, E-120, citric acid", ""));
        assertEquals("names must stand as whole words", Arrays.asList(), scanned("gelatines, ascorbic, lecithinx", ""));
        assertEquals("a name of several words", Arrays.asList("E300"), scanned("antioxidant: ascorbic acid.", ""));
        // "rum" alone finds nothing in the general text. When the ingredient line contains it,
        // E1510 is found.
        assertEquals("an ingredient-line word counts only in the ingredient line", Arrays.asList(), scanned("rum flavour", ""));
        assertEquals(Arrays.asList("E1510"), scanned("rum flavour", "Ingredients: sugar, rum"));
        // Each found additive records as its reason the word that matched, here "gelatine".
        assertEquals("the reason is the word that found it", "gelatine", AsCLT.GetDetectionAdditiveObject("CAMERAOCR", "gelatine", additives,
                AsCLT.TypeSearchAddtivie.INDEX_SPLIT_WORDS, "").get(0).getReason());
    }

    @Test
    public void restartForgetsTheLastProductsIngredientLine() {
        // Built with null collaborators only to hold OCR blocks.
        ScanLiveOCR scan = new ScanLiveOCR(app, null, null, null, null);
        scan.setBLOC_OCR(Arrays.asList("Ingredients: sugar, gelatine, cocoa butter, E120"));
        // After `Restart`, the ingredient part is taken from the new block alone, with nothing
        // carried over from the earlier label.
        scan.Restart(new GridView(app));
        scan.setBLOC_OCR(Arrays.asList("Ingredients: flour, E330"));
        assertEquals("Ingredients: flour, E330", scan.getBLOC_OCR_PARTINGREDIENT());
    }

    @Test
    public void listSearchFindsCodesNumbersAndTitles() {
        List<String> found = new ArrayList<>();
        // In list-search mode with `NAME_CONTAINS`, a lowercase hyphenated code, a bare number and
        // a title word each find their additive.
        for (ObjAdditive a : AsCLT.GetDetectionAdditiveObject("LST", "e-120 330 lard", additives, AsCLT.TypeSearchAddtivie.NAME_CONTAINS, ""))
            found.add(a.getCode());
        found.sort(null);
        assertEquals(Arrays.asList("E120", "E330", "LARD"), found);
    }

    /**
     * Sets the OCR text the status rule reads, then returns an array whose element 0 is the status
     * and element 1 the "STATUS;CODE|" additive text.
     */
    private String[] status(List<ObjAdditive> found, String ocrText) {
        ScanLiveOCR scan = new ScanLiveOCR(app, null, null, null, null);
        scan.SetStringContentOCR_Debug(ocrText);
        return AsCLT.GetResumStatusProduct(app, scan, found);
    }

    @Test
    public void productIsHaramOverMushboohOverHalalAndOwnStatusesWin() {
        // One haram additive makes the product haram. Without one, a mushbooh additive makes it
        // mushbooh; only halal additives make it halal.
        assertEquals("HARAM", status(codes("E330", "E441", "E120"), "")[0]);
        assertEquals("MUSHBOOH", status(codes("E330", "E441"), "")[0]);
        assertEquals("HALAL", status(codes("E330"), "")[0]);
        // Each pair ends with "|", including the last one.
        assertEquals("HALAL;E330|", status(codes("E330"), "")[1]);
        // With no additive found, the status is empty unless the text has an "Ingredients:"
        // section, in which case it is HALAL.
        assertEquals("no additive and no ingredient line: no status", "", status(new ArrayList<>(), "sugar")[0]);
        assertEquals("no additive in an ingredient line: halal", "HALAL", status(new ArrayList<>(), "Ingredients: sugar")[0]);

        // The user's own status for E120 replaces the list's. E441 still makes the product
        // MUSHBOOH, and E120 appears as HALAL in the additive text.
        new AsUser(app).UpdateCustomStatusAdditive(new CustomStatusAdditive("c", "3", "E120", "Cochineal", "HALAL"));
        String[] own = status(codes("E330", "E441", "E120"), "");
        assertEquals("MUSHBOOH", own[0]);
        assertTrue(own[1].contains("HALAL;E120|"));
    }

    @Test
    public void storedScanKeepsItsTextAsItIsAndGivesItsId() throws Exception {
        Product product = new Product();
        product.setIdProduct("p-9");
        product.setTextOcr("Ingredients: baker's chocolate");
        // The OCR text contains an apostrophe and must come back unchanged, so the insert has to
        // quote it.
        product.setTextAddiditive("HALAL;E322|");
        product.setStatus(Product.StatusProduct.HALAL);
        // A 40 × 20 bitmap stands for the label photo the insert keeps.
        product.setBitmap(android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888));
        // Returns the new row's id and also writes it into the product's `PRSID`, as the next
        // asserts check.
        String id = AsCLT.InsertResult_PRODUCT(app, new ScanLiveOCR(app, null, null, null, null), product);
        List<ContentValues> rows = new AsDataBase(app, false).GetDataSQL("SELECT * FROM PRODUCTSCAN");
        assertEquals(1, rows.size());
        assertEquals(id, rows.get(0).getAsString("PRSID"));
        assertEquals(id, product.getPRSID());
        assertEquals("Ingredients: baker's chocolate", rows.get(0).getAsString("PRSTEXTOCR"));
    }

    @Test
    public void userAndHistoryFilesSurviveARestart() {
        AsUser user = new AsUser(app);
        String id = user.getIdUser();
        user.setEmail("me@example.org");
        user.AddNewEntryAPP();
        user.UpdateCustomStatusAdditive(new CustomStatusAdditive("c", "3", "E120", "Cochineal", "MUSHBOOH"));
        user.setLastNotification(new ShowNotification("SHOWNOTIFICATION", "Eid", "Mubarak", ""));
        Date firstLaunch = new Date(1700000000000L);
        user.setFirstDateLaunch(firstLaunch);
        // Saves the user only after all its setters, so the fresh `AsUser` below reads these
        // values back from what was saved.
        user.Save();
        new AsHistoryEvaluation(app).AddEvaluation("ADDITIVE", "NOTAGREE", "E471", "from plants");
        new AsHistoryNotificationPush(app).AddNotificationPush(new ShowNotification("SHOWNOTIFICATION", "Eid", "Mubarak", ""));

        AsUser again = new AsUser(app);
        assertEquals(id, again.getIdUser());
        assertEquals("me@example.org", again.getEmail());
        // The count read back is 2 after the single `AddNewEntryAPP` call in this test.
        assertEquals(2, again.getNumberEntryAPP());
        assertEquals("the first launch keeps its date", firstLaunch, again.getFirstDateLaunch());
        assertEquals("MUSHBOOH", again.GetCustomStatusAdditive_FromCode("E120").getStatus());
        // The last notification gets a creation date even though this test never sets one.
        assertNotNull(again.getLastNotification().getDateCreated());
        assertEquals("from plants", new AsHistoryEvaluation(app).getEvaluation("ADDITIVE", "E471").getMessageUser());
        // A new evaluation is not yet marked as sent to the server.
        assertFalse(new AsHistoryEvaluation(app).getEvaluation("ADDITIVE", "E471").isSendServer());
        assertEquals("Mubarak", new AsHistoryNotificationPush(app).getLstNotificationPush().get(0).getMessage());
    }
}
