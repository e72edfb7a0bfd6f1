/*
 * Shows the detail screen for one additive passed in through the launching Intent, mixing the
 * additive's own data with an optional per-user status override, and lets the user vote agree or
 * not agree and, for codes starting with E, choose their own status. onCreate reads the
 * ObjAdditive, looks up the user's CustomStatusAdditive by code through AsUser, fills every view
 * with Refresh_FrmAdditive and then sets up the ad banner. onCreateOptionsMenu keeps the menu in
 * ActionBarMenu, and RefreshActionBarMenu paints the vote icons from the evaluation stored in
 * AsHistoryEvaluation. Choosing a status writes through AsUser and runs Refresh_FrmAdditive again,
 * so the header and status text follow the override. Every step reads GeneralAdditive, so it has
 * to be filled in onCreate before any of them run.
 */
package miratra.muslim.halal.haram.mushbooh.Fragment.ListAdditive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.UUID;

import miratra.muslim.halal.haram.mushbooh.Fragment.ListHistory.AsHistoryEvaluation;
import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.Lib.AsUser;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.CustomStatusAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.Evaluation;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ObjAdditive;
import miratra.muslim.halal.haram.mushbooh.R;

/**
 * Activity behind the additive detail layout; the fields below are the state shared between
 * onCreate, the menu handlers and the refresh method.
 */
public class FrgDetallAdditive extends AppCompatActivity {

    /**
     * Additive read from the Intent extra "ObjAdditive"; it stays null when reading the extra
     * throws, because the catch below only logs.
     */
    private ObjAdditive GeneralAdditive = null;
    /**
     * Per-user store created in onCreate; it is used both to read the status override and to save
     * it from the change-status dialog.
     */
    private AsUser General_AsUser;
    /**
     * User's own status for this additive's code; null means no override exists, so the additive's
     * built-in status is shown and the change-status strip is hidden. The change-status dialog
     * creates it on first use and then only updates its status.
     */
    private CustomStatusAdditive General_CustomStatusAdditive = null;
    /**
     * Kept from onCreateOptionsMenu so the refresh and the item handlers can swap icons later; it
     * is null until the menu is created, which is why every use checks it first.
     */
    private Menu ActionBarMenu;

