/*
 * Shows a fixed layout; there is no logic beyond inflating it.
 */
package miratra.muslim.halal.haram.mushbooh.Fragment.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import miratra.muslim.halal.haram.mushbooh.R;

/**
 * The drawer's info screen about the prayer-times app.
 */
public class FrgAboutSalat extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frg_aboutsalat, container, false);
    }
}
