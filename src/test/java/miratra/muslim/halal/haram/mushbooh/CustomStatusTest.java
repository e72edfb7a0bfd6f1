/*
 * Robolectric tests of the screen where the user keeps their own status for an additive. Each test
 * resets the app's globals through AppHost.reset, stores one status (E100 HARAM) through AsUser,
 * builds MainActivity, waits until its additive list has rows, and then opens the own-status
 * screen from the drawer. The tests click the dialog buttons and pick items in the latest
 * AlertDialog. They check each result twice: once in what AsUser has stored and once in the count
 * and rows of the list adapter on screen.
 */
package miratra.muslim.halal.haram.mushbooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.CustomStatusAdditive;

/** The user's own statuses, listed, added and edited. */
@RunWith(RobolectricTestRunner.class)
public class CustomStatusTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.reset();
    }

    /**
     * Picks the row at this position in the most recently shown AlertDialog, then idles the main
     * looper so the work the click posts runs before the next assertion. In these tests, row 0 of
     * the status choices gives HALAL and row 2 gives MUSHBOOH.
     */
    private static void choose(int position) {
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getListView().performItemClick(null, position, position);
        AppHost.idle();
    }

    /** The own-status screen, opened from the drawer, with E100 HARAM kept. */
    private MainActivity ownStatuses() {
        // The status is stored before the activity is built, so the own-status screen has exactly
        // this one row when it opens.
        new AsUser(app).UpdateCustomStatusAdditive(new CustomStatusAdditive("c1", "1", "E100", "Curcumin", "HARAM"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView additives = main.findViewById(R.id.frgadditives_lst);
        // runUntil idles the main looper and polls for up to 10 s. It returns false on timeout,
        // which fails the test here instead of letting it go on to the drawer against an empty
        // list.
        assertTrue(AppHost.runUntil(() -> additives.getAdapter() != null && additives.getAdapter().getCount() > 0, 10000));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings_status_additive, 0);
        // Idles so the screen change posted by the drawer action has finished before the caller
        // looks up the own-status list.
        AppHost.idle();
        return main;
    }

    @Test
    public void ownStatusesAreListedAddedForFreeECodesAndEdited() {
        MainActivity main = ownStatuses();
        ListView list = main.findViewById(R.id.frgcustomstatusadditive_lst);
        // The one row is the E100 status stored in ownStatuses; the next lines check that its code
        // shows on the left and its status on the right.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("E100", ((TextView) row.findViewById(R.id.format_item_lstadditive_title_left)).getText().toString());
        assertEquals("HARAM", ((TextView) row.findViewById(R.id.format_item_lstadditive_title_right)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.menu_frg_customstatusadditive_addnewcondition);
        // The add dialog is found by its save button, because dialogWith returns the shown dialog
        // that contains that view.
        Dialog add = AppHost.dialogWith(R.id.dlgcustomstatusadditive_btn_save);
        add.findViewById(R.id.dlgcustomstatusadditive_additive_btn).performClick();
        AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
        // The offered list holds 19 E-additives: E100 is left out because it already has a status
        // of the user's, and LARD is left out because it is not an E-code.
        assertEquals("E-additives without a status of the user's: not E100, not LARD", 19, offered.getListView().getAdapter().getCount());
        assertEquals("E102 - Tartrazine", offered.getListView().getAdapter().getItem(0).toString());
        // Row 0 is E102; choose(2) then sets the status button to MUSHBOOH, as the next assertion
        // checks.
        choose(0);
        add.findViewById(R.id.dlgcustomstatusadditive_status_btn).performClick();
        choose(2);
        assertEquals("MUSHBOOH", ((Button) add.findViewById(R.id.dlgcustomstatusadditive_status_btn)).getText().toString());
        add.findViewById(R.id.dlgcustomstatusadditive_btn_save).performClick();
        assertEquals("MUSHBOOH", new AsUser(app).GetCustomStatusAdditive_FromCode("E102").getStatus());
        // Saving both stores the new status and refreshes the adapter of the list already on
        // screen, so the count goes from 1 to 2.
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is still E100, so this click opens the same dialog in edit mode, with the additive
        // button already set to E100.
        list.performItemClick(null, 0, 0);
        Dialog edit = AppHost.dialogWith(R.id.dlgcustomstatusadditive_btn_save);
        assertEquals("E100", ((Button) edit.findViewById(R.id.dlgcustomstatusadditive_additive_btn)).getText().toString());
        edit.findViewById(R.id.dlgcustomstatusadditive_status_btn).performClick();
        choose(0);
        edit.findViewById(R.id.dlgcustomstatusadditive_btn_save).performClick();
        assertEquals("HALAL", new AsUser(app).GetCustomStatusAdditive_FromCode("E100").getStatus());
        // The count stays at 2: saving E100 as HALAL replaces its stored status and does not add a
        // second entry.
        assertEquals(2, new AsUser(app).getLstCustomStatusAdditives().size());
    }

    @Test
    public void savingWithNothingOrHalfChosenKeepsTheList() {
        MainActivity main = ownStatuses();
        shadowOf(main).clickMenuItem(R.id.menu_frg_customstatusadditive_addnewcondition);
        // The first save is made with neither an additive nor a status chosen.
        AppHost.dialogWith(R.id.dlgcustomstatusadditive_btn_save).findViewById(R.id.dlgcustomstatusadditive_btn_save).performClick();
        shadowOf(main).clickMenuItem(R.id.menu_frg_customstatusadditive_addnewcondition);
        Dialog add = AppHost.dialogWith(R.id.dlgcustomstatusadditive_btn_save);
        add.findViewById(R.id.dlgcustomstatusadditive_status_btn).performClick();
        // The second dialog gets a status but no additive before it is saved.
        choose(1);
        add.findViewById(R.id.dlgcustomstatusadditive_btn_save).performClick();
        // Neither save added anything, so only the E100 status stored in ownStatuses is kept and
        // shown.
        assertEquals(1, new AsUser(app).getLstCustomStatusAdditives().size());
        assertEquals(1, ((ListView) main.findViewById(R.id.frgcustomstatusadditive_lst)).getAdapter().getCount());
    }
}
