package miratra.muslim.halal.haram.mushbooh.Fragment.Legend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import miratra.muslim.halal.haram.mushbooh.R;

/**
 * The drawer's info screen on the legend: what the colours and icons of the additives mean.
 */
public class FrgLengend extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_legend, container, false);
    }
}
