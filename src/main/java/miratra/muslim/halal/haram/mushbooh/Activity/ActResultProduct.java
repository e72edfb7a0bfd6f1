/*
 * Shows the result of one scanned product and lets the user act on it. onCreate reads the Product
 * and the additive list from the Intent, or takes the list from AsCLT or loads it from a bundled
 * JSON asset in the background. It then fills the layout through one of two view builders, chosen
 * by the product status. The action bar menu reads and writes agree or disagree votes through
 * AsHistoryEvaluation, deletes the saved scan from disk and from the PRODUCTSCAN table, and shares
 * the result. Every menu action and up navigation first offers an interstitial ad, and an ad that
 * is shown takes the place of the action.
 */
package miratra.muslim.halal.haram.mushbooh.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import miratra.muslim.halal.haram.mushbooh.Activity.marketing.ActSliderResume;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListAdditive.FrgDetallAdditive;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListHistory.AsHistoryEvaluation;
import miratra.muslim.halal.haram.mushbooh.Fragment.ListHistory.GridAdditivesHistoryAdapter;
import miratra.muslim.halal.haram.mushbooh.Lib.AsCLT;
import miratra.muslim.halal.haram.mushbooh.Lib.AsDataBase;
import miratra.muslim.halal.haram.mushbooh.Lib.AsLibGlobal;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.Evaluation;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ListObjAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ObjAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.Product;
import miratra.muslim.halal.haram.mushbooh.R;

/**
 * Screen that shows one Product; asProduct is read by the view builders, the menu handlers and the
 * share and delete actions, so it must be set before any of them run.
 */
public class ActResultProduct extends AppCompatActivity {

    /**
     * The scanned product passed in the Intent under "Product"; its status picks the layout branch
     * and its PRSID decides which menu items are visible.
     */
    private Product  asProduct;
    /**
     * Full additive catalogue, searched by code when a grid cell is tapped; it may be filled late
     * by AsyncTask_ListAdditive on a background thread.
     */
    private ListObjAdditive lstObjGeneralAdditve;
    /**
     * Stays null unless AsCLT.CONSTANTS_SHOW_ADS is true, and ShowIntertitialAd checks for that
     * null.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Kept from onCreateOptionsMenu so RefreshActionBarMenu and the vote handlers can change item
     * icons later; it is null until the menu is built.
     */
    private Menu ActionBarMenu;

