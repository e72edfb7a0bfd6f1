/*
 * Fills one grid cell per vegetable with its name, a label for its type, and a picture found by
 * the vegetable's ID.
 */
package miratra.muslim.halal.haram.mushbooh.Fragment.ListVegetableSeason;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import miratra.muslim.halal.haram.mushbooh.Fragment.ListVegetableSeason.model.Vegetable;
import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.R;

public class ListVegetableSeasonAdapter extends BaseAdapter {
 
    private Activity activity;
    private List<Vegetable> lst_Vegetables;
    /**
     * Static, so all instances share it and each call to the two-argument constructor replaces it.
     */
    private static LayoutInflater inflater=null;

	/**
	 * Sets neither list nor activity, and getCount and getView use both, so only the two-argument
	 * constructor gives a working adapter.
	 */
	public ListVegetableSeasonAdapter() {
	}

 	public ListVegetableSeasonAdapter(Activity a,List<Vegetable> lstVegetables ) {
        activity = a;
 		this.lst_Vegetables = lstVegetables;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return lst_Vegetables.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the Vegetable.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

 
    public View getView(int position, View convertView, ViewGroup parent) { 
        // A new cell is inflated only when there is no recycled one; every field below is then
        // overwritten.
        if(convertView==null)
        	convertView = inflater.inflate(R.layout.format_lst_vegetableseason, null);

        ImageView img = convertView.findViewById(R.id.format_item_lstvegetableseason_img);
		TextView title = convertView.findViewById(R.id.format_item_lstvegetableseason_title);
		TextView subtitle = convertView.findViewById(R.id.format_item_lstvegetableseason_subtitle);

		title.setText(lst_Vegetables.get(position).getName());
		subtitle.setText(AsCLT.GetLIBTypeVegetable(activity,lst_Vegetables.get(position).getType()));


		//Get Resource by Id
		int Resource_Image = AsLibGlobal.getR_drawable(activity,"image_vegetable_season_" + lst_Vegetables.get(position).getID());
		//Set View
		if (Resource_Image>0) {
			// The drawable is looked up by name, e.g. ID 7 looks up 'image_vegetable_season_7'.
			// Only a value above zero is shown; otherwise the image is hidden but still keeps its
			// space in the cell.
			img.setVisibility(View.VISIBLE);
			img.setImageResource(Resource_Image);
		} else {
			img.setVisibility(View.INVISIBLE);
		}
        return convertView;
    }
}
