/*
 * Fills a grid cell for each additive entry of a history item. Every entry is a string of the form
 * status;code. The code is shown as the cell text, and the background comes from the status. If
 * the user set a custom status for that code, it replaces the stored one and a flag icon is shown.
 */
package miratra.muslim.halal.haram.mushbooh.Fragment.ListHistory;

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
import miratra.muslim.halal.haram.mushbooh.R;

public class GridAdditivesHistoryAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mListObjectAdditiveHistory;
    private float mTextSizeDefault;
    /**
     * Looks up custom statuses by additive code for each cell that is drawn.
     */
    private AsUser General_AsUser;

    public GridAdditivesHistoryAdapter(Context mContext,List<String> mListObjectAdditiveHistory, float mTextSizeDefault) {
        this.mContext = mContext;
        this.mListObjectAdditiveHistory = mListObjectAdditiveHistory;
        this.mTextSizeDefault=mTextSizeDefault;
        General_AsUser = new AsUser(mContext);
    }

    @Override
    public int getCount() {
        return mListObjectAdditiveHistory.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns no item and a fixed id of 0, so callers cannot get entries back through the
        // adapter and must use the list given to the constructor.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        // Splits the entry on ";". For example "X;E471" gives status "X" at index 0 and code
        // "E471" at index 1; any further parts are ignored.
        String[] arrayHistory = mListObjectAdditiveHistory.get(i).split(";");
        // 2. check if the view is null (convertView is of type View)
        if (convertView == null) {
            // 3. Inflate the view
            v = inflater.inflate( R.layout.format_grid_additive, null);
        }
        else { v = convertView; }

        // 4. Set the text for textView
        LinearLayout format_grid_item_ll = (LinearLayout) v.findViewById(R.id.format_grid_item_ll);
        TextView textView = (TextView) v.findViewById(R.id.format_grid_item_txt);
        ImageView format_grid_item_flag_customstatusadditive_img = (ImageView) v.findViewById(R.id.format_grid_item_flag_customstatusadditive);
        // The flag is hidden first so that a recycled cell does not keep the flag from an additive
        // it showed before.
        format_grid_item_flag_customstatusadditive_img.setVisibility(View.GONE);
        // An entry without a ";" gives only one part; then only the flag hiding above applies and
        // no text or background is set.
        if (arrayHistory.length > 1) {

            String strHalalStatus = arrayHistory[0].toString();

            //Custom Status Additive → donc Si le Code elements e cet additif adéjà a unc CustmStatus , stockeked dans DB SQLITE
            CustomStatusAdditive a_CustomStatusAdditive = General_AsUser.GetCustomStatusAdditive_FromCode(arrayHistory[1].toString());
            // A custom status found for the code overrides the status stored in the history entry
            // before the background is chosen.
            if (a_CustomStatusAdditive != null) {
                //Rassigner le status
                strHalalStatus = a_CustomStatusAdditive.getStatus();
                //Afficher le cercl vert de l=user
                format_grid_item_flag_customstatusadditive_img.setVisibility(View.VISIBLE);
            }

            textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial_Round_Bold.TTF"));
            textView.setTextSize(mTextSizeDefault);
            textView.setText(arrayHistory[1].toString());
            // GetBackgroundHeaderAdditive returns -1 for a status it does not map; the cell then
            // uses the background it returns for an empty status.
            int iObj = AsCLT.GetBackgroundHeaderAdditive(strHalalStatus);
            if (iObj != -1) {
                format_grid_item_ll.setBackgroundResource(iObj);
            } else {
                format_grid_item_ll.setBackgroundResource(AsCLT.GetBackgroundHeaderAdditive(""));
            }
        }

        // 5. return view
        return v;
    }
}