    /**
     * Order matters: the extras are read first, then the additive list, then the product bitmap,
     * before a view builder reads the product; ads load last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultproduct);

        //Change Title Action Bar
        getSupportActionBar().setTitle("");
        getSupportActionBar().setSubtitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorIcons)));

        //Get a Activity Params
        asProduct = null;
        try {
            // A missing or wrongly typed extra leaves asProduct null rather than throwing out of
            // onCreate.
            asProduct = (Product) this.getIntent().getSerializableExtra("Product");
        } catch (Exception ex) {
            AsLibGlobal.Log("Ex:"+ex.getMessage());
            asProduct = null;
        }

        //Get a ListObjAdditive
        lstObjGeneralAdditve= null;
        try {
            // This value is replaced below when AsCLT already holds a global list.
            lstObjGeneralAdditve = (ListObjAdditive) this.getIntent().getSerializableExtra("ListObjAdditive");
        } catch(Exception ex) {
            AsLibGlobal.Log("ActResultProduct-ERROR-EX:"+ex.getMessage());
            lstObjGeneralAdditve = null;
        }

        // onBackPressed ends the screen, but onCreate keeps running after this call, and the try
        // block below catches the exception that the null product then raises.
        if(asProduct==null) {
            this.onBackPressed();
        }

        try {

            //Load List Additive
            if(AsCLT.lstObjGlobalAdditve!=null) {
                lstObjGeneralAdditve = AsCLT.lstObjGlobalAdditve;
            } else {
                new AsyncTask_ListAdditive(this).execute("");
            }

            // Decodes the Base64 image once into the product's bitmap so later readers get a ready
            // image; an empty string means the product has no embedded image.
            if(asProduct.getBitmap()==null && !asProduct.getImageBase64().equals("")) {
                asProduct.setBitmap(AsLibGlobal.ConvertImageBase64ToBitmap(asProduct.getImageBase64()));
            }

            // NONE means the scan matched no reference, so the no-result layout is used in place
            // of the halal, haram or mushbooh banner.
            if(asProduct.getStatus() == Product.StatusProduct.NONE) {
                SetInformation_Not_Product(asProduct);
            } else {
                SetInformation_Product(asProduct);
            }

            //Init Permission
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Each permission is requested on its own with its own request code (1001, 1002);
                // the requests do not wait, and setup goes on at once.
                ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},1001);
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},1002);
            }

        } catch(Exception ex) {
            // Any exception during setup, including one from a null product, ends the screen
            // rather than showing a half-filled layout.
            this.onBackPressed();
        }

        //Init Ads
        if(AsCLT.CONSTANTS_SHOW_ADS) {
            // The ad unit id is looked up by resource name at runtime, and loading starts now so
            // the ad may be ready when the user first taps a menu item.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(AsLibGlobal.getR_string(this,"admob_id_interstitial"));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }

    }

    /**
     * No-match layout: hides the banner, the additive grid and the toxicity block, shows the
     * no-result message and a help button, and plays an animated picture.
     */
    private void SetInformation_Not_Product(Product _asProduct) {

        LinearLayout ll_init_prd = (LinearLayout) findViewById(R.id.actresultproduct_product_ll);
        ImageView img_picture = (ImageView) findViewById(R.id.actresultproduct_img_picture);
        LinearLayout layout_leveltoxic = (LinearLayout) findViewById(R.id.actresultproduct_ll_leveltoxic);
        TextView txt_level_toxicity = (TextView) findViewById(R.id.actresultproduct_txt_level_toxicity);
        GridView grd_additives = (GridView) findViewById(R.id.actresultproduct_gridview);
        LinearLayout ll_addh = (LinearLayout) findViewById(R.id.actresultproduct_ll_gridview);
        TextView txt_detall = (TextView) findViewById(R.id.actresultproduct_txt_detall);
        LinearLayout ll_no_result = (LinearLayout) findViewById(R.id.actresultproduct_ll_noresult);
        TextView txt_no_result = (TextView) findViewById(R.id.actresultproduct_txt_noresult);
        ImageButton ib_help = (ImageButton) findViewById(R.id.actresultproduct_btn_help);

        // The help button is made visible only in this branch; SetInformation_Product does not
        // change it.
        ib_help.setVisibility(View.VISIBLE);
        ll_addh.setVisibility(View.GONE);
        grd_additives.setVisibility(View.GONE);
        ll_init_prd.setVisibility(View.GONE);
        ll_no_result.setVisibility(View.VISIBLE);
        txt_no_result.setVisibility(View.VISIBLE);
        txt_detall.setVisibility(View.GONE);
        layout_leveltoxic.setVisibility(View.GONE);
        txt_level_toxicity.setVisibility(View.GONE);

        try {
            img_picture.setImageResource(R.drawable.iam_not_reference);
            // The drawable must be an AnimationDrawable for start() to work. The catch below
            // handles only OutOfMemoryError, so any other exception reaches onCreate's catch and
            // ends the screen.
            AnimationDrawable mAnimationDrawable = (AnimationDrawable) img_picture.getDrawable();
            mAnimationDrawable.start();
        }catch(OutOfMemoryError e){
            // When memory runs out, a single still frame is decoded and downsampled to about
            // 100x100 instead of the full animation.
            img_picture.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(),
                    R.drawable.iam_not_refernce_ex2_01,100,100));
        }

        txt_no_result.setText(getString(R.string.lib_error_not_localized_refadditive));

        ib_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the help video in whatever app handles ACTION_VIEW for the URL, usually a
                // browser or video app.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=G1iiHa_pKcs"));
                startActivity(browserIntent);
            }
        });

    }

    /**
     * Matched-product layout: sets the title and banner from the status, picks a photo source,
     * shows toxicity when present, and fills the additive grid, whose cells open additive details.
     */
    private void SetInformation_Product(Product _asProduct) {

        LinearLayout ll_init_prd = (LinearLayout) findViewById(R.id.actresultproduct_product_ll);
        ImageView img_left = (ImageView) findViewById(R.id.actresultproduct_product_left_img);
        ImageView img_right = (ImageView) findViewById(R.id.actresultproduct_product_right_img);
        TextView txt_init_prd = (TextView) findViewById(R.id.actresultproduct_product_txt);
        ImageView img_picture = (ImageView) findViewById(R.id.actresultproduct_img_picture);

        GridView grd_additives = (GridView) findViewById(R.id.actresultproduct_gridview);
        LinearLayout ll_addh = (LinearLayout) findViewById(R.id.actresultproduct_ll_gridview);
        LinearLayout layout_no_result = (LinearLayout) findViewById(R.id.actresultproduct_ll_noresult);
        TextView txt_no_result = (TextView) findViewById(R.id.actresultproduct_txt_noresult);
        TextView txt_detall = (TextView) findViewById(R.id.actresultproduct_txt_detall);
        LinearLayout layout_leveltoxic = (LinearLayout) findViewById(R.id.actresultproduct_ll_leveltoxic);
        TextView txt_level_toxicity = (TextView) findViewById(R.id.actresultproduct_txt_level_toxicity);
        TextView txt_leveltoxic = (TextView) findViewById(R.id.actresultproduct_txt_lib_leveltoxic);
        ImageView img_leveltoxic = (ImageView) findViewById(R.id.actresultproduct_img_lib_leveltoxic);

        ll_addh.setVisibility(View.VISIBLE);
        grd_additives.setVisibility(View.VISIBLE);
        layout_no_result.setVisibility(View.GONE);
        txt_no_result.setVisibility(View.GONE);
        txt_detall.setVisibility(View.VISIBLE);
        txt_level_toxicity.setVisibility(View.VISIBLE);

        // The title is the localized label AsCLT returns for the status enum's name.
        getSupportActionBar().setTitle(AsCLT.GetLIBStatus(this,_asProduct.getStatus().toString()));

        // Each known status sets its own background, a matching pair of icons and a label; any
        // other status hides the banner.
        switch (_asProduct.getStatus()) {

            case HARAM: {
                    ll_init_prd.setVisibility(View.VISIBLE);
                    ll_init_prd.setBackgroundResource(R.drawable.background_format_lst_haram);
                    // The same icon is decoded twice, once for each side, with each copy
                    // downsampled to about 100x100 to limit memory.
                    img_left.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(),R.drawable.icon_product_incorrect,100,100));
                    img_right.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(),R.drawable.icon_product_incorrect,100,100));
                    txt_init_prd.setText(getString(R.string.lib_product_haram));
                }
                break;

            case MUSHBOOH: {
                    ll_init_prd.setVisibility(View.VISIBLE);
                    ll_init_prd.setBackgroundResource(R.drawable.background_format_lst_mushbooh);
                    img_left.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(),R.drawable.icon_product_warning,100,100));
                    img_right.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(),R.drawable.icon_product_warning,100,100));
                    txt_init_prd.setText(getString(R.string.lib_product_musbooh));
                }
                break;

            case HALAL: {
                    ll_init_prd.setVisibility(View.VISIBLE);
                    ll_init_prd.setBackgroundResource(R.drawable.background_format_lst_halal);
                    img_left.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(),R.drawable.icon_product_correct,100,100));
                    img_right.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(),R.drawable.icon_product_correct,100,100));
                    txt_init_prd.setText(getString(R.string.lib_product_halal));
                }

                break;

            default: {
                    ll_init_prd.setVisibility(View.GONE);
                }
                break;

        }

        //Set a Photo
        if(!_asProduct.getImageBase64().equals("")) {

            Bitmap b = AsLibGlobal.ConvertImageBase64ToBitmap(_asProduct.getImageBase64());
            // If the Base64 data does not decode, the question-mark icon is used so the image view
            // is never left empty.
            if(b!=null) {
                img_picture.setImageBitmap(b);
            } else {
                img_picture.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(),R.drawable.icon_question,300,300));
            }

        } else if(!_asProduct.getNameFile().equals("")) {
            //Load Image
            File filesDir = getFilesDir();
            String path = filesDir + "/" + getResources().getString(R.string.Path_Dir_Photo);
            File photoFile = new File(path, _asProduct.getNameFile());

            //Obtiene la imagen
            if (photoFile.exists()) {
                // The saved photo is downsampled to about 300x300 when decoded rather than loaded
                // at full size.
                img_picture.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromFile(photoFile,300,300));
            } else {
                img_picture.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(),R.drawable.icon_question,300,300));
            }

        } else if(_asProduct.getBitmap()!=null) {
            img_picture.setImageBitmap(_asProduct.getBitmap());
        } else {
            img_picture.setImageBitmap(AsLibGlobal.decodeSampledBitmapFromResource(getResources(),R.drawable.icon_question,300,300));
        }

        //Set a Toxic
        if(_asProduct.getLevelToxic()!=null && !_asProduct.getLevelToxic().equals("")) {
            layout_leveltoxic.setVisibility(View.VISIBLE);
            // Reads the asProduct field, not the parameter; onCreate passes that same field, so
            // the two match.
            txt_leveltoxic.setText(AsCLT.GetLIBLevelToxity(this,asProduct.getLevelToxic()));
            txt_leveltoxic.setTextColor(AsCLT.GetLIBLevelToxityColor(asProduct.getLevelToxic()));
            img_leveltoxic.setImageResource(AsCLT.GetImageLevelToxity(asProduct.getLevelToxic()));
        } else {
            layout_leveltoxic.setVisibility(View.GONE);
            txt_level_toxicity.setVisibility(View.GONE);
        }

        //Set Information Addiive
        if(!_asProduct.getTextAddiditive().equals("")) {
            final List<String> lstAdditiveTMP = new ArrayList<>();

            final String[] atxtAdditives = _asProduct.getTextAddiditive().split("\\|");
            for (int ia = 0; ia < atxtAdditives.length; ia++) {
                lstAdditiveTMP.add(atxtAdditives[ia]);
            }

            grd_additives.setAdapter(new GridAdditivesHistoryAdapter(this,lstAdditiveTMP,getResources().getDimension(R.dimen.Text_size_5sp)));
            // Adds the count to the heading text already in the layout, so it assumes this method
            // runs only once for each view.
            txt_detall.setText(txt_detall.getText() + "(" + lstAdditiveTMP.size() + ")");

            grd_additives.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Guards against a click position past the end of the list the adapter was
                    // built from.
                    if (i < lstAdditiveTMP.size()) {

                        // Field 1 of an entry is the additive code used for the lookup, so each
                        // entry needs at least two ';'-separated fields.
                        final String[] A = lstAdditiveTMP.get(i).split(";");
                        ObjAdditive lostemp = null;

                        boolean salir =false;
                        // Linear search through the catalogue that stops at the first code match;
                        // it needs lstObjGeneralAdditve to be loaded by the time a cell is tapped.
                        for (int ia=0; ia< lstObjGeneralAdditve.getObjAdditive().size() && salir==false; ia++) {
                            if(lstObjGeneralAdditve.getObjAdditive().get(ia).getCode().equals(A[1].toString())){
                                lostemp  = lstObjGeneralAdditve.getObjAdditive().get(ia);
                                salir = true;
                            }
                        }
                        // A code missing from the catalogue does nothing, with no message shown.
                        if (lostemp != null) {
                            ShowFrgAdditive(ActResultProduct.this,lostemp);
                        }

                    }
                }
            });
        } else {
            txt_detall.setVisibility(View.GONE);
        }

        // A halal result with no additives listed shows a message that the result is uncertain,
        // reusing the no-result block the switch above has hidden.
        if(_asProduct.getStatus()== Product.StatusProduct.HALAL && _asProduct.getTextAddiditive().equals("")){
            layout_no_result.setVisibility(View.VISIBLE);
            txt_no_result.setVisibility(View.VISIBLE);
            txt_no_result.setText(getString(R.string.lib_result_halal_unsure));
        }

    }

    /**
     * Returns true only when an ad was actually shown. Callers take true to mean the user's action
     * was used up by the ad.
     */
    public boolean ShowIntertitialAd() {
        if(AsCLT.CONSTANTS_SHOW_ADS) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                return true;
            }
        }

        return false;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu reference is saved before the refresh, because RefreshActionBarMenu does
        // nothing while ActionBarMenu is null.
        getMenuInflater().inflate(R.menu.menu_frg_actresultproduct,menu);
        ActionBarMenu = menu;
        RefreshActionBarMenu();
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * An empty PRSID means the scan was never saved, so delete, share and both vote items are
     * hidden and only help stays. A saved scan shows all five items, with vote icons taken from
     * any stored evaluation.
     */
    private void RefreshActionBarMenu() {

        if(ActionBarMenu!=null) {

            if(asProduct!=null) {

                if (ActionBarMenu != null && ActionBarMenu.size() > 0) {

                    if (!asProduct.getPRSID().equals("")) {
                        ActionBarMenu.findItem(R.id.menu_actresultproduct_delete).setVisible(true);
                        ActionBarMenu.findItem(R.id.menu_actresultproduct_shared).setVisible(true);
                        ActionBarMenu.findItem(R.id.menu_actresultproduct_agree).setVisible(true);
                        ActionBarMenu.findItem(R.id.menu_actresultproduct_not_agree).setVisible(true);
                        ActionBarMenu.findItem(R.id.menu_actresultproduct_question).setVisible(true);
                        // Both icons are first reset to unselected, so a stored evaluation can
                        // then mark at most one of them.
                        ActionBarMenu.findItem(R.id.menu_actresultproduct_agree).setIcon(R.drawable.icon_like_unselect);
                        ActionBarMenu.findItem(R.id.menu_actresultproduct_not_agree).setIcon(R.drawable.icon_not_like_unselect);

                        AsHistoryEvaluation evt = new AsHistoryEvaluation(this);
                        // Evaluations are keyed by the category "PRODUCTSCAN" and the product id,
                        // matching what the vote handlers store.
                        Evaluation eval = evt.getEvaluation("PRODUCTSCAN", asProduct.getIdProduct());
                        if (eval != null) {
                            if(eval.getResult().equals("AGREE")) {
                                ActionBarMenu.findItem(R.id.menu_actresultproduct_agree).setIcon(R.drawable.icon_like);
                            }
                            if(eval.getResult().equals("NOTAGREE")) {
                                ActionBarMenu.findItem(R.id.menu_actresultproduct_not_agree).setIcon(R.drawable.icon_not_like);
                            }
                        }

                    } else {
                        ActionBarMenu.findItem(R.id.menu_actresultproduct_delete).setVisible(false);
                        ActionBarMenu.findItem(R.id.menu_actresultproduct_shared).setVisible(false);
                        ActionBarMenu.findItem(R.id.menu_actresultproduct_agree).setVisible(false);
                        ActionBarMenu.findItem(R.id.menu_actresultproduct_not_agree).setVisible(false);
                        ActionBarMenu.findItem(R.id.menu_actresultproduct_question).setVisible(true);
                    }
                }

            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // When an ad is shown, the handler returns true without running the item, so the user must
        // tap again after closing the ad.
        if(!ShowIntertitialAd()) {
            switch (item.getItemId()) {

                case R.id.menu_actresultproduct_agree: {
                    AsHistoryEvaluation evt = new AsHistoryEvaluation(this);
                    // Stores the vote first, then marks agree as selected and clears disagree so
                    // that only the latest vote appears chosen.
                    evt.AddEvaluation("PRODUCTSCAN", "AGREE", asProduct.getIdProduct(), "");

                    if(ActionBarMenu!=null && ActionBarMenu.size()>0) {
                        ActionBarMenu.findItem(R.id.menu_actresultproduct_agree).setIcon(R.drawable.icon_like);
                        ActionBarMenu.findItem(R.id.menu_actresultproduct_not_agree).setIcon(R.drawable.icon_not_like_unselect);
                        Toast.makeText(this, R.string.lib_thanks_cooperation, Toast.LENGTH_LONG).show();
                    }

                    return true;
                }

                case R.id.menu_actresultproduct_delete: {
                    // Deleting needs confirmation; only the positive button removes the photo and
                    // the database row and then leaves the screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.lib_confirm));
                    builder.setMessage(getString(R.string.lib_questions_delete_one));

                    builder.setPositiveButton(getString(R.string.lib_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    try {
                                        // Deletes before leaving; any exception is swallowed, and
                                        // then neither the back call nor the dismiss runs.
                                        DeleteItemHistory(ActResultProduct.this,asProduct.getPRSID(),asProduct.getNameFile());
                                        ActResultProduct.this.onBackPressed();
                                        dialog.dismiss();
                                    } catch (Exception ex) {
                                    }
                                }
                            });

                    builder.setNegativeButton(getString(R.string.lib_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    try {
                                       dialog.dismiss();
                                    } catch (Exception ex) {
                                    }

                                }
                            });
                    AlertDialog alert11 = builder.create();
                    alert11.show();

                    return true;
                }

                case R.id.menu_actresultproduct_not_agree: {
                    AsHistoryEvaluation evt = new AsHistoryEvaluation(this);
                    // Stores the negative vote, updates the icons to match, and then opens the
                    // AsCLT dialog for the same category and product id.
                    evt.AddEvaluation("PRODUCTSCAN", "NOTAGREE", asProduct.getIdProduct(), "");

                    if(ActionBarMenu!=null && ActionBarMenu.size()>0) {
                        ActionBarMenu.findItem(R.id.menu_actresultproduct_agree).setIcon(R.drawable.icon_like_unselect);
                        ActionBarMenu.findItem(R.id.menu_actresultproduct_not_agree).setIcon(R.drawable.icon_not_like);
                    }

                    AsCLT.ShowDialogEvaluationNotAgree(this,"PRODUCTSCAN",asProduct.getIdProduct());

                    return true;
                }

                case R.id.menu_actresultproduct_question: {
                    Intent intent = new Intent(this, ActSliderResume.class);
                    Bundle b = new Bundle();
                    // The slider screen reads TYPE_SLIDER to choose which slide set to show;
                    // HOW_SCAN is passed here.
                    b.putString("TYPE_SLIDER", "HOW_SCAN");
                    intent.putExtras(b);
                    startActivity(intent);
                    return true;
                }

                case R.id.menu_actresultproduct_shared:
                    // Share is visible only when PRSID is set, and that is also when a saved photo
                    // file is likely to exist.
                    Shared_Product(asProduct);
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Like the menu handlers, a shown ad replaces the finish, and true is returned either way
        // so the framework does no navigation of its own.
        if(!ShowIntertitialAd()) {
            this.finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a plain-text summary and, when a saved photo exists, attaches a copy through a
     * FileProvider URI, then opens a chooser so the user picks the target app.
     */
    private void Shared_Product(Product _asProduct) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/html");

        StringBuilder sbtxt = new StringBuilder();

        // Only HARAM, HALAL and MUSHBOOH add a status line; any other status starts the text
        // straight with the additive section.
        if (_asProduct.getStatus() == Product.StatusProduct.HARAM) {
            sbtxt.append(getString(R.string.lib_product_haram) + "\n");
        } else if (_asProduct.getStatus() == Product.StatusProduct.HALAL) {
            sbtxt.append(getString(R.string.lib_product_halal) + "\n");
        } else if (_asProduct.getStatus() == Product.StatusProduct.MUSHBOOH) {
            sbtxt.append(getString(R.string.lib_product_musbooh) + "\n");
        }

        //Agrega los aditivos
        final List<String> lstAdditiveTMP = new ArrayList<>();


        // Uses the same '|' and ';' format as the grid, but prints "code is field0" for each
        // entry. An empty additive text splits into one empty entry, which is skipped, so only the
        // heading is left.
        final String[] atxtAdditives = _asProduct.getTextAddiditive().split("\\|");
        sbtxt.append("\n"+getString(R.string.lib_contains_additives)+":\n");

        for (int ia = 0; ia < atxtAdditives.length; ia++) {

            final String[] A = atxtAdditives[ia].split(";");

            if(A.length>=2) {
                sbtxt.append(A[1].toString() + " " + getString(R.string.lib_is) + " " + A[0].toString() + "\n");
            }
        }

        sbtxt.append("\n\n"+getString(R.string.lib_download_app)+"\n");
        // Adds a store link to the app's listing to the shared text.
        sbtxt.append("https://play.google.com/store/apps/details?id=miratra.muslim.halal.haram.mushbooh\n");


        //Ok, Ya puedo agregar la imagen
        File filesDir = getFilesDir();
        String path = filesDir + "/" +  getResources().getString(R.string.Path_Dir_Photo);
        File photoFile = new File(path, _asProduct.getNameFile());

        //Obtiene la imagen
        if(photoFile.exists()) {

            File externalDir = null;
            // The copy goes to external storage when AsLibGlobal reports it available, otherwise
            // to the app cache dir, in a Path_Dir_Extern subfolder made on demand.
            if (AsLibGlobal.isExternalStorageSDAvailable()) {
                externalDir = Environment.getExternalStorageDirectory();
            } else {
                externalDir = this.getCacheDir();
            }

            File dirExtern = new File (externalDir, getString(R.string.Path_Dir_Extern));
            if(!dirExtern.exists()) {
                dirExtern.mkdirs();
            }

            // Every share uses the same file name, so each share writes over the previous copy.
            File outputDir = new File (dirExtern,"img_shared.jpg");

            //Lo copio al mi carpeta
            AsLibGlobal.CopyFile(photoFile,outputDir);

            try {

                if (outputDir.exists()) {

                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

                    // The authority passed here must match the FileProvider declared in the
                    // manifest, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(this, "miratra.muslim.halal.haram.mushbooh", outputDir);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.setType("image/*");
                }
            } catch (NullPointerException e) {

            }
        }

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, sbtxt.toString());
        startActivity(Intent.createChooser(sendIntent, getString(R.string.app_name)));
    }

    /**
     * Opens FrgDetallAdditive as an Activity with the selected ObjAdditive under the "ObjAdditive"
     * extra; the bundle added after it is empty and adds no extras.
     */
    private void ShowFrgAdditive(Context ctx, ObjAdditive lostemp) {
        final Bundle sBundle = new Bundle();
        final Intent intent = new Intent(ctx, FrgDetallAdditive.class);
        intent.putExtra("ObjAdditive", lostemp);
        intent.putExtras(sBundle);
        ctx.startActivity(intent);
    }

    /**
     * Removes a saved scan by deleting its photo under filesDir/Path_Dir_Photo, when one exists,
     * and then the PRODUCTSCAN row with the given PRSID.
     */
    public void DeleteItemHistory(Context ctx, String IdElement, String FileElement) {

        //Borrar Imagen
        File filesDir = ctx.getFilesDir();
        String path = filesDir + "/" +  ctx.getResources().getString(R.string.Path_Dir_Photo);

        File photoFile = new File(path, FileElement);
        if(photoFile.exists()) {
            photoFile.delete();
        }

        AsDataBase db = new AsDataBase(ctx,false);
        // The id goes through the database helper's ToSql_numeric, which turns it into a numeric
        // SQL literal before it is joined into the statement.
        String sql = "DELETE FROM PRODUCTSCAN WHERE PRSID="+db.ToSql_numeric(IdElement);
        db.ExecuteSQL(sql);

    }

    //
    // Load List Additive
    ////
    private class AsyncTask_ListAdditive extends AsyncTask<String, Integer, Boolean> {
        /**
         * Kept from the constructor, but the task body uses the outer ActResultProduct for assets
         * and for the dialog.
         */
        private Activity activity_Async;
        private ArrayList<HashMap<String, String>> elementList = new ArrayList<>();
        private Dialog dialog_loading;

        public AsyncTask_ListAdditive(Activity activity) {
            activity_Async = activity;

        }

        /**
         * Runs on the UI thread before the background work and shows a non-cancelable loading
         * dialog, so the user cannot use the grid until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {

            //Show Modal Alert
            dialog_loading = new Dialog(ActResultProduct.this);
            dialog_loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_loading.setContentView(R.layout.dialog_loading);
            elementList = new ArrayList<>();

            dialog_loading.setCancelable(false);
            dialog_loading.show();
        }

        /**
         * Parses the asset JSON with Gson straight into the outer activity's lstObjGeneralAdditve
         * field; any exception makes the result false.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            Boolean ok = false;

            try {

                Gson gson = new Gson();
                lstObjGeneralAdditve = gson.fromJson(loadJSONFromAsset(), ListObjAdditive.class);
                ok = true;

            } catch (Exception ex) {
                ok = false;
            }

            return ok;
        }

        /**
         * Only dismisses the dialog and ignores success, so a failed parse shows no message.
         * Exceptions from dismissing are swallowed, for example when the activity has already
         * gone.
         */
        @Override
        protected void onPostExecute(final Boolean success) {

            try {
                dialog_loading.dismiss();
            } catch (Exception e) {

            }

        }

        /**
         * Reads the whole language-specific asset into a string and passes it through
         * AsCLT.ChangethisFile. Any failure returns null.
         */
        public String loadJSONFromAsset() {
            String json = null;
            try {
                InputStream is = null;
                is = getAssets().open("files/hhm_additives_" + AsLibGlobal.getLanguageAppSpecific("en", AsCLT.LANGUAGE_AVAILABLE).toLowerCase().toString() + ".json");
                // The buffer is sized from available() and filled with a single read call, so the
                // method relies on the asset stream giving the whole file at once.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                // The bytes are decoded as UTF-8 before the AsCLT transform.
                json = AsCLT.ChangethisFile((new String(buffer, "UTF-8")));

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return json;
        }

    }

}
