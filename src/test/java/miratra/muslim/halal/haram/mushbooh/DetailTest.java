/*
 * Robolectric tests of the additive detail activity FrgDetallAdditive. open reads the bundled
 * additive list the way the app does through AppHost.additives, takes the entry with the wanted
 * code, and starts the activity with it as the "ObjAdditive" extra. The tests then read the
 * detail's text views, click badge images and check the toast each one shows, and use the menu to
 * vote agree or not agree and to set the user's own status. Results are checked through
 * AsHistoryEvaluation under the kind "ADDITIVE" and through AsUser.
 */
package miratra.muslim.halal.haram.mushbooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import miratra.muslim.halal.haram.mushbooh.Fragment.ListAdditive.FrgDetallAdditive;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListHistory.AsHistoryEvaluation;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ObjAdditive;

/** The additive detail, its badges, votes and the user's own status. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.reset();
    }

    /**
     * The loop keeps the last entry whose code matches; if none matches, additive stays null and
     * the activity is started with a null extra.
     */
    private FrgDetallAdditive open(String code) throws Exception {
        ObjAdditive additive = null;
        for (ObjAdditive a : AppHost.additives(app).getObjAdditive()) if (a.getCode().equals(code)) additive = a;
        Intent intent = new Intent(app, FrgDetallAdditive.class).putExtra("ObjAdditive", additive);
        return Robolectric.buildActivity(FrgDetallAdditive.class, intent).setup().get();
    }

    /**
     * Reads a TextView of the detail by id; it fails with a ClassCastException if the id is not a
     * TextView.
     */
    private static String text(FrgDetallAdditive detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsEveryFieldAndBadgesExplainThemselves() throws Exception {
        FrgDetallAdditive detail = open("E123");
        assertEquals("Amaranth", text(detail, R.id.frgdetalladditive_txt_name));
        assertEquals("E123", detail.getSupportActionBar().getSubtitle());
        assertEquals("Colour", text(detail, R.id.frgdetalladditive_txt_type));
        assertEquals("HALAL", text(detail, R.id.frgdetalladditive_txt_status));
        assertEquals("Very toxic", text(detail, R.id.frgdetalladditive_txt_toxic));
        assertTrue(text(detail, R.id.frgdetalladditive_txt_description).startsWith("Red azo dye"));
        assertEquals("Approved in the European Union", text(detail, R.id.frgdetalladditive_txt_valid_eu));
        assertEquals("Not approved in the United States", text(detail, R.id.frgdetalladditive_txt_valid_usa));
        // E123 has no bio badge, so that image is hidden rather than left empty.
        assertEquals(View.GONE, detail.findViewById(R.id.frgdetalladditive_img_valid_bio).getVisibility());
        // Clicking a badge explains it in a toast; the cancer badge shows "Suspected of causing
        // cancer".
        detail.findViewById(R.id.frgdetalladditive_img_valid_cancer).performClick();
        assertEquals("Suspected of causing cancer", ShadowToast.getTextOfLatestToast());

        assertEquals("Antifoaming agent", text(open("E900"), R.id.frgdetalladditive_txt_type));
        // An additive with more than one type shows them joined by " , ", as E471 shows
        // "Emulsifier , Stabiliser".
        assertEquals("Emulsifier , Stabiliser", text(open("E471"), R.id.frgdetalladditive_txt_type));

        FrgDetallAdditive e1510 = open("E1510");
        // For E1510 the whole EU approval row is hidden, not only its text.
        assertEquals(View.GONE, e1510.findViewById(R.id.frgdetalladditive_ll_valid_eu).getVisibility());
        e1510.findViewById(R.id.frgdetalladditive_img_valid_pregnant).performClick();
        assertEquals("Not advised in pregnancy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreeIsKeptAndNotAgreeAsksReasonAndEmailWithTheirChecks() throws Exception {
        FrgDetallAdditive detail = open("E471");
        shadowOf(detail).clickMenuItem(R.id.menu_detalladdivite_agree);
        AsHistoryEvaluation history = new AsHistoryEvaluation(app);
        // Agree is stored as soon as the menu item is clicked; no dialog follows.
        assertEquals("AGREE", history.getEvaluation("ADDITIVE", "E471").getResult());

        shadowOf(detail).clickMenuItem(R.id.menu_detalladdivite_not_agree);
        // NOTAGREE is stored as soon as the menu item is clicked, before the reason dialog is
        // filled in.
        assertEquals("NOTAGREE", new AsHistoryEvaluation(app).getEvaluation("ADDITIVE", "E471").getResult());
        Dialog dialog = AppHost.dialogWith(R.id.dialogevaluation_notagree_btn);
        EditText reason = dialog.findViewById(R.id.dialogevaluation_notagree_ed_reason);
        EditText email = dialog.findViewById(R.id.dialogevaluation_notagree_ed_email);
        reason.setText("It is made from plants here");
        email.setText("no-address");
        // The dialog checks the email first: "no-address" gives the incorrect-email toast. Next, a
        // valid email with the reason "veg" gives the empty-message toast, so a reason that short
        // counts as empty. Only the third try closes the dialog and stores both the reason and the
        // email.
        dialog.findViewById(R.id.dialogevaluation_notagree_btn).performClick();
        assertEquals(app.getString(R.string.lib_error_email_incorrect), ShadowToast.getTextOfLatestToast());
        email.setText("me@example.org");
        reason.setText("veg");
        dialog.findViewById(R.id.dialogevaluation_notagree_btn).performClick();
        assertEquals(app.getString(R.string.lib_error_message_empty), ShadowToast.getTextOfLatestToast());
        reason.setText("It is made from plants here");
        dialog.findViewById(R.id.dialogevaluation_notagree_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("It is made from plants here", new AsHistoryEvaluation(app).getEvaluation("ADDITIVE", "E471").getMessageUser());
        assertEquals("me@example.org", new AsUser(app).getEmail());
    }

    @Test
    public void closingTheNotAgreeDialogWithoutAMessageDropsTheVote() throws Exception {
        FrgDetallAdditive detail = open("E471");
        shadowOf(detail).clickMenuItem(R.id.menu_detalladdivite_not_agree);
        // Closing the dialog with its close image and no message removes the NOTAGREE stored
        // above, so no evaluation is left for E471.
        AppHost.dialogWith(R.id.dialogevaluation_img_close).findViewById(R.id.dialogevaluation_img_close).performClick();
        assertNull(new AsHistoryEvaluation(app).getEvaluation("ADDITIVE", "E471"));
    }

    @Test
    public void usersOwnStatusIsKeptForECodesOnly() throws Exception {
        FrgDetallAdditive detail = open("E471");
        shadowOf(detail).clickMenuItem(R.id.menu_detalladdivite_change_status);
        // Row 0 of the status choices is HALAL. The detail then shows HALAL at once and makes
        // visible the row that marks a changed status.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertEquals("HALAL", new AsUser(app).GetCustomStatusAdditive_FromCode("E471").getStatus());
        assertEquals("HALAL", text(detail, R.id.frgdetalladditive_txt_status));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.frgdetalladditive_changestatusadditive_ll).getVisibility());

        FrgDetallAdditive lard = open("LARD");
        // LARD has no E-code, so the menu item for changing its status is hidden.
        assertFalse(shadowOf(lard).getOptionsMenu().findItem(R.id.menu_detalladdivite_change_status).isVisible());
    }
}
