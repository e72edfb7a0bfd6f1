/*
 * Shows the additive list from a bundled JSON asset, filters it from a toolbar search box, and
 * runs text recognition on a gallery image or a camera photo to rate a product by the additives
 * found. The parsed list is kept in a fragment field and in the static cache
 * AsCLT.lstObjGlobalAdditve. The load task fills that field, and the refresh task, the search and
 * the photo analysis all read it. Three floating buttons lead to the gallery picker, the camera
 * app or the live scanner. Each button first checks runtime permissions. Picked or shot images
 * come back through onActivityResult and go to a background task that builds a Product and opens
 * the result screen.
 */
package miratra.muslim.halal.haram.mushbooh.Fragment.ListAdditive;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import miratra.muslim.halal.haram.mushbooh.Activity.ActCameraLiveOCR;
import miratra.muslim.halal.haram.mushbooh.Activity.ActResultProduct;
import miratra.muslim.halal.haram.mushbooh.Activity.marketing.ActSliderResume;
import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.Lib.ScanLiveOCR;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ListObjAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ObjAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.Product;
import miratra.muslim.halal.haram.mushbooh.R;

/**
 * Fragment hosting the additive list, its toolbar search, three scan buttons, a banner ad and
 * launch-count marketing prompts; list loading, image analysis and permission handling all hang
 * off its lifecycle callbacks.
 */
public class FrgListAdditive extends Fragment {

    /**********************************************************************************************
     **********************************************************************************************
     ********************************** General Parameters ****************************************
     **********************************************************************************************
     **********************************************************************************************/
    private View GeneralView = null;
    /**
     * Parsed additive list shared by the list view, the search filter and the OCR detection; stays
     * null until the asset task finishes or the static cache is reused.
     */
    private ListObjAdditive lstObjGeneralAdditve = null;
    private ListView lstView;
    private Menu ToolBar_Menu;
    private EditText Header_ed_text;
    /**
     * Gallery, camera-photo and live-scan buttons, wired up in onCreateView.
     */
    private FloatingActionButton fab_Btn_ScanGallery, fab_Btn_ScanPhoto, fab_Btn_ScanDynamic;
    /**
     * Serves both as the activity request code for the image picker and as the permission request
     * code that reopens the picker once storage access is granted.
     */
    private int REQUEST_IMAGE_FOLDER = 1002;
    /**
     * Code for the combined permission request; onRequestPermissionsResult does not react to it,
     * so after granting the user taps the button again.
     */
    private int REQUEST_ALL_PERMISSION = 1003;
    /**
     * Activity request code for the camera app; its result is read back from the file path below,
     * not from the returned Intent.
     */
    private int REQUEST_PICTURE_PHOTO = 1004;
    private AsUser General_AsUser;
    private AdView mAdView;
    /**
     * Absolute path of the temp file handed to the camera app, set by createImageFile and read in
     * onActivityResult after the photo is taken.
     */
    private String CURRENT_PATH_SCAN_PICTUREPHOTO;

    /**********************************************************************************************
     **********************************************************************************************
     ********************************** Events/Override/default Methods ***************************
     **********************************************************************************************
     **********************************************************************************************/
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once per view creation; the async tasks and LoadListView look up the list and
        // empty views through this reference later.
        GeneralView = inflater.inflate(R.layout.frg_list_additives, container, false);

        lstView = (ListView) GeneralView.findViewById(R.id.frgadditives_lst);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");

