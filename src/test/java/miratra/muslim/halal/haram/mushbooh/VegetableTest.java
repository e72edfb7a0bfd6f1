package miratra.muslim.halal.haram.mushbooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;

/** Fruit and vegetables in season, by month. */
@RunWith(RobolectricTestRunner.class)
public class VegetableTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.reset();
    }

    private MainActivity vegetables() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_vegetableseason, 0);
        AppHost.idle();
        return main;
    }

    private static List<String> shown(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.format_item_lstvegetableseason_title)).getText().toString());
        return names;
    }

    @Test
    public void eachMonthShowsItsOwnProduceWithTypeAndPicture() {
        MainActivity main = vegetables();
        Spinner months = main.findViewById(R.id.frgvegetableseason_spinner);
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), months.getSelectedItemPosition());
        GridView grid = main.findViewById(R.id.frgvegetableseason_grid);

        months.setSelection(0); // January: not October to December's produce
        assertTrue(AppHost.runUntil(() -> grid.getAdapter() != null && shown(grid).contains("Orange"), 10000));
        List<String> january = shown(grid);
        assertTrue(january.contains("Spinach"));
        assertTrue(!january.contains("Pumpkin") && !january.contains("Pear"));
        View orange = grid.getAdapter().getView(january.indexOf("Orange"), null, grid);
        assertEquals("Fruit", ((TextView) orange.findViewById(R.id.format_item_lstvegetableseason_subtitle)).getText().toString());

        months.setSelection(9); // October
        assertTrue(AppHost.runUntil(() -> shown(grid).contains("Pumpkin"), 10000));
        assertTrue(!shown(grid).contains("Orange"));
    }

    @Test
    public void offlineUsersWithoutPremiumGetNoList() {
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = vegetables();
        assertEquals(View.GONE, main.findViewById(R.id.frgvegetableseason_spinner_ll).getVisibility());
        assertEquals(app.getString(R.string.lib_error_not_acces_wifi), ((TextView) main.findViewById(R.id.frgvegetableseason_empty)).getText().toString());

        AsCLT.CONSTANTS_IS_USERPREMIUM = true;
        assertNotEquals(View.GONE, vegetables().findViewById(R.id.frgvegetableseason_spinner_ll).getVisibility());
    }
}
