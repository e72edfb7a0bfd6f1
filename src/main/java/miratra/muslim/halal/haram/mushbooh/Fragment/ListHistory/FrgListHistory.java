/*
 * Shows the scan history as a list and lets the user wipe it. When the view is created it shows a
 * banner ad if ads are enabled and starts a background parse of the additives JSON asset into
 * lstObjGeneralAdditve. On every resume a second background task trims the PRODUCTSCAN table to
 * the history limit from AsSettings, then turns the newest rows into Product objects with small
 * thumbnails and hands them to LoadListHistoryView. Tapping a row opens ActResultProduct with that
 * Product. The delete-all menu action clears the table and the photo directory, then shows an
 * empty list.
 */
package miratra.muslim.halal.haram.mushbooh.Fragment.ListHistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import miratra.muslim.halal.haram.mushbooh.Activity.ActResultProduct;
import miratra.muslim.halal.haram.mushbooh.Fragment.Settings.AsSettings;
import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsDataBase;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ListObjAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.Product;
import miratra.muslim.halal.haram.mushbooh.R;

public class FrgListHistory extends Fragment{

    private ListView lstViewHistory;
    private View GeneralView= null;
    /**
     * Filled by AsyncTask_LoadFileAddtive in the background; it is null until that task finishes,
     * and also if the asset cannot be read or parsed.
     */
    private ListObjAdditive lstObjGeneralAdditve = null;
    /**
     * Kept so later code can change the delete icon; it stays null until onCreateOptionsMenu runs.
     */
    private Menu ActionBarMenu;
    private AdView mAdView;
    /**
     * Gives each loaded Product its user id while the history task builds the list.
     */
    private AsUser General_asUser;

    public FrgListHistory() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        GeneralView = inflater.inflate(R.layout.frg_list_history, container, false);
        lstViewHistory = (ListView) GeneralView.findViewById(R.id.frghistory_lst);
        General_asUser = new AsUser(getActivity());
        // Create an Ads.
        LinearLayout general_banner_ll = (LinearLayout) GeneralView.findViewById(R.id.general_banner_ll);
        // The banner container is hidden instead of left empty when ads are off, so it takes no
        // space in the layout.
        if (AsCLT.CONSTANTS_SHOW_ADS) {
            general_banner_ll.setVisibility(View.VISIBLE);
            MobileAds.initialize(getActivity(), AsLibGlobal.getR_string(getActivity(), "admob_id"));
            mAdView = GeneralView.findViewById(R.id.frghistory_adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            general_banner_ll.setVisibility(View.GONE);
        }

        // The asset parse runs once per view creation, while the history list itself is reloaded
        // from onResume.
        new AsyncTask_LoadFileAddtive(getActivity()).execute("");

        return GeneralView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from the database, so rows added or deleted on other screens show up
        // when the user returns here.
        RefreshListHistory();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so ActionBarMenu would stay null
        // and the delete action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_frg_lsthistory, menu);
        ActionBarMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Does nothing if the menu has not been created yet, so the history task may call it before
     * the action bar is ready.
     */
    public void SetIconDeleteMenu(int intIcon){
        if (ActionBarMenu != null){
            ActionBarMenu.findItem(R.id.menu_frg_history_delete_all).setIcon(intIcon);
        }
    }
    /**
     * The selected item is not checked, so every item of this fragment's menu opens the same
     * delete-all confirmation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getActivity().getString(R.string.lib_confirm));
        alertDialogBuilder .setMessage(getActivity().getString(R.string.lib_questions_delete_all));
        alertDialogBuilder.setPositiveButton(getActivity().getString(R.string.lib_yes),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                //Delete database historiques
                AsDataBase asDB = new AsDataBase(getActivity(), false);
                // Removes every history row at once; the matching photo files are deleted just
                // below.
                asDB.ExecuteSQL("DELETE FROM PRODUCTSCAN");

                //delete les images
                File  dir = new File(getActivity().getFilesDir(), getActivity().getResources().getString(R.string.Path_Dir_Photo));
                // The whole photo directory is removed recursively, not only the files named in
                // the deleted rows.
                if (dir.exists()) {
                    AsLibGlobal.DeleteRecursive(dir);
                }

                // Switches the icon to its empty form and then shows an empty list without waiting
                // for the next resume.
                SetIconDeleteMenu(R.drawable.icon_delete_small_empty);
                //refresh
                LoadListHistoryView(new ArrayList<Product>());
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(getActivity().getString(R.string.lib_no),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        return super.onOptionsItemSelected(item);
    }

    //This method is used to load the additives json file from the assets
    private class AsyncTask_LoadFileAddtive extends AsyncTask<String, Integer, Boolean> {
        /**
         * Passed in by the fragment but not read by this task; the asset is opened through
         * getActivity().
         */
        private Activity activity_Async;

        private Dialog dialog_loading;

        private ListView list_Additive;
        private ArrayList<HashMap<String, String>>elementList = new ArrayList<>();


        public AsyncTask_LoadFileAddtive (Activity activity){
            this.activity_Async=activity;
        }

        @Override
        protected void onPreExecute() {
            // A dialog that cannot be cancelled blocks the screen until onPostExecute dismisses
            // it, whether the parse worked or not.
            dialog_loading = new Dialog(getActivity());
            dialog_loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_loading.setContentView(R.layout.dialog_loading);
            dialog_loading.setCancelable(false);
            dialog_loading.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                // Any exception makes the task return false, and lstObjGeneralAdditve keeps its
                // previous value.
                lstObjGeneralAdditve = (new Gson()).fromJson(loadJSONFromAsset(), ListObjAdditive.class);

            } catch (Exception ex) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialog_loading.dismiss();
        }