        // Buttons Initialize
        fab_Btn_ScanGallery = (FloatingActionButton) GeneralView.findViewById(R.id.frgadditives_fb_setphoto);
        // Gallery scan: needs either internet access or a premium user, then read-storage
        // permission before the picker opens.
        fab_Btn_ScanGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline non-premium users only get the not-connected dialog and never reach the
                // permission check.
                if (!AsLibGlobal.isAccesInternet(getActivity()) && !AsCLT.CONSTANTS_IS_USERPREMIUM)
                    AsCLT.ShowDialogMarketingNotConnected(getActivity());
                else {
                    boolean check_permission = true;
                    // Runtime permissions exist only from Android M; on older versions
                    // check_permission stays true because install-time permissions apply.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        check_permission = (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                    }
                    // A missing permission triggers the combined request instead of the picker;
                    // the user must tap again after granting.
                    if (check_permission) // With Permission
                        ShowOption_Image_gallery();
                    else // Without Permission
                        callAllPermission();
                }
            }
        });

        fab_Btn_ScanPhoto = (FloatingActionButton) GeneralView.findViewById(R.id.frgadditives_fb_picturephoto);
        // Camera photo scan follows the same internet-or-premium gate, but needs the camera
        // permission instead of storage.
        fab_Btn_ScanPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AsLibGlobal.isAccesInternet(getActivity()) && !AsCLT.CONSTANTS_IS_USERPREMIUM)
                    AsCLT.ShowDialogMarketingNotConnected(getActivity());
                else {
                    boolean check_permission = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        check_permission = (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
                    }
                    if (check_permission) // With Permission
                        ShowOption_Image_SetPictureCamera();
                    else // Without Permission
                        callAllPermission();
                }
            }
        });

        fab_Btn_ScanDynamic = (FloatingActionButton) GeneralView.findViewById(R.id.frgadditives_fb_scanphoto);
        // Live scan button: unlike the other two it has no internet gate and checks only the
        // camera permission.
        fab_Btn_ScanDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean check_permission = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    check_permission = (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
                }
                if (check_permission) { // With Permission
                    // Premium users go straight to the live OCR screen; others are routed through
                    // AsCLT.SendDataServerCheckIsOnect with the action name and the button.
                    if (AsCLT.CONSTANTS_IS_USERPREMIUM) {
                        Intent intent = new Intent(getActivity(), ActCameraLiveOCR.class);
                        getActivity().startActivity(intent);
                    } else
                        AsCLT.SendDataServerCheckIsOnect(getActivity(), "ACTION_CAMERA_DYNAMIC", fab_Btn_ScanDynamic);
                } else // Without Permission
                    callAllPermission();
            }
        });

        // Loaded before callAllPermission and the daily send below, both of which read it;
        // onResume reloads it.
        General_AsUser = new AsUser(getActivity());
        // Check & Set Permission Automatically
        this.callAllPermission();

        // Loading additive list from the JSON asset file
        if (AsCLT.lstObjGlobalAdditve == null)
            new AsyncTask_ListAdditive(getActivity()).execute();
        else
            lstObjGeneralAdditve = AsCLT.lstObjGlobalAdditve;

        // Send user data to server at most once a day
        Long NewGetTimeStamp = AsLibGlobal.getTimeStampSegons(new Date());
        // Timestamps are in seconds, so 86400 is one day; for example, a last send at 1,000,000
        // lets the next one happen only once the clock passes 1,086,400.
        if (((NewGetTimeStamp - General_AsUser.getLast_SendUserInServer()) > 86400L)) {
            // The new timestamp is stored and saved before the send starts, so any further view
            // creation within the next day skips the send whatever the send's outcome.
            General_AsUser.setLast_SendUserInServer(AsLibGlobal.getTimeStampSegons(new Date()));
            General_AsUser.Save();
            AsCLT.SendDataServer_USER(getActivity().getString(R.string.User_Server), getActivity().getString(R.string.UserPwd_Server), General_AsUser);
        }
        // Check & Set Marketing Actions
        Check_Marketing();
        // The list may still be loading here; AsyncTask_ListAdditive fills it in its
        // onPostExecute.
        return GeneralView;
    }

    /**
     * Runs after onCreateView on every return to the fragment, so the list is redrawn and the ad
     * block reconsidered each time.
     */
    public void onResume() {
        super.onResume();
        // Refresh the list on resume

        General_AsUser = new AsUser(getActivity());
        // Redraws the list from lstObjGeneralAdditve; if the first load has not finished, the
        // field is still null and this redraw is skipped while the load task draws the list
        // itself.
        new AsyncTask_RefreshListAdditive(getActivity()).execute();

        LinearLayout general_banner_ll = (LinearLayout) GeneralView.findViewById(R.id.general_banner_ll);
        // Check & Set Banner ads
        if (AsCLT.CONSTANTS_SHOW_ADS) {
            general_banner_ll.setVisibility(View.VISIBLE);
            // Show & initialize ads
            MobileAds.initialize(getActivity(), AsLibGlobal.getR_string(getActivity(), "admob_id"));
            mAdView = (AdView) GeneralView.findViewById(R.id.frgadditives_adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            // Without Ads
            general_banner_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Without setHasOptionsMenu(true) the framework never calls onCreateOptionsMenu for this
     * fragment, so the search box would not appear.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * Adds the search action and hooks its text listener so each keystroke refilters the list
     * through GetAdditive_Detected.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_frg_lstadditive, menu);
        ToolBar_Menu = menu;
        // The first menu item gets the search icon; the size check avoids an index error if the
        // menu resource has no items.
        if (ToolBar_Menu.size() > 0)
            ToolBar_Menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_menu_search));

        final MenuItem item = menu.findItem(R.id.menu_lstadditive_ed_search);
        // Assumes the menu item's action view is the AppCompat SearchView; another view type would
        // make this cast fail.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String currentSearchText) {
                // Clearing focus hides the keyboard; filtering already happened on each text
                // change, so submit only has to return true to mark it handled.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String currentSearchText) {
                // An empty box maps to the #CLEARLIST# marker, which restores the full list
                // instead of filtering by an empty term.
                if (currentSearchText.length() == 0)
                    GetAdditive_Detected("#CLEARLIST#");
                else
                    GetAdditive_Detected(currentSearchText.toString());
                // Returning false lets the SearchView go on with its own handling of the change.
                return false;
            }
        });

        // Both callbacks return true so the search box is allowed to expand and collapse.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Any toolbar item selection resets the filter and shows the full list before the default
     * handling runs.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reset filter and show the full list
        GetAdditive_Detected("#CLEARLIST#");
        return super.onOptionsItemSelected(item);
    }

    /**
     * Branches are tried in order and only the first match runs, so an entry count that fits
     * several rules gets just one prompt. With count 3 the scan slider opens. With 22 a
     * non-premium user gets the coffee dialog. With 60 the rate dialog shows unless already rated,
     * then Facebook since 60 % 15 is 0. With 50 a non-premium user hits the %25 branch, and if
     * offline nothing is shown at all, because a matched branch never falls through to later ones.
     */
    public void Check_Marketing() {
        // The first four entries always show the scan explanation slider, before any other prompt
        // can be reached.
        if (General_AsUser.getNumberEntryAPP() < 5) {
            // Show Marketing => Scan Explanation
            Intent intent = new Intent(getActivity(), ActSliderResume.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("TYPE_SLIDER", "HOW_SCAN");
            intent.putExtras(mBundle); //Pass the bundle to the intent
            startActivity(intent);

        } else if (General_AsUser.getNumberEntryAPP() >= 10 && (General_AsUser.getNumberEntryAPP() % 11) == 0
                && !AsCLT.CONSTANTS_IS_USERPREMIUM) {
            // Checked before the rate prompt, so at a count such as 132, divisible by both 11 and
            // 12, a non-premium user sees this dialog, not the rate one.
            AsCLT.ShowDialogMarketingCoffeePremium(getActivity());

        } else if (General_AsUser.getNumberEntryAPP() >= 5 && (General_AsUser.getNumberEntryAPP() % 12) == 0
                && !General_AsUser.isMarketing_RateApp()) {
            // Skipped once the user has rated, letting later rules such as the every-15 Facebook
            // prompt match instead.
            AsCLT.ShowDialogMarketingRateApp(getActivity());

        } else if (General_AsUser.getNumberEntryAPP() >= 5 && (General_AsUser.getNumberEntryAPP() % 15) == 0) {
            // Shown at counts 15, 30, 45 and so on, unless an earlier rule matched first.
            AsCLT.ShowDialogMarketingFaceboook(getActivity());

        } else if (General_AsUser.getNumberEntryAPP() >= 10 && (General_AsUser.getNumberEntryAPP() % 19) == 0) {
            // Show Marketing => ask for the user's opinion
            Intent intent = new Intent(getActivity(), ActSliderResume.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("TYPE_SLIDER", "WHATS_YOUOPINION");
            intent.putExtras(mBundle); //Pass the bundle to the intent
            // Opens the slider in its opinion mode, at multiples of 19 from 19 on, when no earlier
            // rule matched.
            startActivity(intent);

        } else if (General_AsUser.getNumberEntryAPP() >= 10 && (General_AsUser.getNumberEntryAPP() % 25) == 0
                && !AsCLT.CONSTANTS_IS_USERPREMIUM) {
            // Check & Set Marketing Actions
            if (AsLibGlobal.isAccesInternet(getActivity()))
                AsCLT.ShowDialogMarketingPremium(getActivity());
        } else if (General_AsUser.getNumberEntryAPP() >= 50 && General_AsUser.getMarketing_QuestionPremium().equals("")
                && !AsCLT.CONSTANTS_IS_USERPREMIUM) {
            // Check & Set Marketing Actions
            AsCLT.ShowDialogMarketingCoffeePremiumQuestion(getActivity());
        } else if (General_AsUser.getNumberEntryAPP() >= 15 && (General_AsUser.getNumberEntryAPP() % 40) == 0) {
            // Vegetable Types
            AsCLT.ShowDialogMarketingConsumedVegetableSeason(getActivity());
        }
    }

    /**********************************************************************************************
     **********************************************************************************************
     ********************************** Custom Methods/Utilities **********************************
     **********************************************************************************************
     **********************************************************************************************/

    // ASyncTask to Loading File from asset folder
    private class AsyncTask_ListAdditive extends AsyncTask<String, Integer, Boolean> {
        /**
         * Loading dialog shown for the whole parse; not cancelable, so the user waits until the
         * asset is read.
         */
        private Dialog dialog_loading;
        private ListView list_Additive;
        private ArrayList<HashMap<String, String>> elementList = new ArrayList<>();
        private String ACTION_PARAMETER = "";
        private Activity activity_Async;

        /**
         * The activity passed here is stored but the callbacks use getActivity(); the task is
         * started with no arguments from onCreateView.
         */
        public AsyncTask_ListAdditive(Activity activity) {
            this.activity_Async = activity;
        }

        @Override
        protected void onPreExecute() {
            dialog_loading = new Dialog(getActivity());
            dialog_loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_loading.setContentView(R.layout.dialog_loading);
            list_Additive = (ListView) GeneralView.findViewById(R.id.frgadditives_lst);
            elementList = new ArrayList<HashMap<String, String>>();
            dialog_loading.setCancelable(false);
            dialog_loading.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The only parameter read is an optional action; "CAMERA" makes onPostExecute open the
            // live scanner with the list instead of drawing it.
            if (params.length > 0)
                this.ACTION_PARAMETER = params[0];
            try {
                // A null result from loadJSONFromAsset makes Gson return null, so the list field
                // stays null and the list is left undrawn.
                String JSON_LST_ADDITIVE = loadJSONFromAsset();
                // Parsing twice gives the fragment field and the static cache two separate object
                // graphs; later fragment instances take the cached one without parsing.
                lstObjGeneralAdditve = new Gson().fromJson(JSON_LST_ADDITIVE, ListObjAdditive.class);
                // Filling the static cache is what lets onCreateView skip this task the next time
                // the fragment view is created.
                AsCLT.lstObjGlobalAdditve = new Gson().fromJson(JSON_LST_ADDITIVE, ListObjAdditive.class);
            } catch (Exception ex) {
                AsLibGlobal.Log("ERROR-AsyncTask_ListAdditive:" + ex.getMessage().toString());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Any failure while opening the scanner or drawing the list is swallowed, so the user
            // just sees no list.
            try {
                if (dialog_loading != null)
                    dialog_loading.dismiss();
                // With the default empty action the else branch runs and draws the list, provided
                // the fragment is still attached.
                if (this.ACTION_PARAMETER.equals("CAMERA")) {
                    Intent intent = new Intent(getActivity(), ActCameraLiveOCR.class);
                    intent.putExtra("ListObjAdditive", lstObjGeneralAdditve);
                    startActivity(intent);
                    this.ACTION_PARAMETER = "";
                } else {
                    // Normal process
                    if ((lstObjGeneralAdditve != null) && (getActivity() != null))
                        LoadListView(lstObjGeneralAdditve.getObjAdditive(), list_Additive);
                }

            } catch (Exception ex) {
            }
        }

        /**
         * Reads the whole language-specific JSON asset into a UTF-8 string on the background
         * thread and passes it through AsCLT.ChangethisFile before returning it.
         */
        public String loadJSONFromAsset() {
            String file_to_load = "";
            try {
                String Language_Result = "";
                // Picks the app language from AsCLT.LANGUAGE_AVAILABLE with "en" given as the
                // default argument.
                Language_Result = AsLibGlobal.getLanguageAppSpecific("en", AsCLT.LANGUAGE_AVAILABLE);
                Language_Result = Language_Result.toLowerCase().toString();
                // The lowercase language code picks the file, e.g. "en" loads
                // files/hhm_additives_en.json.
                file_to_load = "hhm_additives_" + Language_Result + ".json";
                InputStream input_str = null;
                input_str = getActivity().getAssets().open("files/" + file_to_load);
                // The buffer is sized from available() and filled with a single read, so the whole
                // asset is read into memory in one call.
                int size = input_str.available();
                byte[] buffer = new byte[size];
                input_str.read(buffer);
                input_str.close();
                file_to_load = new String(buffer, "UTF-8");
                // Rewrites the decoded text through AsCLT.ChangethisFile before it reaches Gson.
                file_to_load = AsCLT.ChangethisFile(file_to_load);
            } catch (OutOfMemoryError outEx) {
                AsLibGlobal.Log("loadJSONFromAsset OutEx:" + outEx.getMessage());

            } catch (Exception ex) {
                AsLibGlobal.Log("loadJSONFromAsset ex:" + ex.getMessage());
                // Any other read failure yields null, which the caller turns into an empty list
                // field.
                return null;
            }
            // On success this holds the processed JSON text; the same variable held the file name
            // before the read replaced it.
            return file_to_load;
        }

    } // End ASyncTask

    // ASyncTask Refresh Info
    private class AsyncTask_RefreshListAdditive extends AsyncTask<String, Integer, Boolean> {
        /**
         * Same dialog as the load task so the redraw on resume shows identical feedback.
         */
        private Dialog dialog_loading;
        private ListView list_Additive;
        private ArrayList<HashMap<String, String>> elementList = new ArrayList<>();
        private String ACTION_PARAMETER = "";
        private Activity activity_Async;

        /**
         * Started from onResume with no arguments; the stored activity is not used by the
         * callbacks.
         */
        public AsyncTask_RefreshListAdditive(Activity activity) {
            this.activity_Async = activity;
        }

        @Override
        protected void onPreExecute() {
            dialog_loading = new Dialog(getActivity());
            dialog_loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_loading.setContentView(R.layout.dialog_loading);
            list_Additive = (ListView) GeneralView.findViewById(R.id.frgadditives_lst);
            elementList = new ArrayList<HashMap<String, String>>();
            dialog_loading.setCancelable(false);
            dialog_loading.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // No background work is done; the task only puts the redraw behind a loading dialog
            // and moves it to onPostExecute on the main thread.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            try {
                // Draws only when the list is loaded and the fragment is attached; the dialog is
                // then dismissed.
                if ((lstObjGeneralAdditve != null) && (getActivity() != null))
                    LoadListView(lstObjGeneralAdditve.getObjAdditive(), list_Additive);
                if (dialog_loading != null)
                    dialog_loading.dismiss();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Binds the given additives to the list view with ListAdditivesAdapter; the list passed in is
     * also what the click handler indexes into, so it must match the adapter's rows.
     */
    public void LoadListView(final List<ObjAdditive> ListElement, ListView LstView) {
        // Show the empty view when the list has no elements
        LstView.setEmptyView(GeneralView.findViewById(R.id.frgadditives_empty));
        // A non-empty list gets a click handler; an empty one gets an empty adapter so the empty
        // view replaces stale rows.
        if (ListElement.size() > 0) {
            // Loading Custom Array Adapter + Listview
            ListAdditivesAdapter Adapter_LstView = new ListAdditivesAdapter(getActivity(), ListElement);
            LstView.setAdapter(Adapter_LstView);
            LstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Guards against a click position beyond the captured list.
                    if (ListElement.size() > position)
                        ShowFrgAdditive(getActivity(), ListElement.get(position));
                }
            });
        } else {
            // Loading Custom empty adapter
            ListAdditivesAdapter Adapter_LstView = new ListAdditivesAdapter(getActivity(), new ArrayList<ObjAdditive>());
            // An empty adapter is still set so the rows from an earlier search are cleared.
            LstView.setAdapter(Adapter_LstView);
            LstView.setEmptyView(GeneralView.findViewById(R.id.frgadditives_empty));
        }
    }

    /**
     * ToolBar - Search
     **/
    public List<ObjAdditive> GetAdditive_Detected(String CurrentSearchText) {
        // Starts empty, so clearing or an empty term returns an empty list; only a real search
        // returns matches.
        List<ObjAdditive> ListObjAdditiveResult = new ArrayList<ObjAdditive>();
        try {
            // The marker reloads the full list; a search for the literal text #CLEARLIST# would do
            // the same.
            if (CurrentSearchText.equals("#CLEARLIST#")) {
                if (lstObjGeneralAdditve != null) {
                    if (lstView != null)
                        // Reload list
                        LoadListView(lstObjGeneralAdditve.getObjAdditive(), lstView);
                }
            } else {
                // An empty term leaves the list view as it was.
                if (!CurrentSearchText.equals("")) {
                    // Matches by name containment against the loaded list; if the list is not
                    // loaded yet the exception is swallowed and the empty result is returned.
                    ListObjAdditiveResult = AsCLT.GetDetectionAdditiveObject("LST", CurrentSearchText, lstObjGeneralAdditve, AsCLT.TypeSearchAddtivie.NAME_CONTAINS, "");
                    // Reload list
                    LoadListView(ListObjAdditiveResult, lstView);
                }
            }
        } catch (Exception ex) {
        }
        // The return value is the filtered list for callers; the search listener ignores it and
        // relies on the redraw.
        return ListObjAdditiveResult;
    }


    // Open the additive detail screen
    private void ShowFrgAdditive(Context context, ObjAdditive ObjAdditive) {
        // The bundle is empty, so putExtras adds nothing beyond the ObjAdditive extra.
        Bundle mBundle = new Bundle();
        // FrgDetallAdditive is started as an activity through this Intent.
        Intent intent = new Intent(context, FrgDetallAdditive.class);
        intent.putExtra("ObjAdditive", ObjAdditive);
        // Adds the bundle's extras to the intent; since the bundle is empty, only the ObjAdditive
        // extra is passed on.
        intent.putExtras(mBundle); //Pass the bundle to the intent
        context.startActivity(intent);

    }

    /**
     * Section - Get Picture from External Storage
     **/
    private void callAllPermission() {
        try {
            // Asks for camera, write and read storage together if any one of them is missing, so
            // the user sees a single prompt at first launch.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                if (ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || (ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    // The result arrives under REQUEST_ALL_PERMISSION, which
                    // onRequestPermissionsResult ignores.
                    requestPermissions(new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_ALL_PERMISSION);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opens a system chooser for any image type; the choice comes back to onActivityResult with
     * REQUEST_IMAGE_FOLDER.
     */
    public void ShowOption_Image_gallery() {
        // Check read external storage permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //File from gallery
                Intent intent_gallery = new Intent();
                intent_gallery.setType("image/*");
                intent_gallery.setAction(Intent.ACTION_GET_CONTENT);
                // The empty chooser title leaves the title to the system picker UI.
                startActivityForResult(Intent.createChooser(intent_gallery, ""), REQUEST_IMAGE_FOLDER);
            } else {
                // Uses the picker's code so that a grant makes onRequestPermissionsResult reopen
                // the picker without another tap.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_IMAGE_FOLDER);
            }
        } else {
            //File from gallery
            Intent intent_gallery = new Intent();
            intent_gallery.setType("image/*");
            intent_gallery.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent_gallery, ""), REQUEST_IMAGE_FOLDER);
        }
    }

    /**
     * Section - Get Picture from Camera
     **/
    private void ShowOption_Image_SetPictureCamera() {
        // Reset the path where the picture will be saved
        this.CURRENT_PATH_SCAN_PICTUREPHOTO = "";
        // Check camera permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The path is reset above first, so if file creation fails no earlier photo path is
            // reused.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                StartActiviyPicturePhoto();
            } else {
                // Without Permission
                requestPermissions(new String[]{Manifest.permission.CAMERA}, -1);
            }
        } else {
            // Permission granted at install time
            StartActiviyPicturePhoto();
        }
    }

    /**
     * Launches the camera app with an output file so the full-size image is written to disk
     * instead of returned as a thumbnail.
     */
    private void StartActiviyPicturePhoto() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Only continues when some app can handle the capture intent; otherwise nothing
            // happens.
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = createImageFile(getActivity());
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // FileProvider requires this authority to match a provider declared in the app
                    // manifest; a mismatch throws and the catch swallows it.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(), "miratra.muslim.halal.haram.mushbooh", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_PICTURE_PHOTO);
                }
            }
        } catch(Exception ex){ }
    }

    /**
     * Creates a uniquely named JPEG in the app's external pictures folder and records its path in
     * CURRENT_PATH_SCAN_PICTUREPHOTO; returns null if creation fails.
     */
    private File createImageFile(Context context) {
        File image = null;
        try {
            // The timestamp prefix keeps files in capture order; createTempFile adds random digits
            // so two shots in the same second still differ.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The prefix becomes "JPEG_" + timestamp + "_" with ".jpg" appended after the random
            // part.
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
            // This side effect is what onActivityResult later relies on to find the photo.
            CURRENT_PATH_SCAN_PICTUREPHOTO = image.getAbsolutePath();
        } catch (IOException ex) {
            AsLibGlobal.Log("createImageFile - ERROR:" + ex.getMessage().toString());
        } catch (Exception ex) {
            AsLibGlobal.Log("createImageFile - ERROR:" + ex.getMessage().toString());
        }
        // Null here makes the caller skip launching the camera.
        return image;
    }


    /**
     * Only the picker's code is handled; the combined and camera-only requests end here without
     * follow-up.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Response when user permits or denies a permission request
        if (requestCode == REQUEST_IMAGE_FOLDER) {
            // An empty results array occurs when the request is interrupted, so it is checked
            // before reading index 0.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Auto call Gallery
                ShowOption_Image_gallery();
            }
        }
    }

    /**
     * Routes a picked or captured image to the analysis task; failures are logged and the user
     * stays on the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery result carries the chosen image URI in the returned Intent, so a null Intent
        // or URI is skipped.
        if ((requestCode == REQUEST_IMAGE_FOLDER) && (resultCode == Activity.RESULT_OK) && data != null && data.getData() != null) {
            // Scan image from gallery
            try {
                // Decoded in full on the main thread; an OutOfMemoryError on a large image is
                // caught and logged.
                Uri uri = data.getData();
                //Getting the Bitmap from Gallery
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                // The analysis task owns the bitmap from here; an empty string is passed as its
                // parameter.
                new AsyncTask_ProcesAnalyzing(getActivity(), bitmap).execute("");
            } catch (OutOfMemoryError outEx) {
                AsLibGlobal.Log("****  onActivityResult-REQUEST_IMAGE_FOLDER- OutError:" + outEx.getMessage());
            } catch (IOException e) {
                AsLibGlobal.Log("****  onActivityResult-REQUEST_IMAGE_FOLDER- Error:" + e.getMessage());
            }

        } else if ((requestCode == REQUEST_PICTURE_PHOTO) && (resultCode == Activity.RESULT_OK)
                && !CURRENT_PATH_SCAN_PICTUREPHOTO.equals("")) {
            // Scan Picture
            try {
                // The camera app wrote to the file given as EXTRA_OUTPUT, so the image is read
                // back from the saved path instead of the returned Intent.
                Uri imageUri = Uri.fromFile(new File(CURRENT_PATH_SCAN_PICTUREPHOTO));
                // Decoded from a file URI through the content resolver, with memory errors logged
                // the same way as for the gallery.
                Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                new AsyncTask_ProcesAnalyzing(getActivity(), imageBitmap).execute("");
            } catch (OutOfMemoryError outEx) {
                AsLibGlobal.Log("****  onActivityResult-REQUEST_PICTURE_PHOTO- OutError:" + outEx.getMessage());
            } catch (Exception e) {
                AsLibGlobal.Log("****  onActivityResult-REQUEST_PICTURE_PHOTO- Error:" + e.getMessage());
            }
        }
    }


    // ASyncTask to Process Analyzing
    private class AsyncTask_ProcesAnalyzing extends AsyncTask<String, Integer, Boolean> {
        /**
         * Modal loading dialog, created on the passed activity and dismissed at the end of
         * onPostExecute.
         */
        private Dialog dialog_loading;
        private Activity activity_Async;
        /**
         * Set at the end of doInBackground; the result screen opens only when it is true.
         */
        private boolean Finish_Succes = false;
        private Product asProduct;
        private Bitmap Origen_Bitmap = null;

        /**
         * Each run gets a fresh Product, so results from earlier scans never carry over.
         */
        public AsyncTask_ProcesAnalyzing(Activity activity, Bitmap origen_bitmap) {
            this.activity_Async = activity;
            this.Origen_Bitmap = origen_bitmap;
            this.asProduct = new Product();
        }

        @Override
        protected void onPreExecute() {
            // Uses the passed activity rather than getActivity(), so the dialog is built even if
            // the fragment detaches meanwhile.
            dialog_loading = new Dialog(this.activity_Async);
            dialog_loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_loading.setContentView(R.layout.dialog_loading);
            dialog_loading.setCancelable(false);
            dialog_loading.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // With a null bitmap nothing is recognized, but the task still reports success and
            // opens the result screen with an empty product.
            if (this.Origen_Bitmap != null) {
                TextRecognizer textRecognizer = new TextRecognizer.Builder(activity_Async).build();
                // Recognition can be unavailable until its native library is downloaded; in that
                // case only logging happens and the product stays empty.
                if (!textRecognizer.isOperational()) {
                    AsLibGlobal.Log("Detector dependencies are not yet available.");
                    // Check for low storage.  If there is low storage, the native library will not be
                    // downloaded, so detection will not become operational.
                    IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
                    // Registering a null receiver for a sticky broadcast just returns its current
                    // Intent, so non-null means the device is low on storage right now.
                    boolean hasLowStorage = this.activity_Async.registerReceiver(null, lowstorageFilter) != null;

                    if (hasLowStorage) {
                        // Can't download the native library
                        AsLibGlobal.Log("Low Storage");
                    }
                } else {
                    SparseArray<TextBlock> origin_lst_Elem_In_Bloc = null;
                    // Send to Recognizer
                    Frame imageFrame = new Frame.Builder().setBitmap(Origen_Bitmap).build();
                    // Blocks come back in a SparseArray keyed by id, so they are read through
                    // keyAt rather than by position.
                    origin_lst_Elem_In_Bloc = textRecognizer.detect(imageFrame);
                    StringBuilder stringStrBlocGlobal = new StringBuilder();
                    List<String> lstElementDetected_In_Bloc = new ArrayList<String>();
                    // The loop builds both the joined OCR text and the per-block list; both
                    // describe the same blocks in the same order.
                    for (int i = 0; i < origin_lst_Elem_In_Bloc.size(); ++i) {
                        // Looks up each block through its key, because the array's keys need not
                        // be 0, 1, 2 and so on.
                        TextBlock item = origin_lst_Elem_In_Bloc.get(origin_lst_Elem_In_Bloc.keyAt(i));
                        // One block a line, as the live scan joins them, so words at block
                        // edges stay apart.
                        stringStrBlocGlobal.append(item.getValue());
                        stringStrBlocGlobal.append("\n");
                        // Set list content Attribute
                        lstElementDetected_In_Bloc.add(item.getValue());
                    }
                    // Raw blocks are stored on the product before detection, so they travel with
                    // it even when no additive is found.
                    asProduct.setBlocOcr(lstElementDetected_In_Bloc);

                    // Built with null collaborators, used here only for its text analysis,
                    // toxicity level and sending helpers.
                    ScanLiveOCR scanLiveOCR = new ScanLiveOCR(activity_Async, null, null, null, null);
                    scanLiveOCR.setBLOC_OCR(lstElementDetected_In_Bloc);
                    AsUser user = new AsUser(this.activity_Async);
                    // The product carries the current user's id and the scan time for the server
                    // send and the stored result.
                    asProduct.setIdUser(user.getIdUser());
                    asProduct.setDate(new Date());
                    asProduct.setTextOcr(stringStrBlocGlobal.toString());
                    // Set last scanned image to product
                    String imageBase64 = AsLibGlobal.ConvertBitmapToImageBase64(this.Origen_Bitmap);
                    // The image is encoded to base64 and stored on the product for the server
                    // send; onPostExecute clears it before the result screen.
                    asProduct.setImageBase64(imageBase64);
                    // Detect additives in the OCR text
                    List<ObjAdditive> lstObjAdditive = AsCLT.GetDetectionAdditiveObject("CAMERAOCR", stringStrBlocGlobal.toString(), lstObjGeneralAdditve, AsCLT.TypeSearchAddtivie.INDEX_SPLIT_WORDS, scanLiveOCR.getBLOC_OCR_PARTINGREDIENT());
                    scanLiveOCR.SetStringContentOCR_Debug(stringStrBlocGlobal.toString());
                    // The found additives decide the status, the reason text and the toxicity
                    // level; only in this case is the result stored through InsertResult_PRODUCT.
                    if (lstObjAdditive.size() > 0) {
                        // Returns status at index 0 and additive text at index 1
                        String[] ArrayResult = AsCLT.GetResumStatusProduct(getActivity(), scanLiveOCR, lstObjAdditive);

                        asProduct.setBitmap(this.Origen_Bitmap);
                        // Index 0 of the summary array is the status text, turned into the enum
                        // here; index 1 is the additive text.
                        Product.StatusProduct result_status = Product.GetStatusProduct(ArrayResult[0]);
                        asProduct.setStatus(result_status);
                        asProduct.setTextAddiditive(ArrayResult[1]);
                        // Builds "code => reason" pairs joined by "|"; for two additives A and B
                        // it reads "A => x|B => y|" before the trailing pipe is cut.
                        String AuxReason = "";
                        // Walks the found additives in order, appending one "code => reason|" pair
                        // for each.
                        for (int i = 0; i < lstObjAdditive.size(); i++)
                            AuxReason = AuxReason + lstObjAdditive.get(i).getCode() + " => " + lstObjAdditive.get(i).getReason() + "|";
                        // Remove trailing |
                        if ((AsLibGlobal.RightString(AuxReason, 1)).equals("|"))
                            AuxReason = AsLibGlobal.LeftString(AuxReason, AuxReason.length() - 1);

                        // Holds the pipe-joined pairs without the trailing separator.
                        asProduct.setReasonAdditive(AuxReason);
                        // The level is computed on the scanner object from the found additives and
                        // then copied onto the product.
                        scanLiveOCR.CheckLevelToxicity(lstObjAdditive);
                        asProduct.setLevelToxic(scanLiveOCR.getLevelToxicProduct());
                        // Only products with detected additives are stored locally; the else
                        // branch sets a status but stores nothing.
                        AsCLT.InsertResult_PRODUCT(activity_Async, scanLiveOCR, asProduct);

                    } else {
                        // No additive found counts as HALAL only when an ingredients section was
                        // recognized; otherwise NONE marks an unreadable or unrelated image.
                        if (scanLiveOCR.isFindPartProductIngredient())
                            asProduct.setStatus(Product.StatusProduct.HALAL);
                        else
                            asProduct.setStatus(Product.StatusProduct.NONE);
                    }
                    // Send Information to Server
                    try {
                        // A failed send is swallowed so it never stops the result screen from
                        // opening.
                        scanLiveOCR.SendInformation(user, asProduct);
                    } catch (Exception ex) {
                    }
                }
                // Frees the recognizer's native resources on both the unavailable and the detected
                // path.
                textRecognizer.release();
            }
            // Reached on every path that does not throw, including an unavailable recognizer.
            Finish_Succes = true;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            try {
                try {
                    // The product is still passed on when recognition was unavailable, holding
                    // only what the constructor set.
                    if (Finish_Succes) {
                        // Clear bitmap and base64 image before passing the product on
                        asProduct.setBitmap(null);
                        // Bitmap and base64 image are dropped so the large image data does not
                        // travel in the Intent extras.
                        asProduct.setImageBase64("");
                        // Show the result screen
                        Intent intent = new Intent(this.activity_Async, ActResultProduct.class);
                        // The result screen receives the product under the "Product" key.
                        intent.putExtra("Product", asProduct);
                        startActivity(intent);
                    }
                } catch (OutOfMemoryError outEx) {
                    Toast.makeText(this.activity_Async, this.activity_Async.getResources().getString(R.string.lib_error_undenifed).replace("_1_", outEx.getMessage()), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this.activity_Async, this.activity_Async.getResources().getString(R.string.lib_error_undenifed).replace("_1_", e.getMessage()), Toast.LENGTH_LONG).show();
            }
            // Runs after both the success and the error paths, so the modal dialog never stays on
            // screen.
            dialog_loading.dismiss();
        }
    } // End AsyncTask

}
