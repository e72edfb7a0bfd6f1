/*
 * Turns a list of additive records into list-view rows. Each row shows the code, the title, a
 * toxicity label in its colour, origin and toxicity icons, up to three regional validity badges,
 * and a coloured status header. getView reuses a recycled row or inflates a new one, hides all
 * badge slots, then fills them from left to right through GetNextViewImage. A status the user has
 * set for the additive's code, looked up through AsUser, replaces the additive's own status in the
 * header. The two-argument constructor sets the list and inflater that getCount and getView read.
 */
package miratra.muslim.halal.haram.mushbooh.Fragment.ListAdditive;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.CustomStatusAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ObjAdditive;
import miratra.muslim.halal.haram.mushbooh.R;

public class ListAdditivesAdapter extends BaseAdapter {
	
	private Activity			activity;
	private List<ObjAdditive>	lst_Additive;
	/**
	 * Static, so all adapter instances share one inflater, and each two-argument construction
	 * replaces it.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Stays null under the no-argument constructor; getView checks for that before looking up user
	 * statuses.
	 */
	private AsUser General_AsUser = null;
	
	public ListAdditivesAdapter() {

	}
	
	public ListAdditivesAdapter(Activity a, List<ObjAdditive> lst_Add) {
		activity = a;
		lst_Additive = lst_Add;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.General_AsUser = new AsUser(this.activity);
	}
	
	public int getCount() {
		return lst_Additive.size();
	}
	