        public String loadJSONFromAsset() {
            String json = null;
            try {

                //Language of the app, chosen among the available languages defined in Constants
                String strLanguageTemp=AsLibGlobal.getLanguageAppSpecific("en",AsCLT.LANGUAGE_AVAILABLE).toLowerCase().toString();


                // The asset name holds the lowercased language code picked from
                // AsCLT.LANGUAGE_AVAILABLE, with "en" as the fallback, so each supported language
                // needs its own asset file.
                InputStream is = getActivity().getAssets().open("files/hhm_additives_"+strLanguageTemp+".json");
                // The buffer size comes from available() and is filled by a single read; the text
                // is then decoded as UTF-8 and passed through AsCLT.ChangethisFile before parsing.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
                json = AsCLT.ChangethisFile(json);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            return json;
        }


    }

    /**
     * Runs on each resume: it first trims the history table and then builds the Product list shown
     * in the ListView. A non-cancelable loading dialog covers the screen while it runs.
     */
    private class AsyncTask_ListHistory  extends AsyncTask<String, Integer, Boolean> {
        private Activity activity_Async;

        private Dialog dialog_loading;

        private List<Product> elementList=new ArrayList<>();

        public  AsyncTask_ListHistory  (Activity activity){
            this.activity_Async=activity;
        }

        @Override
        protected void onPreExecute() {
            dialog_loading = new Dialog(getActivity());
            dialog_loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_loading.setContentView(R.layout.dialog_loading);
            elementList = new ArrayList<>();
            dialog_loading.setCancelable(false);
            dialog_loading.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                AsDataBase asDB = new AsDataBase(getActivity(), false);
                AsSettings  asSTs = new AsSettings(activity_Async);
                // The history limit sets both how many rows are kept and where pruning begins.
                int iNbrMaxHistory =  asSTs.getHistory_number();
                //Items beyond the history limit are deleted
                String strSql = "SELECT * FROM PRODUCTSCAN ORDER BY PRDDATEC DESC LIMIT 10 OFFSET "+iNbrMaxHistory;
                // Pruning skips the newest rows up to the limit and deletes at most the next 10.
                // Example with a limit of 20: rows 21 to 30 by date are removed together with
                // their photos, and any older rows are left for later resumes.
                ArrayList<ContentValues>outData_OutsideDeleted = asDB.GetDataSQL(strSql);
                for (int i = 0; i < outData_OutsideDeleted.size(); i++) {
                    ContentValues outData_OutsideDeleted_Value =  outData_OutsideDeleted.get(i);
                    //delete Photo et element Table
                    DeleteItemHistory(getActivity(),String.valueOf(outData_OutsideDeleted_Value.get("PRSID")),String.valueOf(outData_OutsideDeleted_Value.get("PRSFILENAME")));
                }

                // Reads the same newest rows that the pruning step kept.
                strSql = "SELECT * FROM PRODUCTSCAN ORDER BY PRDDATEC DESC LIMIT "+iNbrMaxHistory;
                ArrayList<ContentValues>outData = asDB.GetDataSQL(strSql);
                for (int i = 0; i < outData.size(); i++) {
                    ContentValues outData_AD = outData.get(i);
                    Product newProduct = new Product();
                    newProduct.setIdUser(General_asUser.getIdUser());
                    newProduct.setPRSID(String.valueOf(outData_AD.get("PRSID")));
                    newProduct.setIdProduct(String.valueOf(outData_AD.get("PRSEXTID")));
                    // String.valueOf turns a missing or null PRSEXTID into the text "null", so
                    // both "null" and "" count as having no id. A new UUID is then written back,
                    // which gives the row a stable id from now on.
                    if ((newProduct.getIdProduct().toString().equals("null")) ||(newProduct.getIdProduct().toString().equals(""))){
                        String PRSEXTID = UUID.randomUUID().toString();
                        String sql = "UPDATE PRODUCTSCAN SET PRSEXTID="+asDB.ToSql_Varchar(PRSEXTID)+"  WHERE PRSID="+ asDB.ToSql_numeric(String.valueOf(outData_AD.get("PRSID")));
                        asDB.ExecuteSQL(sql);
                        newProduct.setIdProduct(PRSEXTID);
                    }
                    //get Date
                    String str_Date = outData_AD.get("PRDDATEC").toString();
                    // PRDDATEC is read as text here, and the formatting helper gets the context of
                    // the inflated view.
                    newProduct.setDate(AsLibGlobal.getDateObjetFormatString(GeneralView.getContext(),str_Date));
                    newProduct.setTextAddiditive(String.valueOf(outData_AD.get("PRSADDITIVECODE")));
                    newProduct.setStatus(Product.GetStatusProduct(String.valueOf(outData_AD.get("PRSRESULT"))));
                    newProduct.setTextOcr("");
                    newProduct.setCodeBarre("");
                    newProduct.setImageBase64("");
                    newProduct.setNameFile(String.valueOf(outData_AD.get("PRSFILENAME")));
                    // Starts at null so a missing file, a decode error or an OutOfMemoryError all
                    // leave the row without a thumbnail.
                    newProduct.setBitmap(null);

                    if (! newProduct.getNameFile().equals("")) {
                        try {
                            File  dir = new File(activity_Async.getFilesDir(), activity_Async.getResources().getString(R.string.Path_Dir_Photo));
                            File imgFile = new  File(dir,newProduct.getNameFile());

                            if (imgFile.exists()) {
                                // Decodes a reduced version of the photo for a 50 by 50 target so
                                // that list rows do not hold full-size bitmaps.
                                Bitmap myBitmap = AsLibGlobal.decodeSampledBitmapFromFile(imgFile, 50,50);
                                newProduct.setBitmap(myBitmap);
                            }else{
                                //Je n'ai pas trouvé Image
                                newProduct.setBitmap(null);
                            }
                        } catch (OutOfMemoryError err) {
                            // The error is only logged, so one oversized image drops its own
                            // thumbnail and the other rows still load.
                            AsLibGlobal.Log("AsyncTask_ListHistory-ERROR-OutMemory:" + err.getMessage());
                        } catch (Exception ex) {
                            AsLibGlobal.Log("AsyncTask_ListHistory-ERROR-ex:" + ex.getMessage());
                            newProduct.setBitmap(null);
                        }
                    }else{
                        newProduct.setBitmap(null);
                    }


                    elementList.add(newProduct);
                }

            } catch (Exception ex) {
                // On any failure the products added before the error stay in elementList, and
                // onPostExecute still shows them.
                AsLibGlobal.Log("error:"+ex.getMessage());
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // elementList is created in the field declaration and again in onPreExecute, so this
            // check always passes; even after a failure the list is shown.
            if (elementList != null) {
                LoadListHistoryView(elementList);
            }
            dialog_loading.dismiss();
        }
    }

