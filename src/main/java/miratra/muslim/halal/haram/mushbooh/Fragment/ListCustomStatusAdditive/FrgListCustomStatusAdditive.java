/*
 * Shows the user's custom status overrides for additives in a list and lets them add or edit one
 * through a dialog. The additive catalogue is kept in the static AsCLT.lstObjGlobalAdditve, which
 * is parsed from a JSON asset in the background when still null. Each onResume rebuilds the
 * AsUser, recomputes the catalogue entries that have no override yet, and refills the list.
 * Tapping a row or the add menu item stores the target override in dialog_Current_CustomAdditive
 * (null for a new one) and opens the dialog. The dialog's pickers write into fields that the save
 * button reads before storing through AsUser and calling onResume to refresh.
 */
package miratra.muslim.halal.haram.mushbooh.Fragment.ListCustomStatusAdditive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import miratra.muslim.halal.haram.mushbooh.Fragment.ListAdditive.ListAdditivesAdapter;
import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.CustomStatusAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ListObjAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ObjAdditive;
import miratra.muslim.halal.haram.mushbooh.R;

public class FrgListCustomStatusAdditive extends Fragment {
    /**
     * Recreated on every onResume. Both the save handler and GetAdditiveAvailable query it, so it
     * must exist before either runs.
     */
    private AsUser General_AsUser;
    /**
     * Root view kept so LoadListView can look up the empty-state view.
     */
    private View GeneralView = null;
    private ListView lstView;
    private Menu ActionBarMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GeneralView = inflater.inflate(R.layout.frg_list_custom_status_additive, container, false);
        lstView = GeneralView.findViewById(R.id.frgcustomstatusadditive_lst);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.lib_menu_settings_status_additive));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
        // The catalogue is static and shared, so it is parsed only while nothing has been loaded
        // yet.
        if (AsCLT.lstObjGlobalAdditve == null) {
            new AsyncTask_ListAdditive(getActivity()).execute();
        }
        return GeneralView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The AsUser must be created before GetAdditiveAvailable, because that method asks it
        // which codes already have an override.
        General_AsUser = new AsUser(getActivity());
        lstObjGeneralAdditve_Available = GetAdditiveAvailable(AsCLT.lstObjGlobalAdditve);
        LoadListView(General_AsUser.getLstCustomStatusAdditives(), lstView);
    }

    /**
     * Catalogue entries whose code has no custom status yet; the additive picker's positions index
     * into this list. It stays empty while the catalogue is still null.
     */
    private List<ObjAdditive> lstObjGeneralAdditve_Available = null;

    /**
     * With overrides present it binds the custom adapter and a click handler that opens the editor
     * for the tapped entry. Otherwise it sets an empty adapter so the empty view shows.
     */
    public void LoadListView(final List<CustomStatusAdditive> ListElementCustomStatusAdditive, ListView lstView) {
        lstView.setEmptyView(GeneralView.findViewById(R.id.frgcustomstatusadditive_empty));
        if (ListElementCustomStatusAdditive.size() > 0) {
            ListCustomerStatusAdditivesAdapter adapter = new ListCustomerStatusAdditivesAdapter(getActivity(), ListElementCustomStatusAdditive);
            lstView.setAdapter(adapter);
            lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // Guards against a position outside the list the handler captured.
                    if (ListElementCustomStatusAdditive.size() > position) {
                        CustomStatusAdditive customStatusAdditive = ListElementCustomStatusAdditive.get(position);
                        OpenDialogCustomStatusAdditive(customStatusAdditive);
                    }
                }
            });
        } else {
            // An empty adapter replaces whatever an earlier call bound, so no old rows remain and
            // the empty view is displayed.
            ListAdditivesAdapter adapter = new ListAdditivesAdapter(getActivity(), new ArrayList<ObjAdditive>());
            lstView.setAdapter(adapter);
            lstView.setEmptyView(GeneralView.findViewById(R.id.frgcustomstatusadditive_empty));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_frg_lstcustomstatusadditive, menu);
        ActionBarMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Passing null makes the dialog treat the entry as new.
        if (item.getItemId() == R.id.menu_frg_customstatusadditive_addnewcondition)
            OpenDialogCustomStatusAdditive(null);

        return super.onOptionsItemSelected(item);
    }

    /**
     * The target is stored before the dialog is built because the builder reads the field to
     * prefill the buttons.
     */
    public void OpenDialogCustomStatusAdditive(CustomStatusAdditive cmCustomStatusAdditive) {
        dialog_Current_CustomAdditive = cmCustomStatusAdditive;
        ShowDialogCustomStatusAdditive(getActivity());
    }

    /**
     * State shared between the dialog and its anonymous listeners. A single dialog instance is
     * reused while it is showing.
     */
    Dialog dialog_CustomerStatusAdditive = null;
    /**
     * Index into lstObjGeneralAdditve_Available chosen in the picker; -1 means no additive was
     * picked during this opening.
     */
    int dialog_Select_position_additive = -1;
    /**
     * Either "" for not picked, or one of "HALAL", "HARAM", "MUSHBOOH" set by the status picker.
     */
    String dialog_Select_status_additive = "";
    CustomStatusAdditive dialog_Current_CustomAdditive = null;

    public void ShowDialogCustomStatusAdditive(final Context context) {
        try {
            // Selections are cleared on each opening, so save only applies what the user picks
            // this time.
            dialog_Select_position_additive = -1;
            dialog_Select_status_additive = "";
            // A new dialog is built only when none is currently visible, which avoids stacking two
            // editors.
            if ((dialog_CustomerStatusAdditive == null || dialog_CustomerStatusAdditive.isShowing() == false)) {
                dialog_CustomerStatusAdditive = new Dialog(context);
                dialog_CustomerStatusAdditive.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_CustomerStatusAdditive.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_CustomerStatusAdditive.setContentView(R.layout.dialog_custom_status_additive);

                // Sizes the dialog to 97% of screen width and 90% of height, for example 1080x1920
                // pixels gives 1047x1728.
                int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.97);
                int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.9);

                dialog_CustomerStatusAdditive.getWindow().setLayout(width, height);

                final Button btnAdditiveCode = dialog_CustomerStatusAdditive.findViewById(R.id.dlgcustomstatusadditive_additive_btn);
                final Button btnStatus = dialog_CustomerStatusAdditive.findViewById(R.id.dlgcustomstatusadditive_status_btn);
                Button btnSave = dialog_CustomerStatusAdditive.findViewById(R.id.dlgcustomstatusadditive_btn_save);
                ImageView imgClose = dialog_CustomerStatusAdditive.findViewById(R.id.dlgcustomstatusadditive_img_close);

                btnAdditiveCode.setText("");
                btnStatus.setText("");

                // When editing, the buttons show the stored code and status. The position stays
                // -1, so the additive is kept unless the user picks another.
                if (dialog_Current_CustomAdditive != null) {
                    btnAdditiveCode.setText(dialog_Current_CustomAdditive.getCodeAdditive());
                    SetBtnStatusAdditive(btnStatus, dialog_Current_CustomAdditive.getStatus());
                }

                btnAdditiveCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.lib_customstatusadditive_selectadditive));

                        List<String> Code_AdditivesString = new ArrayList<>();
                        // index in lstObjGeneralAdditve_Available of each shown entry
                        final List<Integer> Code_AdditivesIndex = new ArrayList<>();
                        // Lists only codes whose first character, upper-cased, is "E".
                        // Code_AdditivesIndex maps each row back to its catalogue index: for
                        // available entries [E100, X1, E200] the rows are E100 and E200, mapping
                        // to indexes 0 and 2.
                        for (int intx = 0; intx < lstObjGeneralAdditve_Available.size(); intx++) {
                            if (AsLibGlobal.LeftString(lstObjGeneralAdditve_Available.get(intx).getCode(), 1).toUpperCase().equals("E")) {
                                Code_AdditivesString.add(lstObjGeneralAdditve_Available.get(intx).getCode() + " - " + lstObjGeneralAdditve_Available.get(intx).getTitle());
                                Code_AdditivesIndex.add(intx);
                            }
                        }

                        String[] inputValues = new String[Code_AdditivesString.size()];
                        Code_AdditivesString.toArray(inputValues);

                        alertDialogBuilder.setItems(inputValues, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int position) {
                                // Translates the picker row into the index in the available list
                                // that save uses.
                                dialog_Select_position_additive = Code_AdditivesIndex.get(position);
                                btnAdditiveCode.setText(lstObjGeneralAdditve_Available.get(dialog_Select_position_additive).getCode());
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    }
                });

                btnStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.lib_customstatusadditive_selectstatus));

                        // The label order must match the switch cases: 0 is halal, 1 haram, 2
                        // mushbooh.
                        alertDialogBuilder.setItems(new String[]{getResources().getString(R.string.lib_halal), getResources().getString(R.string.lib_haram), getResources().getString(R.string.lib_mushbooh)}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int position) {
                                switch (position) {
                                    case 0:
                                        dialog_Select_status_additive = "HALAL";
                                        break;
                                    case 1:
                                        dialog_Select_status_additive = "HARAM";
                                        break;
                                    case 2:
                                        dialog_Select_status_additive = "MUSHBOOH";
                                        break;
                                }
                                // Refreshes the button's background and label to the chosen
                                // status.
                                SetBtnStatusAdditive(btnStatus, dialog_Select_status_additive);
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    }
                });

                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new override is created only when both an additive and a status were
                        // picked. Otherwise nothing is stored, but the dialog still closes and the
                        // list refreshes.
                        if (dialog_Current_CustomAdditive == null) {
                            if (dialog_Select_position_additive >= 0 && !AsLibGlobal.StringEmptyOrNull(dialog_Select_status_additive)) {
                                ObjAdditive objAdditive = lstObjGeneralAdditve_Available.get(dialog_Select_position_additive);
                                // The new override gets a random UUID string as its id, and the
                                // catalogue ID is stored as a string.
                                dialog_Current_CustomAdditive = new CustomStatusAdditive(UUID.randomUUID().toString(), String.valueOf(objAdditive.getID()), objAdditive.getCode(), objAdditive.getTitle(), dialog_Select_status_additive);
                            }
                        } else {
                            // For an existing override, only the parts the user changed in this
                            // opening are overwritten.
                            if (dialog_Select_position_additive >= 0) {
                                ObjAdditive objAdditive = lstObjGeneralAdditve_Available.get(dialog_Select_position_additive);
                                dialog_Current_CustomAdditive.setIdAdditive(String.valueOf(objAdditive.getID()));
                                dialog_Current_CustomAdditive.setCodeAdditive(objAdditive.getCode());
                                dialog_Current_CustomAdditive.setNameAdditive(objAdditive.getTitle());
                            }
                            if (!AsLibGlobal.StringEmptyOrNull(dialog_Select_status_additive))
                                dialog_Current_CustomAdditive.setStatus(dialog_Select_status_additive);
                        }

                        // Still null here when a new entry lacked an additive or a status.
                        if (dialog_Current_CustomAdditive != null)
                            General_AsUser.UpdateCustomStatusAdditive(dialog_Current_CustomAdditive);

                        // Re-running onResume reloads the overrides and recomputes the available
                        // list, so the saved code appears in the list and leaves the picker.
                        onResume();

                        dialog_CustomerStatusAdditive.dismiss();
                    }
                });

                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_CustomerStatusAdditive.dismiss();
                    }
                });
                dialog_CustomerStatusAdditive.show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Looks up the background for the status. A result of -1 falls back to the background returned
     * for "". The label comes from AsCLT.GetLIBStatus.
     */
    public void SetBtnStatusAdditive(Button btnBack, String AdditiveStatus) {
        int idDrawable = AsCLT.GetBackgroundHeaderAdditive(AdditiveStatus);
        if (idDrawable != -1) {
            btnBack.setBackgroundResource(idDrawable);
        } else {
            btnBack.setBackgroundResource(AsCLT.GetBackgroundHeaderAdditive(""));
        }
        btnBack.setText(AsCLT.GetLIBStatus(getActivity(), AdditiveStatus));
    }

    /**
     * Shows a loading dialog, parses the catalogue off the main thread into the shared static, and
     * dismisses the dialog whatever the result.
     */
    private class AsyncTask_ListAdditive extends AsyncTask<String, Integer, Boolean> {
        private Dialog dialog_loading;
        private ArrayList<HashMap<String, String>> elementList = new ArrayList<HashMap<String, String>>();
        private Activity activity_Async;

        public AsyncTask_ListAdditive(Activity activity) {
            this.activity_Async = activity;
        }

        protected void onPreExecute() {
            dialog_loading = new Dialog(getActivity());
            dialog_loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_loading.setContentView(R.layout.dialog_loading);

            elementList = new ArrayList<HashMap<String, String>>();
            // Not cancelable, so the screen stays blocked until parsing ends.
            dialog_loading.setCancelable(false);
            dialog_loading.show();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                AsCLT.lstObjGlobalAdditve = new Gson().fromJson(loadJSONFromAsset(), ListObjAdditive.class);
                // Recomputed here because onResume may already have run while the catalogue was
                // null and left the available list empty.
                lstObjGeneralAdditve_Available = GetAdditiveAvailable(AsCLT.lstObjGlobalAdditve);
            } catch (Exception ex) {
                // On failure the static is not assigned; onPostExecute ignores the result, so a
                // later onCreateView that still finds it null starts another load.
                return false;
            }
            return true;
        }

        protected void onPostExecute(final Boolean res_arry) {
            try {
                if (dialog_loading != null)
                    dialog_loading.dismiss();
            } catch (Exception ex) {

            }
        }

        /**
         * Builds the asset name from the lower-cased language code of
         * AsLibGlobal.getLanguageAppSpecific, for example "EN" gives files/hhm_additives_en.json.
         * The text is decoded as UTF-8 and passed through AsCLT.ChangethisFile before being
         * returned.
         */
        public String loadJSONFromAsset() {
            String json = "";
            InputStream is;
            try {
                is = getActivity().getAssets().open("files/hhm_additives_" + AsLibGlobal.getLanguageAppSpecific("en", AsCLT.LANGUAGE_AVAILABLE).toLowerCase().toString() + ".json");
                // Reads the whole asset into one buffer sized by available().
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
                json = AsCLT.ChangethisFile(json);
            } catch (OutOfMemoryError ex) {
                // After an OutOfMemoryError the method still returns json, which is "" if the
                // error happened before decoding.
                AsLibGlobal.Log("loadJSONFromAsset OutEx:" + ex.getMessage());
            } catch (Exception ex) {
                AsLibGlobal.Log("loadJSONFromAsset ex:" + ex.getMessage());
                // Any other failure returns null, and Gson parses a null string to null, which
                // leaves the catalogue unloaded.
                return null;
            }
            return json;
        }
    }

    /**
     * Returns a new list holding the catalogue entries whose code AsUser reports as having no
     * override. A null catalogue gives an empty list. An exception partway through keeps the
     * entries added so far.
     */
    private List<ObjAdditive> GetAdditiveAvailable(ListObjAdditive lstAdditives) {
        List<ObjAdditive> mGrps = new ArrayList<>();

        if (lstAdditives != null) {
            try {
                for (int intx = 0; intx < lstAdditives.getObjAdditive().size(); intx++) {
                    if (!General_AsUser.ExistLstCustomStatusAdditive(lstAdditives.getObjAdditive().get(intx).getCode()))
                        mGrps.add(lstAdditives.getObjAdditive().get(intx));
                }
            } catch (Exception ex) {

            }
        }
        return mGrps;
    }

}