    /**
     * Banner view, looked up and loaded only when ads are switched on.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before Refresh_FrmAdditive calls findViewById, or every lookup
        // there would return null.
        setContentView(R.layout.frg_detall_additive);
        // AsUser is built with this Activity as its context and is needed right away for the
        // override lookup.
        General_AsUser = new AsUser(this);
        //region RECUPERAMOS LOS PARAMETROS DE ENTRADA
        try {
            Intent intent = getIntent();
            // The cast throws ClassCastException if the caller stored a different Serializable
            // under this key; the catch below reports that.
            GeneralAdditive = (ObjAdditive) intent.getSerializableExtra("ObjAdditive");
        } catch (Exception e) {
            // Only logs the message; execution carries on to the override lookup with whatever
            // GeneralAdditive holds.
            AsLibGlobal.Log("ERROR-FrgDetallAdditive: " + e.getMessage());
        }
        //endregion
        //region LEEMOS EL USER CONFIGURATION
        General_CustomStatusAdditive = General_AsUser.GetCustomStatusAdditive_FromCode(GeneralAdditive.getCode());
        //endregion
        Refresh_FrmAdditive();

        // The whole banner container is shown or hidden, so no empty strip is left in the layout
        // when ads are off.
        LinearLayout General_ll_ContainerBanner = (LinearLayout) findViewById(R.id.general_banner_ll);

        // Flag read from AsCLT decides whether any ad code runs at all.
        if (AsCLT.CONSTANTS_SHOW_ADS) {
            General_ll_ContainerBanner.setVisibility(View.VISIBLE);
            // The app id passed to MobileAds comes from the string resource named "admob_id", read
            // through AsLibGlobal.getR_string, and the call is made before the first ad request.
            MobileAds.initialize(this, AsLibGlobal.getR_string(this, "admob_id"));

            mAdView = (AdView) findViewById(R.id.frgdetalladditive_adView);
            // A default request with no extra parameters; loadAd fetches the ad asynchronously and
            // fills the view when it arrives.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            General_ll_ContainerBanner.setVisibility(View.GONE);
        }
    }

    /**
     * This override and the next two only forward to the superclass and add no behaviour of their
     * own.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow enabled in Refresh_FrmAdditive closes this Activity, returning to whatever
        // screen started it rather than to a declared parent.
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        // The reference is stored before inflating; inflate fills this same Menu object, so the
        // field sees the items afterwards.
        ActionBarMenu = menu;
        menuInflater.inflate(R.menu.menu_frg_detalladditive, menu);
        // Must come after inflate, because RefreshActionBarMenu does nothing while the menu is
        // still empty.
        RefreshActionBarMenu();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets both vote icons to unselected, then highlights the one that matches the stored
     * evaluation for type "ADDITIVE" and this code, and shows the change-status item only for
     * codes beginning with E. It does nothing while the menu has not been created or has no items.
     */
    private void RefreshActionBarMenu() {
        //region RECORREMOS EL MENU PARA CARGAR LO QUE CORRESPONDE
        if (ActionBarMenu != null && ActionBarMenu.size() > 0) {
            //region AGREE / NOT AGREE
            ActionBarMenu.findItem(R.id.menu_detalladdivite_agree).setIcon(R.drawable.icon_like_unselect);
            // Resetting first means no highlight is left over when nothing is stored or the stored
            // result is neither value.
            ActionBarMenu.findItem(R.id.menu_detalladdivite_not_agree).setIcon(R.drawable.icon_not_like_unselect);
            AsHistoryEvaluation HistoryEvaluation = new AsHistoryEvaluation(this);
            // Looks up the vote by the pair ("ADDITIVE", code); a null result means the user has
            // not voted on this additive.
            Evaluation objEvaluation = HistoryEvaluation.getEvaluation("ADDITIVE", GeneralAdditive.getCode());
            if (objEvaluation != null) {
                // Exact, case-sensitive match against the same strings onOptionsItemSelected
                // passes to AddEvaluation; any other result leaves both icons unselected.
                if (objEvaluation.getResult().equals("AGREE")) {
                    ActionBarMenu.findItem(R.id.menu_detalladdivite_agree).setIcon(R.drawable.icon_like);
                }
                if (objEvaluation.getResult().equals("NOTAGREE")) {
                    ActionBarMenu.findItem(R.id.menu_detalladdivite_not_agree).setIcon(R.drawable.icon_not_like);
                }
            }
            //endregion
            //region SOLO ACTIVO PARA ADITIVOS EUA
            if (AsLibGlobal.LeftString(GeneralAdditive.getCode(), 1).toUpperCase().equals("E")) {
                ActionBarMenu.findItem(R.id.menu_detalladdivite_change_status).setVisible(true);
            } else {
                ActionBarMenu.findItem(R.id.menu_detalladdivite_change_status).setVisible(false);
            }
            //endregion
        }
        //endregion
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled case returns true to consume the click.
        int id = item.getItemId();
        AsHistoryEvaluation HistoryEvaluation;
        switch (id) {
            case R.id.menu_detalladdivite_agree:
                HistoryEvaluation = new AsHistoryEvaluation(this);
                // Saves an AGREE vote under the same ("ADDITIVE", code) pair that
                // RefreshActionBarMenu reads back, with an empty string as the last argument.
                HistoryEvaluation.AddEvaluation("ADDITIVE", "AGREE", GeneralAdditive.getCode(), "");
                //region ACTUALIZAMOS EL MENU
                if (ActionBarMenu != null && ActionBarMenu.size() > 0) {
                    // Icons are set here directly to the state RefreshActionBarMenu would draw for
                    // AGREE, instead of reading the store again.
                    ActionBarMenu.findItem(R.id.menu_detalladdivite_agree).setIcon(R.drawable.icon_like);
                    ActionBarMenu.findItem(R.id.menu_detalladdivite_not_agree).setIcon(R.drawable.icon_not_like_unselect);

                    // The thanks toast sits inside the menu check, so it appears only when the
                    // icons were updated.
                    Toast.makeText(this, R.string.lib_thanks_cooperation, Toast.LENGTH_LONG).show();
                }
                //endregion
                return true;
            case R.id.menu_detalladdivite_not_agree:
                HistoryEvaluation = new AsHistoryEvaluation(this);
                // Saves a NOTAGREE vote; instead of a thanks toast, this case opens AsCLT's
                // not-agree dialog for the same type and code after the icons are swapped.
                HistoryEvaluation.AddEvaluation("ADDITIVE", "NOTAGREE", GeneralAdditive.getCode(), "");
                //region ACTUALIZAMOS EL MENU
                if (ActionBarMenu != null && ActionBarMenu.size() > 0) {
                    ActionBarMenu.findItem(R.id.menu_detalladdivite_agree).setIcon(R.drawable.icon_like_unselect);
                    // Mirror of the agree case: the not-agree icon is selected and the agree icon
                    // is cleared.
                    ActionBarMenu.findItem(R.id.menu_detalladdivite_not_agree).setIcon(R.drawable.icon_not_like);
                }

                //region MOSTRAMOS EL DIALOG DE NOT AGREE
                AsCLT.ShowDialogEvaluationNotAgree(this, "ADDITIVE", GeneralAdditive.getCode());
                //endregion

                return true;
            // This item is only visible for codes starting with E, as set in RefreshActionBarMenu,
            // so only those additives can reach this dialog.
            case R.id.menu_detalladdivite_change_status:
                AlertDialog.Builder OC_builder1 = new AlertDialog.Builder(this);
                OC_builder1.setTitle(getResources().getString(R.string.lib_customstatusadditive_itemmenu_info));
                // The order of the three labels fixes the index mapping in onClick: 0 is halal, 1
                // haram, 2 mushbooh.
                OC_builder1.setItems(new CharSequence[]{getResources().getString(R.string.lib_halal), getResources().getString(R.string.lib_haram), getResources().getString(R.string.lib_mushbooh)}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts empty; setItems only reports indices of the three listed items,
                        // so one of the cases always replaces it.
                        String _Status = "";
                        switch (which) {
                            case 0:
                                _Status = "HALAL";
                                break;
                            case 1:
                                _Status = "HARAM";
                                break;
                            case 2:
                                _Status = "MUSHBOOH";
                                break;
                        }
                        // An existing override is changed in place and keeps its id; otherwise a
                        // new one is built with a random UUID, the additive's numeric ID as text,
                        // its code, title and the chosen status. Example: first picking HARAM for
                        // E120 creates a record with status HARAM; picking HALAL later only
                        // changes that record's status.
                        if (General_CustomStatusAdditive != null) {
                            General_CustomStatusAdditive.setStatus(_Status);
                        } else {
                            General_CustomStatusAdditive = new CustomStatusAdditive(UUID.randomUUID().toString(), String.valueOf(GeneralAdditive.getID()), GeneralAdditive.getCode(), GeneralAdditive.getTitle(), _Status);
                        }
                        // Saves through AsUser, then redraws; because Refresh_FrmAdditive reads
                        // this field, the status text and header switch to the override and the
                        // change-status strip becomes visible.
                        General_AsUser.UpdateCustomStatusAdditive(General_CustomStatusAdditive);
                        Refresh_FrmAdditive();
                    }
                });
                // The dialog is shown and the method continues at once; the choice is handled
                // later in the listener above.
                AlertDialog dialog1 = OC_builder1.create();
                dialog1.show();
            default:
                break;
        }

        // Ids not handled above, and the change-status case, which has no return of its own, end
        // here and go to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets every view from GeneralAdditive and the override; it runs from onCreate and again after
     * each status change, and since every branch sets its views each time, it can be repeated.
     */
    public void Refresh_FrmAdditive(){
        //CAMBIAMOS EL TITULO DEL ACTIONBAR
        getSupportActionBar().setTitle(GeneralAdditive.getTitle());
        getSupportActionBar().setSubtitle(GeneralAdditive.getCode());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorIcons)));

        // Reused for three lookups in turn: origin image, header background and toxicity image,
        // where -1 means AsCLT has no resource for that value.
        int int_Image;
        //CREAMOS LAS REFERENCIAS A LOS OBJETOS
        TextView txt_Name = (TextView) findViewById(R.id.frgdetalladditive_txt_name);
        TextView txt_Type = (TextView) findViewById(R.id.frgdetalladditive_txt_type);
        TextView txt_Description = (TextView) findViewById(R.id.frgdetalladditive_txt_description);

        ImageView img_Toxic = (ImageView) findViewById(R.id.frgdetalladditive_img_toxic);
        TextView txt_Toxic = (TextView) findViewById(R.id.frgdetalladditive_txt_toxic);
        LinearLayout ll_Header = (LinearLayout) findViewById(R.id.frgdetalladditive_ll_hearder);
        LinearLayout ll_ChangeStatusAdditive = (LinearLayout) findViewById(R.id.frgdetalladditive_changestatusadditive_ll);
        TextView txt_Status = (TextView) findViewById(R.id.frgdetalladditive_txt_status);
        ImageView img_Origen = (ImageView) findViewById(R.id.frgdetalladditive_img_origen);


        LinearLayout ll_ValidInfoEU = (LinearLayout) findViewById(R.id.frgdetalladditive_ll_valid_eu);

        ImageView img_ValidInfoEU = (ImageView) findViewById(R.id.frgdetalladditive_img_valid_eu);
        TextView txt_ValidInfoEU = (TextView) findViewById(R.id.frgdetalladditive_txt_valid_eu);

        LinearLayout ll_ValidInfoUSA = (LinearLayout) findViewById(R.id.frgdetalladditive_ll_valid_usa);
        ImageView img_ValidInfoUSA = (ImageView) findViewById(R.id.frgdetalladditive_img_valid_usa);
        TextView txt_ValidInfoUSA = (TextView) findViewById(R.id.frgdetalladditive_txt_valid_usa);

        LinearLayout ll_ValidInfoAUS = (LinearLayout) findViewById(R.id.frgdetalladditive_ll_valid_aus);
        ImageView img_ValidInfoAUS = (ImageView) findViewById(R.id.frgdetalladditive_img_valid_aus);
        TextView txt_ValidInfoAUS = (TextView) findViewById(R.id.frgdetalladditive_txt_valid_aus);

        ImageView img_Valid_BIO = (ImageView) findViewById(R.id.frgdetalladditive_img_valid_bio);
        ImageView img_Valid_VEGAN = (ImageView) findViewById(R.id.frgdetalladditive_img_valid_vegan);
        ImageView img_Valid_JECFA = (ImageView) findViewById(R.id.frgdetalladditive_img_valid_jecfa);
        ImageView img_Valid_CANCER = (ImageView) findViewById(R.id.frgdetalladditive_img_valid_cancer);
        ImageView img_Valid_PREGNANT = (ImageView) findViewById(R.id.frgdetalladditive_img_valid_pregnant);
        ImageView img_Valid_BABIES = (ImageView) findViewById(R.id.frgdetalladditive_img_valid_babies);
        ImageView img_Valid_VEGETARIAN = (ImageView) findViewById(R.id.frgdetalladditive_img_valid_vegetarian);
        ImageView img_Valid_ALLERGIC = (ImageView) findViewById(R.id.frgdetalladditive_img_valid_allergic);


        // The assignment happens inside the test; when no origin image exists the view is made
        // INVISIBLE, which keeps its space, not GONE.
        if ((int_Image = AsCLT.GetOriginAdditiveImage(GeneralAdditive.getOrigin())) != -1) {
            // Icons here and below are decoded through AsLibGlobal with a requested size of 100 by
            // 100 rather than set straight from the resource id.
            img_Origen.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(), int_Image, 100, 100));
            img_Origen.setVisibility(View.VISIBLE);
        }
        else{
            img_Origen.setVisibility(View.INVISIBLE);
        }
        //region STATUS DEL ADITIVO
        if (General_CustomStatusAdditive != null) {
            txt_Status.setText(AsCLT.GetLIBStatus(this, General_CustomStatusAdditive.getStatus()));
        } else {
            txt_Status.setText(AsCLT.GetLIBStatus(this, GeneralAdditive.getStatus()));
        }
        //endregion

        if (General_CustomStatusAdditive != null) {
            int_Image = AsCLT.GetBackgroundHeaderAdditive(General_CustomStatusAdditive.getStatus());
            ll_ChangeStatusAdditive.setVisibility(View.VISIBLE);
        } else {
            int_Image = AsCLT.GetBackgroundHeaderAdditive(GeneralAdditive.getStatus());
            ll_ChangeStatusAdditive.setVisibility(View.GONE);
        }
        // When the lookup gives -1, the background returned for an empty status string is applied
        // instead.
        if (int_Image != -1) {
            ll_Header.setBackgroundResource(int_Image);
        } else {
            ll_Header.setBackgroundResource(AsCLT.GetBackgroundHeaderAdditive(""));
        }

        txt_Name.setText(GeneralAdditive.getTitle());
        txt_Type.setText(AsCLT.GetLIBTypeAdditive(this, GeneralAdditive.getType()));
        txt_Description.setText(GeneralAdditive.getDescription());
        // ScrollingMovementMethod lets the description scroll inside its own TextView.
        txt_Description.setMovementMethod(new ScrollingMovementMethod());
        // On API 24 and above the description is parsed as HTML in compact mode so its tags
        // render; below that the raw text, tags included, is shown.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N ){
            txt_Description.setText(Html.fromHtml(GeneralAdditive.getDescription(),Html.FROM_HTML_MODE_COMPACT));
        } else {
            txt_Description.setText(GeneralAdditive.getDescription());
        }

        //region TOXICIDAD
        if ((int_Image = AsCLT.GetImageLevelToxity(GeneralAdditive.getLevelToxic())) != -1) {
            img_Toxic.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(), int_Image, 100, 100));
            img_Toxic.setVisibility(View.VISIBLE);
        }
        else{
            img_Toxic.setVisibility(View.INVISIBLE);
        }
        txt_Toxic.setText(AsCLT.GetLIBLevelToxity(this, GeneralAdditive.getLevelToxic()));
        // Text and colour both come from AsCLT for the same level, so the label and its colour
        // always describe the same level.
        txt_Toxic.setTextColor(AsCLT.GetLIBLevelToxityColor(GeneralAdditive.getLevelToxic()));
        //endregion

        //region UNION EUROPEA
        if (GeneralAdditive.getValidEU().equals("YES")) {
            ll_ValidInfoEU.setVisibility(View.VISIBLE);
            txt_ValidInfoEU.setText(getString(R.string.lib_approved_eu));
            txt_ValidInfoEU.setTextColor(Color.parseColor("#727272"));
            img_ValidInfoEU.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(), R.drawable.icon_valid_eu_yes, 100, 100));
        }
        else if (GeneralAdditive.getValidEU().equals("NO")) {
            ll_ValidInfoEU.setVisibility(View.VISIBLE);
            txt_ValidInfoEU.setText(getString(R.string.lib_approved_not_eu));
            txt_ValidInfoEU.setTextColor(Color.parseColor("#EC7063"));
            img_ValidInfoEU.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(), R.drawable.icon_valid_eu_no, 100, 100));
        }
        else{
            ll_ValidInfoEU.setVisibility(View.GONE);
        }
        //endregion

        //region USA
        if (GeneralAdditive.getValidUSA().equals("YES")) {
            ll_ValidInfoUSA.setVisibility(View.VISIBLE);
            txt_ValidInfoUSA.setText(getString(R.string.lib_approved_usa));
            txt_ValidInfoUSA.setTextColor(Color.parseColor("#727272"));
            img_ValidInfoUSA.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(), R.drawable.icon_valid_usa_yes, 100, 100));
        }
        else if (GeneralAdditive.getValidUSA().equals("NO")) {
            ll_ValidInfoUSA.setVisibility(View.VISIBLE);
            txt_ValidInfoUSA.setText(getString(R.string.lib_approved_not_usa));
            txt_ValidInfoUSA.setTextColor(Color.parseColor("#EC7063"));
            img_ValidInfoUSA.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(), R.drawable.icon_valid_usa_no, 100, 100));
        }
        else{
            ll_ValidInfoUSA.setVisibility(View.GONE);
        }
        //endregion

        //region AUSTRALIA
        if (GeneralAdditive.getValidAUS().equals("YES")) {
            ll_ValidInfoAUS.setVisibility(View.VISIBLE);
            txt_ValidInfoAUS.setText(getString(R.string.lib_approved_aus));
            txt_ValidInfoAUS.setTextColor(Color.parseColor("#727272"));
            img_ValidInfoAUS.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(), R.drawable.icon_valid_aus_yes, 100, 100));
        }
        else if (GeneralAdditive.getValidAUS().equals("NO")) {
            ll_ValidInfoAUS.setVisibility(View.VISIBLE);
            txt_ValidInfoAUS.setText(getString(R.string.lib_approved_not_aus));
            txt_ValidInfoAUS.setTextColor(Color.parseColor("#EC7063"));
            img_ValidInfoAUS.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(), R.drawable.icon_valid_aus_no, 100, 100));
        }
        else{
            ll_ValidInfoAUS.setVisibility(View.GONE);
        }
        //endregion

        //region EXTRA INFO
        boolean ValidLayout=false;
        LinearLayout ll_ValidedLayout = (LinearLayout) findViewById(R.id.frgdetalladditive_ll_valided);
        // BIO only shows a green badge for "YES"; "NO" and every other value hide it.
        if (GeneralAdditive.getValidBIO().equals("YES")) {
            ValidLayout=true;
            img_Valid_BIO.setVisibility(View.VISIBLE);
            img_Valid_BIO.setBackgroundResource(R.drawable.d_button_greenlight);
            // Each visible badge gets a tap listener that shows a short toast; a later refresh
            // replaces the listener on the same view.
            img_Valid_BIO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(FrgDetallAdditive.this, R.string.lib_valid_bio_yes, Toast.LENGTH_SHORT).show();
                }
            });
        }
        else{
            if (GeneralAdditive.getValidBIO().equals("NO")) {
                img_Valid_BIO.setVisibility(View.GONE);
            }else {
                img_Valid_BIO.setVisibility(View.GONE);
            }
        }

        // VEGAN and JECFA below both use three states: "YES" gives a green badge, "NO" a red one,
        // and anything else hides it.
        if (GeneralAdditive.getValidVEGAN().equals("YES")) {
            ValidLayout=true;
            img_Valid_VEGAN.setVisibility(View.VISIBLE);
            img_Valid_VEGAN.setBackgroundResource(R.drawable.d_button_greenlight);
            img_Valid_VEGAN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(FrgDetallAdditive.this, R.string.lib_valid_vegan_yes, Toast.LENGTH_SHORT).show();
                }
            });
        }
        else{
            if (GeneralAdditive.getValidVEGAN().equals("NO")) {
                img_Valid_VEGAN.setVisibility(View.VISIBLE);
                img_Valid_VEGAN.setBackgroundResource(R.drawable.d_button_red);
                img_Valid_VEGAN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(FrgDetallAdditive.this, R.string.lib_valid_vegan_no, Toast.LENGTH_SHORT).show();
                    }
                });
                ValidLayout=true;
            }else {
                img_Valid_VEGAN.setVisibility(View.GONE);
            }
        }

        // JECFA follows the same rule as VEGAN, each state with its own toast text.
        if (GeneralAdditive.getValidJECFA().equals("YES")) {
            ValidLayout=true;
            img_Valid_JECFA.setVisibility(View.VISIBLE);
            img_Valid_JECFA.setBackgroundResource(R.drawable.d_button_greenlight);
            img_Valid_JECFA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(FrgDetallAdditive.this, R.string.lib_valid_jecfa_yes, Toast.LENGTH_SHORT).show();
                }
            });
        }
        else{
            if (GeneralAdditive.getValidJECFA().equals("NO")) {
                img_Valid_JECFA.setVisibility(View.VISIBLE);
                img_Valid_JECFA.setBackgroundResource(R.drawable.d_button_red);
                img_Valid_JECFA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(FrgDetallAdditive.this, R.string.lib_valid_jecfa_no, Toast.LENGTH_SHORT).show();
                    }
                });
                ValidLayout=true;
            }else {
                img_Valid_JECFA.setVisibility(View.GONE);
            }
        }

        // CANCER, PREGNANT and BABIES work the other way round: only "NO" shows a red warning
        // badge, while "YES" and other values hide it.
        if (GeneralAdditive.getValidCANCER().equals("YES")) {
            img_Valid_CANCER.setVisibility(View.GONE);
        } else if (GeneralAdditive.getValidCANCER().equals("NO")) {
            img_Valid_CANCER.setVisibility(View.VISIBLE);
            img_Valid_CANCER.setBackgroundResource(R.drawable.d_button_red);
            img_Valid_CANCER.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(FrgDetallAdditive.this, R.string.lib_valid_cancer_no, Toast.LENGTH_SHORT).show();
                }
            });
            ValidLayout=true;
        } else {
            img_Valid_CANCER.setVisibility(View.GONE);
        }

        // Same rule as CANCER: only "NO" makes the badge visible and sets the flag.
        if (GeneralAdditive.getValidPREGNANT().equals("YES")) {
            img_Valid_PREGNANT.setVisibility(View.GONE);
        } else if (GeneralAdditive.getValidPREGNANT().equals("NO")) {
            img_Valid_PREGNANT.setVisibility(View.VISIBLE);
            img_Valid_PREGNANT.setBackgroundResource(R.drawable.d_button_red);
            img_Valid_PREGNANT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(FrgDetallAdditive.this, R.string.lib_valid_pregnant_no, Toast.LENGTH_SHORT).show();
                }
            });
            ValidLayout=true;
        } else {
            img_Valid_PREGNANT.setVisibility(View.GONE);
        }

        // Same rule as CANCER and PREGNANT for babies.
        if (GeneralAdditive.getValidBABIES().equals("YES")) {
            img_Valid_BABIES.setVisibility(View.GONE);
        } else if (GeneralAdditive.getValidBABIES().equals("NO")) {
            img_Valid_BABIES.setVisibility(View.VISIBLE);
            img_Valid_BABIES.setBackgroundResource(R.drawable.d_button_red);
            img_Valid_BABIES.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(FrgDetallAdditive.this, R.string.lib_valid_babies_no, Toast.LENGTH_SHORT).show();
                }
            });
            ValidLayout=true;
        } else {
            img_Valid_BABIES.setVisibility(View.GONE);
        }

        // VEGETARIAN uses the same three states as VEGAN.
        if (GeneralAdditive.getValidVEGETARIAN().equals("YES")) {
            ValidLayout=true;
            img_Valid_VEGETARIAN.setVisibility(View.VISIBLE);
            img_Valid_VEGETARIAN.setBackgroundResource(R.drawable.d_button_greenlight);
            img_Valid_VEGETARIAN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(FrgDetallAdditive.this, R.string.lib_valid_vegetarian_yes, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (GeneralAdditive.getValidVEGETARIAN().equals("NO")) {
            img_Valid_VEGETARIAN.setVisibility(View.VISIBLE);
            img_Valid_VEGETARIAN.setBackgroundResource(R.drawable.d_button_red);
            img_Valid_VEGETARIAN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(FrgDetallAdditive.this, R.string.lib_valid_vegetarian_no, Toast.LENGTH_SHORT).show();
                }
            });
            ValidLayout=true;
        } else {
            img_Valid_VEGETARIAN.setVisibility(View.GONE);
        }

        // ALLERGIC shows a red badge for "YES" with the lib_valid_allergic_no toast, and is hidden
        // for "NO" and any other value.
        if (GeneralAdditive.getValidALLERGIC().equals("YES")) {
            ValidLayout=true;
            img_Valid_ALLERGIC.setVisibility(View.VISIBLE);
            img_Valid_ALLERGIC.setBackgroundResource(R.drawable.d_button_red);
            img_Valid_ALLERGIC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(FrgDetallAdditive.this, R.string.lib_valid_allergic_no, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (GeneralAdditive.getValidALLERGIC().equals("NO")) {
            img_Valid_ALLERGIC.setVisibility(View.GONE);
        }else {
            img_Valid_ALLERGIC.setVisibility(View.GONE);
        }

        // The container is only ever hidden here, never set back to visible. Example: BIO "NO",
        // VEGAN "", JECFA "", CANCER, PREGNANT and BABIES "YES", VEGETARIAN "" and ALLERGIC "NO"
        // set no flag, so the row is hidden; with VEGAN "NO" instead, the red vegan badge sets the
        // flag and the row stays.
        if (ValidLayout==false)
            ll_ValidedLayout.setVisibility(View.GONE);
        //endregion

    }
}