    /**
     * Each call starts a new task instance, because an AsyncTask can only be executed once.
     */
    public void RefreshListHistory() {
        new AsyncTask_ListHistory (getActivity()).execute("");
    }

    /**
     * The empty view is set on both branches, so the ListView shows its placeholder whenever the
     * adapter has no rows.
     */
    public void LoadListHistoryView(List<Product>  elementList ) {
        lstViewHistory.setEmptyView(GeneralView.findViewById(R.id.frghistory_empty));
        if (elementList.size() > 0) {

            ListHistoryAdapter adapter = new ListHistoryAdapter(getActivity(), elementList);
            lstViewHistory.setAdapter(adapter);
            lstViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Bitmap and image text are cleared on the tapped Product before it is put
                    // into the Intent, so the extra carries no image data. The Product is the same
                    // object the adapter holds.
                    Product newProduct = elementList.get(position);
                    newProduct.setBitmap(null);
                    newProduct.setImageBase64("");


                    Intent intent = new Intent(getActivity(), ActResultProduct.class);
                    intent.putExtra("Product", newProduct);
                    getActivity().startActivity(intent);


                }
            });

            lstViewHistory.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {


                }
            });



        }else{//pas trouvé d'element dans l'historique
            // An empty adapter is set instead of keeping the old one, so rows from an earlier load
            // do not stay on screen.
            List<Product>  getNewArrayList = new ArrayList<>();
            ListHistoryAdapter adapter = new ListHistoryAdapter(getActivity(), getNewArrayList);
            lstViewHistory.setAdapter(adapter);
            lstViewHistory.setEmptyView(GeneralView.findViewById(R.id.frghistory_empty));
            SetIconDeleteMenu(R.drawable.icon_delete_small_empty);
        }
    }

    //delete d'Image
    public void DeleteItemHistory(Context context, String PRS_ID_, String fileName) {
        //delete d'Image
        File mypath = new File(context.getFilesDir()+"/"+context.getResources().getString(R.string.Path_Dir_Photo),fileName);
        // A missing photo file is skipped, and the row is deleted anyway.
        if (mypath.exists()) {
            mypath.delete();
        }

        //delete  Element Table
        AsDataBase asDB = new AsDataBase(context, false);
        // The row is matched on PRSID, the key read from the pruning query.
        String sql = "DELETE FROM PRODUCTSCAN WHERE PRSID="+ asDB.ToSql_numeric(PRS_ID_);
        asDB.ExecuteSQL(sql);

    }
}
