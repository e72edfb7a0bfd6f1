/*
 * Draws one grid cell per additive found, showing the code in a rounded bold font on a background
 * that AsCLT picks from a status. That status is the additive's own unless AsUser holds a custom
 * status for the same code; then the custom status is used and the cell's flag is shown. Cells are
 * recycled, so getView sets the text, the flag and the background on every call.
 */
package miratra.muslim.halal.haram.mushbooh.Activity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.CustomStatusAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ObjAdditive;
import miratra.muslim.halal.haram.mushbooh.R;

/**
 * Grid of the additives that the live scan has found: each code on its status colour, the user's
 * own status winning, with its flag.
 */
public class GridAdditivesAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ObjAdditive> mListObjectAdditive;
    /**
     * Built once in the constructor and asked for each cell's custom status.
     */
    private final AsUser General_AsUser;

    public GridAdditivesAdapter(Context mContext, List<ObjAdditive> mListObjectAdditive) {
        this.mContext = mContext;
        this.mListObjectAdditive = mListObjectAdditive;
        General_AsUser = new AsUser(mContext);
    }

    @Override
    public int getCount() { return mListObjectAdditive.size(); }

    @Override
    public Object getItem(int i) { return mListObjectAdditive.get(i); }

    /**
     * The id is just the position, so ids shift when the list changes.
     */
    @Override
    public long getItemId(int i) { return i; }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        // A new cell is inflated only when no recycled one is offered. A recycled cell still holds
        // the last additive's text, flag and background, which is why each of them is set below in
        // every case.
        if (v == null) v = LayoutInflater.from(mContext).inflate(R.layout.format_grid_additive, null);

        LinearLayout format_grid_item_ll = (LinearLayout) v.findViewById(R.id.format_grid_item_ll);
        TextView textView = (TextView) v.findViewById(R.id.format_grid_item_txt);
        ImageView flag = (ImageView) v.findViewById(R.id.format_grid_item_flag_customstatusadditive);

        ObjAdditive additive = mListObjectAdditive.get(i);
        String status = additive.getStatus();
        // Looked up by the additive's code; null means the user has set no status for it.
        CustomStatusAdditive custom = General_AsUser.GetCustomStatusAdditive_FromCode(additive.getCode());
        // Example: if the user set "HARAM" for an additive, custom is not null, the flag shows and
        // the background follows "HARAM". With no custom status the flag is hidden with GONE, so
        // it takes no space.
        flag.setVisibility(custom != null ? View.VISIBLE : View.GONE);
        if (custom != null) status = custom.getStatus();

        // The typeface is built from the asset on each call, not kept between cells.
        textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial_Round_Bold.TTF"));
        textView.setText(additive.getCode());
        // The background comes from the final status, so a custom status replaces the file's
        // colour as well as its meaning.
        format_grid_item_ll.setBackgroundResource(AsCLT.GetBackgroundHeaderAdditive(status));
        return v;
    }
}