	public Object getItem(int position) {
		// Returns the boxed position, not the ObjAdditive at that position.
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is a recycled row and is refilled in place, so every view below
		// must be set for each item.
		View vi = convertView;   
		if (convertView == null) {
			vi = inflater.inflate(R.layout.format_lst_addtive, null);
		}
		LinearLayout ll_ItemAdditive = (LinearLayout) vi
		                                                  .findViewById(R.id.format_item_lstadditive_ll_id);
		LinearLayout ll_Title = (LinearLayout) vi
		                                                  .findViewById(R.id.format_item_title_ll);


		TextView tv_Title_left = (TextView) vi.findViewById(R.id.format_item_lstadditive_title_left);
		TextView tv_Title_right = (TextView) vi
		                                      .findViewById(R.id.format_item_lstadditive_title_right);

		ImageView iv_User = (ImageView) vi
		                                                  .findViewById(R.id.format_item_lstadditive_flag_customstatusadditive);

		TextView tv_Name = (TextView) vi
		                                .findViewById(R.id.format_item_lstadditive_name);
		TextView tv_NameToxic = (TextView) vi
		                                .findViewById(R.id.format_item_lstadditive_nametoxic);

		ImageView iv_Toxic = (ImageView) vi
		                   .findViewById(R.id.format_item_lstadditive_imgtoxic);

		ImageView iv_Type = (ImageView) vi
        				.findViewById(R.id.format_item_lstadditive_imgtype);

		ImageView iv_Valid_1 = (ImageView) vi
		    .findViewById(R.id.format_item_lstadditive_valid_1);

		ImageView iv_Valid_2 = (ImageView) vi
		    .findViewById(R.id.format_item_lstadditive_valid_2);

		ImageView iv_Valid_3 = (ImageView) vi
		    .findViewById(R.id.format_item_lstadditive_valid_3);


		// The code is shown here and is also the key for the user status lookup further down.
		tv_Title_left.setText(lst_Additive.get(position).getCode());
		tv_Name.setText(lst_Additive.get(position).getTitle());

		tv_NameToxic.setText(AsCLT.GetLIBLevelToxity(this.activity, lst_Additive.get(position).getLevelToxic()));
		tv_NameToxic.setTextColor(AsCLT.GetLIBLevelToxityColor(lst_Additive.get(position).getLevelToxic()));

		// Hidden first because a recycled row may still show badges from an earlier item.
		iv_Valid_1.setVisibility(View.INVISIBLE);
		iv_Valid_2.setVisibility(View.INVISIBLE);
		iv_Valid_3.setVisibility(View.INVISIBLE);

		// Next free badge slot, so shown badges sit together with no gaps. For example, with EU
		// "n/a", USA "yes" and AUS "NO", USA takes slot 0 and AUS takes slot 1.
		int index_newimage = 0;

		// Matching ignores case through toUpperCase. A value other than YES or NO takes no slot
		// and shows no badge.
		if(lst_Additive.get(position).getValidEU().toUpperCase().equals("YES") || lst_Additive.get(position).getValidEU().toUpperCase().equals("NO")){

			ImageView tmp_iv_Valid = this.GetNextViewImage(vi, index_newimage);
			if(lst_Additive.get(position).getValidEU().toUpperCase().equals("YES")){
				tmp_iv_Valid.setVisibility(View.VISIBLE);
				tmp_iv_Valid.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.icon_valid_eu_yes, 70,70));
			}
			else{
				if(lst_Additive.get(position).getValidEU().toUpperCase().equals("NO")){
					tmp_iv_Valid.setVisibility(View.VISIBLE);
					tmp_iv_Valid.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.icon_valid_eu_no, 70,70));
				}
			}
			index_newimage ++;
		}
		if(lst_Additive.get(position).getValidUSA().toUpperCase().equals("YES") || lst_Additive.get(position).getValidUSA().toUpperCase().equals("NO")){

			ImageView tmp_iv_Valid = this.GetNextViewImage(vi, index_newimage);
			if(lst_Additive.get(position).getValidUSA().toUpperCase().equals("YES")){
				tmp_iv_Valid.setVisibility(View.VISIBLE);
				tmp_iv_Valid.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.icon_valid_usa_yes, 70,70));
			}
			else{
				if(lst_Additive.get(position).getValidUSA().toUpperCase().equals("NO")){
					tmp_iv_Valid.setVisibility(View.VISIBLE);
					tmp_iv_Valid.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.icon_valid_usa_no, 70,70));
				}
			}
			index_newimage ++;
		}
		// AUS is the last region, so it doesn't advance the slot index.
		if(lst_Additive.get(position).getValidAUS().toUpperCase().equals("YES") || lst_Additive.get(position).getValidAUS().toUpperCase().equals("NO")){

			ImageView tmp_iv_Valid = this.GetNextViewImage(vi, index_newimage);
			if(lst_Additive.get(position).getValidAUS().toUpperCase().equals("YES")){
				tmp_iv_Valid.setVisibility(View.VISIBLE);
				tmp_iv_Valid.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.icon_valid_aus_yes, 70,70));
			}
			else{
				if(lst_Additive.get(position).getValidAUS().toUpperCase().equals("NO")){
					tmp_iv_Valid.setVisibility(View.VISIBLE);
					tmp_iv_Valid.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(activity.getResources(), R.drawable.icon_valid_aus_no, 70,70));
				}
			}
		}

		// Errors only hide the origin icon for this row. OutOfMemoryError needs its own catch
		// because it is an Error, not an Exception.
		try{
			int id = AsCLT.GetOriginAdditiveImage(lst_Additive.get(position).getOrigin());
			// A value of -1 means this origin has no icon, so the view is hidden.
			if( id != -1){
				iv_Type.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(this.activity.getResources(), id, 100,100));
				iv_Type.setVisibility(View.VISIBLE);
			}
			else
				iv_Type.setVisibility(View.INVISIBLE);
		}catch(OutOfMemoryError err){
			iv_Type.setVisibility(View.INVISIBLE);

		}catch (Exception  ex){
			iv_Type.setVisibility(View.INVISIBLE);
		}

		// Same pattern as the origin icon, but decoded at 70 by 70 and keyed by toxicity level.
		try{
			int id = AsCLT.GetImageLevelToxity(lst_Additive.get(position).getLevelToxic());
			if( id != -1){
				iv_Toxic.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(this.activity.getResources(), id, 70,70));
				iv_Toxic.setVisibility(View.VISIBLE);
			}
			else
				iv_Toxic.setVisibility(View.INVISIBLE);
		}catch(OutOfMemoryError err){
			iv_Toxic.setVisibility(View.INVISIBLE);

		}catch (Exception  ex){
			iv_Toxic.setVisibility(View.INVISIBLE);
		}


		// Hidden by default; it shows only when the user has set a status for this code.
		iv_User.setVisibility(View.GONE);

		int id = -1;

		CustomStatusAdditive StatusAdditiveUser = null;

		if(this.General_AsUser != null)
			StatusAdditiveUser = this.General_AsUser.GetCustomStatusAdditive_FromCode(lst_Additive.get(position).getCode());

		// The user's status takes priority over the additive's own status for both the header text
		// and the background.
		if(StatusAdditiveUser != null){
			id = AsCLT.GetBackgroundHeaderAdditive(StatusAdditiveUser.getStatus());
			tv_Title_right.setText(AsCLT.GetLIBStatus(this.activity,  StatusAdditiveUser.getStatus()));
			iv_User.setVisibility(View.VISIBLE);
		}
		else{
			id = AsCLT.GetBackgroundHeaderAdditive(lst_Additive.get(position).getStatus());
			tv_Title_right.setText(AsCLT.GetLIBStatus(this.activity, lst_Additive.get(position).getStatus()));
			iv_User.setVisibility(View.GONE);
		}

		// If no background matches the status, the header uses the one GetBackgroundHeaderAdditive
		// returns for an empty status.
		if( id != -1)
			ll_Title.setBackgroundResource(id);
		else
			ll_Title.setBackgroundResource(AsCLT.GetBackgroundHeaderAdditive(""));

		return vi;
	}

	// Returns the validity icon slot for the given index; anything past 1 maps to the third slot.
	public ImageView GetNextViewImage(View vi, int index){

		ImageView tmp_ImageView = null;
		// Looks the slots up again from the given row view, so the method works on whichever row
		// getView passes in.
		ImageView iv_Valid_1 = (ImageView) vi
		    .findViewById(R.id.format_item_lstadditive_valid_1);

		ImageView iv_Valid_2 = (ImageView) vi
		    .findViewById(R.id.format_item_lstadditive_valid_2);

		ImageView iv_Valid_3 = (ImageView) vi
		    .findViewById(R.id.format_item_lstadditive_valid_3);

		// Negative indexes also fall to the default and give the third slot.
		switch ( index ) {
			case 0:
				tmp_ImageView = iv_Valid_1;
				break;
			case 1:
				tmp_ImageView = iv_Valid_2;
				break;
			default:
				tmp_ImageView = iv_Valid_3;
				break;
		}

		return tmp_ImageView;
	}

}
