/*
 * Builds the carousel pages from three parallel arrays of resource ids (image, title, description)
 * indexed by page position. The slide set is chosen once, in the constructor, from a type string.
 * For each position the pager asks for, a page is inflated and filled with a downsampled image and
 * two strings, then added to the container; destroyItem takes it out again. getCount reads only
 * the title array, so all three arrays must have the same length or a position will fall outside
 * the shorter one.
 */
package miratra.muslim.halal.haram.mushbooh.Activity.marketing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.R;

public class SliderPageAdapter extends PagerAdapter {

    /**
     * Used for the inflater, the resources and the string lookups, so it must outlive the pager.
     */
    Context context;
    LayoutInflater inflater;

    /**
     * These defaults equal the "HOW_SCAN" set, so an unknown or empty type still shows four
     * slides.
     */
    public  int[] lst_images={R.drawable.how_can_product_0,
            R.drawable.how_can_product_1,
            R.drawable.how_can_product_2,
            R.drawable.how_can_product_3};
    public int[] lst_title={        R.string.lib_marketing_howscanproduct_0_title,
            R.string.lib_marketing_howscanproduct_1_title,
            R.string.lib_marketing_howscanproduct_2_title,
            R.string.lib_marketing_howscanproduct_3_title};
    public int[] lst_description={    R.string.lib_marketing_howscanproduct_0_description,
            R.string.lib_marketing_howscanproduct_1_description,
            R.string.lib_marketing_howscanproduct_2_description,
            R.string.lib_marketing_howscanproduct_3_description};

    public SliderPageAdapter(Context context,String ExtraType) {
        this.context=context;
        SetTypeSlider(ExtraType);
    }
    @Override
    public int getCount() {
        // For example, "WHATS_YOUOPINION" gives 5, so the pager asks for positions 0 to 4.
        return lst_title.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root itself, so this cast needs the root of
        // slider_page_resum to be a LinearLayout.
        return view==((LinearLayout)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Not attached here because the page is added to the container explicitly below; attaching
        // it in both places would add it twice.
        View itemView=inflater.inflate(R.layout.slider_page_resum,container,false);
        LinearLayout ll_general=(LinearLayout) itemView.findViewById(R.id.spr_ll_general);
        ImageView spr_img=(ImageView)itemView.findViewById(R.id.spr_img);
        TextView txt_title=(TextView)itemView.findViewById(R.id.spr_txt_title);
        TextView txt_description=(TextView)itemView.findViewById(R.id.spr_txt_description);

        // Passes 200 by 200 as the requested size, instead of decoding the full-size drawable.
        spr_img.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(context.getResources(), lst_images[position],200, 200));
        txt_title.setText(context.getString(lst_title[position]));
        txt_description.setText(context.getString(lst_description[position]));

        // The pager expects instantiateItem to add the page itself, and it hands back the returned
        // view as the key for that page.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned as the key.
        container.removeView((LinearLayout)object);
    }

    /**
     * Only "HOW_SCAN" (four slides) and "WHATS_YOUOPINION" (five slides) replace the arrays; any
     * other value, null included, leaves them unchanged. Call this before the adapter is set on a
     * pager, since it does not notify observers.
     */
    public void SetTypeSlider(String TypeSlider) {
        // Calling equals on the literal is what stops a null type from throwing.
        if("HOW_SCAN".equals(TypeSlider)) {
            lst_images=new int[]{R.drawable.how_can_product_0,
                    R.drawable.how_can_product_1,
                    R.drawable.how_can_product_2,
                    R.drawable.how_can_product_3};
            lst_title=new int[]{R.string.lib_marketing_howscanproduct_0_title,
                    R.string.lib_marketing_howscanproduct_1_title,
                    R.string.lib_marketing_howscanproduct_2_title,
                    R.string.lib_marketing_howscanproduct_3_title};
            lst_description=new int[]{R.string.lib_marketing_howscanproduct_0_description,
                    R.string.lib_marketing_howscanproduct_1_description,
                    R.string.lib_marketing_howscanproduct_2_description,
                    R.string.lib_marketing_howscanproduct_3_description};
        }
        else if("WHATS_YOUOPINION".equals(TypeSlider)) {
            // Fresh arrays replace the fields, so getCount returns the new length of five.
            lst_images=new int[]{R.drawable.whats_youopinion_0,
                    R.drawable.whats_youopinion_1,
                    R.drawable.whats_youopinion_2,
                    R.drawable.whats_youopinion_3,
                    R.drawable.whats_youopinion_4};
            lst_title=new int[]{R.string.lib_marketing_whatsyouopinion_0_title,
                    R.string.lib_marketing_whatsyouopinion_1_title,
                    R.string.lib_marketing_whatsyouopinion_2_title,
                    R.string.lib_marketing_whatsyouopinion_3_title,
                    R.string.lib_marketing_whatsyouopinion_4_title};
            lst_description=new int[]{R.string.lib_marketing_whatsyouopinion_0_description,
                    R.string.lib_marketing_whatsyouopinion_1_description,
                    R.string.lib_marketing_whatsyouopinion_2_description,
                    R.string.lib_marketing_whatsyouopinion_3_description,
                    R.string.lib_marketing_whatsyouopinion_4_description};
        }
    }
}
