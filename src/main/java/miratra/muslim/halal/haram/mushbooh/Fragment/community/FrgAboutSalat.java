package miratra.muslim.halal.haram.mushbooh.Fragment.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import miratra.muslim.halal.haram.mushbooh.R;

/**
 * The drawer's info screen about the prayer-times app, with a button to its page in the store.
 */
public class FrgAboutSalat extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_aboutsalat, container, false);
        view.findViewById(R.id.frgaboutsalat_btn_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.lib_aboutsalat_url))));
            }
        });
        return view;
    }
}
