/*
 * Builds each row of a product history list, binding one Product per position from a list the
 * adapter holds by reference. getView reuses a recycled row when given one and resets its four
 * additive labels. It then fills those labels from the product's additive text, and picks the
 * product picture, a status icon and a row background from the product's status. GetNextTextView
 * maps the running count of filled label slots to one of the four label views while getView
 * parses.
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

import java.util.ArrayList;
import java.util.List;

import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.Product;
import miratra.muslim.halal.haram.mushbooh.R;

public class ListHistoryAdapter extends BaseAdapter {

    private final Context mContext;

    /**
     * Held by reference, not copied, so getCount and getView always read the caller's current
     * list.
     */
    private final List<Product> mListObjectAdditiveHistoryProduct;

    public ListHistoryAdapter (Context context, List<Product> listObjAdditiveHistoryProduct) {
        mContext = context;
        mListObjectAdditiveHistoryProduct = listObjAdditiveHistoryProduct;
    }

    @Override
    public int getCount() {
        return mListObjectAdditiveHistoryProduct.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the Product; a caller that needs the
        // product must index the list itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get view for row item
        View rowView = convertView;
        final  Product product = mListObjectAdditiveHistoryProduct.get(position);

        // A recycled row still carries whatever the previous product set on it, which is why every
        // view below is overwritten or reset before returning.
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            rowView = inflater.inflate(R.layout.format_lst_history, null);
        }

        LinearLayout cont = (LinearLayout)rowView.findViewById(R.id.formathistory_ll);
        ImageView img_product = (ImageView)rowView.findViewById(R.id.formathistory_img_product);
        TextView v_title_up = (TextView)rowView.findViewById(R.id.formathistory_title_up);
        ImageView img_result = (ImageView)rowView.findViewById(R.id.formathistory_img_result);

        final  TextView v1 = (TextView)rowView.findViewById(R.id.formathistory_additive_1);
        final  TextView v2 = (TextView)rowView.findViewById(R.id.formathistory_additive_2);
        final  TextView v3 = (TextView)rowView.findViewById(R.id.formathistory_additive_3);
        final  TextView v4 = (TextView)rowView.findViewById(R.id.formathistory_additive_4);

        v_title_up.setText(AsCLT.GetLIBStatus(mContext,product.getStatus().toString()));
        // All four additive slots start hidden on every bind and only slots filled by the parse
        // below become visible again, so a recycled row never keeps another product's additives.
        v1.setVisibility(View.INVISIBLE);
        v2.setVisibility(View.INVISIBLE);
        v3.setVisibility(View.INVISIBLE);
        v4.setVisibility(View.INVISIBLE);

        // The additive text holds entries split by '|', each shaped 'key;label'. For example
        // 'A;x|B|C;y' puts x in slot 0 and y in slot 1, while 'B' has no label and is skipped
        // without using a slot.
        if (!product.getTextAddiditive().equals("")) {
            List<String> lst_additive = new ArrayList<>();
            String[] parts = product.getTextAddiditive().split("\\|");
            int index =0;
            Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial_Round_Bold.TTF");
            TextView SelectView;
            // The loop ends after four slots are filled even if entries remain, because the row
            // has only four label views.
            for (int i=0; parts.length>i && index < 4;i++) {
                //show additive
                String[] SubElements = parts[i].split(";");
                if (SubElements.length > 1) {
                    SelectView = GetNextTextView(rowView, index);
                    SelectView.setTypeface(myTypeface);
                    SelectView.setText(SubElements[1].toString());
                    SelectView.setVisibility(View.VISIBLE);
                    // The key picks a background resource; -1 means no match, and then the
                    // background returned for an empty key is used.
                    int i_backgound = AsCLT.GetBackgroundHeaderAdditive(SubElements[0].toString());
                    if (i_backgound != -1) {
                        SelectView.setBackgroundResource(i_backgound);
                    } else {
                        SelectView.setBackgroundResource(AsCLT.GetBackgroundHeaderAdditive(""));
                    }
                    index++;
                }
            }
        }
        //Select Font
        Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial_Round_Bold.TTF");
        v_title_up.setTypeface(myTypeface);

        // Without a product bitmap a question icon is shown instead, requested at 100 by 100.
        if (product.getBitmap()== null) {
            img_product.setVisibility(View.VISIBLE);
            img_product.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(mContext.getResources(),R.drawable.icon_question,100,100)) ;
        } else {
            img_product.setImageBitmap(product.getBitmap()) ;
            img_product.setVisibility(View.VISIBLE);
        }
        // Made visible before the switch because a recycled row may have had it hidden by the
        // default branch.
        img_result.setVisibility(View.VISIBLE);
        switch (product.getStatus()){
            case HALAL:
                img_result.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(mContext.getResources(),R.drawable.icon_halal,100,100));
                cont.setBackgroundResource(R.drawable.background_title_halal_light);
                break;
            case HARAM:
                img_result.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(mContext.getResources(),R.drawable.icon_haram,100,100));
                cont.setBackgroundResource(R.drawable.background_title_haram_light);
                break;
            case MUSHBOOH:
                img_result.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(mContext.getResources(),R.drawable.icon_musbooh,100,100));
                cont.setBackgroundResource(R.drawable.background_title_mushbooh_light);
                break;
            default:
                // Set visible above, the status icon is hidden only for a product without a status.
                img_result.setVisibility(View.INVISIBLE);
                cont.setBackgroundResource(R.drawable.background_item_lst_additive);
                break;
        }
        return rowView;
    }

    /**
     * Indexes 0 to 3 map to the first through fourth additive views; any other index falls back to
     * the fourth view. getView never passes more than 3 because its loop stops at four filled
     * slots.
     */
    public TextView GetNextTextView(View v,int index){
        final TextView v1 = (TextView)v.findViewById(R.id.formathistory_additive_1);
        final TextView v2 = (TextView)v.findViewById(R.id.formathistory_additive_2);
        final TextView v3 = (TextView)v.findViewById(R.id.formathistory_additive_3);
        final TextView v4 = (TextView)v.findViewById(R.id.formathistory_additive_4);

        TextView Return = v4;
        switch(index){
            case 0:
                Return = v1;
                break;
            case 1:
                Return = v2;
                break;
            case 2:
                Return = v3;
                break;
            case 3:
                Return = v4;
                break;
        }
        return Return;
    }
}
