package miratra.muslim.halal.haram.mushbooh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the host's part and no more. It starts the server replacement, launches
 * SplashScreen as the launcher does, lets its timer open MainActivity, prints what the screen
 * shows and writes a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent[] next = new Intent[1];
        AppHost.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 5000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().visible().get();
        ListView list = main.findViewById(R.id.frgadditives_lst);
        AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        main.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        main.getWindow().getDecorView().layout(0, 0, 480, 800);

        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        NavigationView nav = main.findViewById(R.id.nav_view);
        System.out.println("Drawer header: " + ((TextView) nav.getHeaderView(0).findViewById(R.id.textView)).getText());
        System.out.println("Drawer open: " + ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(nav));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + text(row, R.id.format_item_lstadditive_title_left) + " | "
                    + text(row, R.id.format_item_lstadditive_title_right) + " | "
                    + text(row, R.id.format_item_lstadditive_name) + " | "
                    + text(row, R.id.format_item_lstadditive_nametoxic));
        }
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }
}
