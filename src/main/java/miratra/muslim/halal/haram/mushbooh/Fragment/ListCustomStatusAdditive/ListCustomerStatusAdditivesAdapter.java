/*
 * Shows one row for each custom status the user has set, in the same row layout as the additive
 * list. Each row reads only its CustomStatusAdditive: the status picks the title background
 * through AsCLT and the label on the right through GetLIBStatus, while the code and the name fill
 * the other two texts. Rows are recycled, and each call rewrites all four of those fields.
 */
package miratra.muslim.halal.haram.mushbooh.Fragment.ListCustomStatusAdditive;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.CustomStatusAdditive;
import miratra.muslim.halal.haram.mushbooh.R;

/**
 * The user's own statuses: each row shows the additive's code and name on the colour of the
 * status that the user gave it, drawn in the additive list's row.
 */
public class ListCustomerStatusAdditivesAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * The list is held as given; getCount and getView read it on each call.
     */
    private final List<CustomStatusAdditive> lst_CustomStatusAdditive;

    public ListCustomerStatusAdditivesAdapter(Activity activity, List<CustomStatusAdditive> lst_CustomStatusAdditive) {
        this.activity = activity;
        this.lst_CustomStatusAdditive = lst_CustomStatusAdditive;
    }

    @Override
    public int getCount() { return lst_CustomStatusAdditive.size(); }

    @Override
    public Object getItem(int position) { return lst_CustomStatusAdditive.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Other views in format_lst_addtive are not set here, so they keep whatever the layout or
        // a recycled row already holds.
        if (vi == null) vi = activity.getLayoutInflater().inflate(R.layout.format_lst_addtive, null);

        CustomStatusAdditive custom = lst_CustomStatusAdditive.get(position);
        LinearLayout ll_Title = (LinearLayout) vi.findViewById(R.id.format_item_title_ll);
        // The same status value drives both this colour and the label on the right, so the two
        // always agree.
        ll_Title.setBackgroundResource(AsCLT.GetBackgroundHeaderAdditive(custom.getStatus()));
        ((TextView) vi.findViewById(R.id.format_item_lstadditive_title_left)).setText(custom.getCodeAdditive());
        ((TextView) vi.findViewById(R.id.format_item_lstadditive_title_right)).setText(AsCLT.GetLIBStatus(activity, custom.getStatus()));
        ((TextView) vi.findViewById(R.id.format_item_lstadditive_name)).setText(custom.getNameAdditive());
        return vi;
    }
}
