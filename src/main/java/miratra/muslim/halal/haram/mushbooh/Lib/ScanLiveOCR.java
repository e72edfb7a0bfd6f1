/*
 * Holds the state and screen helpers for one live OCR product scan: timing limits, the longest OCR
 * text seen, the OCR line taken as the ingredient block, the additives collected and the highest
 * toxicity level among them. The caller feeds in OCR results through SetStringContentOCR_Debug and
 * setBLOC_OCR, and setBLOC_OCR searches the new lines for ingredient keywords straight away.
 * CheckLevelToxicity fills LevelToxicProduct, and each SetStatus call then shows it through
 * CheckUIStatusLevelToxic. Restart clears the per-scan state and binds the grid to a fresh list,
 * and SendInformation records scan statistics and sends the product out.
 */
package miratra.muslim.halal.haram.mushbooh.Lib;

import android.content.Context;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import miratra.muslim.halal.haram.mushbooh.Activity.GridAdditivesAdapter;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.ObjAdditive;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.Product;
import miratra.muslim.halal.haram.mushbooh.R;

public class ScanLiveOCR {

    //Parameters for scan
    private boolean FinishScan =false;                  //Finish scan & identification product
    /**
     * An empty string means no level has been worked out yet, and CheckUIStatusLevelToxic hides
     * the level image in that case.
     */
    private String LevelToxicProduct ="";               //Highest level toxicity of the product
    private double PARAMETER_MAX_SEARCH_PRODUCT =7;    //Search product Maximum Time
    /**
     * SetCounterTime counts down from this value, so the on-screen counter starts at 13.
     */
    private double PARAMETER_MAX_FINISH_PRODUCT =13;    //Search Finish product Maximum Time
    private double PARAMETER_MINIMUM_ADDITIVE_CHANGE_WAIT =1;   //Minimum Additive change during the Wait state.
    private double PARAMETER_MINIMUM_ADDITIVE_LFINISH =3;   //Minimum Additive for Finish detection Additive.

    private int PARAMETER_DIMEN_IMAGEPICTURE =200;        //Dimension of the image picture
    /**
     * GetNextPoint cycles this through 1, 2, 3, 0, which sets how many dots follow the status
     * text.
     */
    private int NumberPointString=0;     //Variable to communication and display progress
    private List<String> BLOC_OCR = new ArrayList<String>();    //List of lines extracted from the OCR
    /**
     * Holds the longest OCR line so far that contains an ingredient keyword; Restart resets it.
     */
    private String BLOC_OCR_PARTINGREDIENT="";

    private boolean PARAMETER_DETECT = false;                                     //Highlights part of Ingredients! |ok
    /**
     * Both keyword searches match these as case-insensitive substrings, so "INGREDIENTS:" or
     * "Zutaten" both count.
     */
    private String[] PARAMETER_DETECT_INGREDIENTS = {"ingredientes","ingrediente","ingrédients","ingrédient",
                                                "ingredients","ingredient","contiene","contains"
                                                ,"contient","Ingrediënten","zutaten","Inhaltsstoffe"};

    private boolean PARAMETER_DEBUG = false;                                     //For debug OCR, to show all text on screen |ok
    private String PARAMETER_DEBUG_OCR_TEXT="";
    private boolean PARAMETER_DEBUG_OCR_TEXT_CHANGE =false;
    private TextView PARAMETER_DEBUG_TEXTVIEW;                                   //For debugging the OCR and draw with lines |ok

    private boolean StopApp =false;                                     //If stop the application. |ok

    private Context General_Context; //Context of this application
    private List<ObjAdditive> lstObjectAdditiveTMP; //List  for additive product |ok
    private int CurrentNumber=0; //For parsing the CNºº. |ok
    private AsUser General_AsUser;//Used SP

    //Object for User Interface
    private TextView TextView_indicator; //Status wait,analyzer,log text type.
    private TextView TextView_counter; //Status counter of time Scan Product.
    private ImageView ImgView_LevelToxic; //For Level Toxicity picture

    public ScanLiveOCR(Context c, TextView textView_debug, TextView textView_indicator, TextView textView_counter, ImageView imageView_level_toxic) {

        General_Context=c;
        FinishScan =false;
        CurrentNumber=0;
        // Starts empty; Restart later replaces it with a new list bound to the grid.
        lstObjectAdditiveTMP= new ArrayList<ObjAdditive>();

        //Settings Field
        this.PARAMETER_DEBUG_TEXTVIEW = textView_debug;
        this.TextView_indicator = textView_indicator;
        this.TextView_counter = textView_counter;
        this.ImgView_LevelToxic = imageView_level_toxic;

        if (textView_debug!=null)
        {
            // PARAMETER_DEBUG starts false and no setter changes it, so a supplied debug view is
            // made invisible here.
            if (PARAMETER_DEBUG)
                textView_debug.setVisibility(TextView.VISIBLE);
            else
                textView_debug.setVisibility(TextView.INVISIBLE);
        }
        //Settings SharePreferences;
        this.General_AsUser= new AsUser(c);
    }
    //Restart all propreties for again to scan
    public void  Restart(GridView gdv_list_Additives)
    {
        PARAMETER_DEBUG_OCR_TEXT ="";
        BLOC_OCR_PARTINGREDIENT ="";
        if (lstObjectAdditiveTMP!= null)
        {
            // Clearing the old list empties it for anything still holding that reference, such as
            // an earlier adapter, before a new list replaces it.
            if (lstObjectAdditiveTMP.size()>0)
                lstObjectAdditiveTMP.clear();
        }
        lstObjectAdditiveTMP= new ArrayList<ObjAdditive>();
        CurrentNumber=0;
        LevelToxicProduct="";
        setFinishScan(false);

        // The grid shows the new list, so additives later added to lstObjectAdditiveTMP are the
        // ones this adapter gets.
        gdv_list_Additives.setAdapter(new GridAdditivesAdapter(General_Context, lstObjectAdditiveTMP));
    }

    /*Search detect part of Ingredients* */
    public boolean isFindPartProductIngredient(){

        boolean partIngredientFind=false;

        // Stops at the first keyword found anywhere in the stored OCR text; both sides are
        // upper-cased so case does not matter.
        for (int i=0; i<PARAMETER_DETECT_INGREDIENTS.length && partIngredientFind==false; i++)
            if(PARAMETER_DEBUG_OCR_TEXT.toUpperCase().toString().contains((PARAMETER_DETECT_INGREDIENTS[i]).toUpperCase().toString()))
                partIngredientFind=true;

        return partIngredientFind;
    }

    //**Methods fot UI
    public void SetStatusSearch()
    {
        TextView_indicator.setVisibility(TextView.VISIBLE);
        // Each status call moves the dot counter on, so repeated calls animate the text as ".",
        // "..", "..." and then no dots.
        TextView_indicator.setText(General_Context.getResources().getString(R.string.lib_search) + GetNextPoint());
        CheckUIStatusLevelToxic();
    }
    public void SetStatusWait()
    {
        TextView_indicator.setVisibility(TextView.VISIBLE);
        TextView_indicator.setText(General_Context.getResources().getString(R.string.lib_wait) + GetNextPoint());
        CheckUIStatusLevelToxic();
    }
    public void SetStatusAnalyzer()
    {
        TextView_indicator.setVisibility(TextView.VISIBLE);
        TextView_indicator.setText(General_Context.getResources().getString(R.string.lib_analyzer) + GetNextPoint());
        CheckUIStatusLevelToxic();
    }
    public void SetStatus_None()
    {
        TextView_indicator.setVisibility(TextView.GONE);
        TextView_indicator.setText("");
        TextView_counter.setText("");
        TextView_counter.setVisibility(TextView.GONE);

    }
    public void CheckUIStatusLevelToxic()
    {
        if (ImgView_LevelToxic !=null)
        {
            if (!(LevelToxicProduct.equals("")))
            {
                ImgView_LevelToxic.setVisibility(ImageView.VISIBLE);
                ImgView_LevelToxic.setImageResource(AsCLT.GetImageLevelToxity(LevelToxicProduct));
            } else ImgView_LevelToxic.setVisibility(ImageView.GONE);
        }
    }
    public void SetCounterTime(double currentTime)
    {
        TextView_counter.setVisibility(TextView.VISIBLE);
        // The cast truncates toward zero: currentTime 4.6 gives 8.4, shown as 8, and 13.5 gives
        // -0.5, still shown as 0. Only from 14 onward is the result negative, which hides the
        // counter.
        int newTimer = (int)(PARAMETER_MAX_FINISH_PRODUCT - currentTime); if (newTimer >=0)
        {
            TextView_counter.setText(String.valueOf(newTimer));
        }
        else
        {
            TextView_counter.setText("");
            TextView_counter.setVisibility(TextView.GONE);
        }
    }
    public String GetNextPoint()
    {
        // Pre-increment runs before the test, so 3 becomes 4 and resets to 0, giving the cycle 1,
        // 2, 3, 0.
        if(++NumberPointString>3)NumberPointString=0;

        String tmpPoint="";

        for (int i=0; i<NumberPointString; i++)
            tmpPoint+=".";
        return tmpPoint;

    }
    public void SetTextView_Debug(String value)
    {
        try
        {
            // The debug view can be null when the constructor got none; any exception from setText
            // is swallowed so the scan goes on.
            if (PARAMETER_DEBUG_TEXTVIEW !=null)
            {
                PARAMETER_DEBUG_TEXTVIEW.setText(value);
            }
        }
        catch (Exception ex){}

    }
    //**Control Setter Variable
    public  void SetStringContentOCR_Debug(String value){

        if (PARAMETER_DEBUG_OCR_TEXT !=null)
        {
            // Keeps the new OCR text only if it is strictly longer, so the stored text is the
            // longest read so far. The change flag stays set until the caller clears it through
            // setPARAMETER_DEBUG_OCR_TEXT_CHANGE.
            if (value.length()>PARAMETER_DEBUG_OCR_TEXT.length())
            {
                PARAMETER_DEBUG_OCR_TEXT =value;
                PARAMETER_DEBUG_OCR_TEXT_CHANGE =true;
            }
        }else  PARAMETER_DEBUG_OCR_TEXT =value;
    }
    public  String getStringContentOCR_Debug(){
        return PARAMETER_DEBUG_OCR_TEXT;
    }
    public  TextView getTextViewDebug(){
        return PARAMETER_DEBUG_TEXTVIEW;
    }

    public  void SendInformation(AsUser myUser, Product productScan)
    {
        //1) FIRST - ADD STATISTICS!!!
        if (productScan.getStatus().equals(Product.StatusProduct.NONE))
            General_AsUser.AddScanKO();
        else
            General_AsUser.AddScanOK();

        //2) SECOND - SEND HOME - Server!!!
        try
        {
            // Any exception or OutOfMemoryError from the send is swallowed, so a failure here does
            // not end the scan flow.
            AsCLT.SendDataProductScanServerMiraTra(General_Context.getString(R.string.User_Server), General_Context.getString(R.string.UserPwd_Server),myUser, productScan);

        }catch (OutOfMemoryError outOfMemoryError)
        {

        }
        catch (Exception e)
        {

        }
    }
    /**GET HIGHER Level TOXICY for each product*/
    public  void CheckLevelToxicity(List<ObjAdditive> myList)
    {
        try
        {
            LevelToxicProduct="";

            // With a null argument the additives collected in this object are ranked instead.
            if(myList==null) myList= lstObjectAdditiveTMP;
            if (myList !=null && myList.size()>0)
            {
                // The first additive sets the starting level and its rank. A later one replaces it
                // only if its rank from GetNumberLevelToxity is strictly higher, so ties keep the
                // earlier one: ranks 1, 3, 3 give the level of the second additive.
                int HigherNumber=-1;
                for (int i=0; i<myList.size(); i++)
                {
                    if (LevelToxicProduct =="")
                    {
                        LevelToxicProduct = myList.get(i).getLevelToxic();
                        HigherNumber= AsCLT.GetNumberLevelToxity(LevelToxicProduct);
                    }
                    else
                    {
                        int current= AsCLT.GetNumberLevelToxity(myList.get(i).getLevelToxic());

                        if (current>HigherNumber)
                        {
                            LevelToxicProduct=myList.get(i).getLevelToxic();
                            HigherNumber= current;
                        }
                    }
                }
            }
        }catch (Exception ex)
        {
            // Any failure leaves the level empty, so CheckUIStatusLevelToxic hides the image
            // rather than show a partial result.
            LevelToxicProduct="";
        }
    }
    /***************************************************************************************************************************************
     ***************************************************************  Getter & Setter  *****************************************************
     ***************************************************************************************************************************************/

    public boolean isFinishScan() {
        return FinishScan;
    }

    public void setFinishScan(boolean finishScan) {
        // Restart sets this back to false for each new scan.
        FinishScan = finishScan;
    }

    public int getCurrentNumber() {
        return CurrentNumber;
    }

    public void setCurrentNumber(int currentNumber) {
        CurrentNumber = currentNumber;

    }

    public List<ObjAdditive> getLstObjectAdditiveTMP() {
        return lstObjectAdditiveTMP;
    }

    public void setLstObjectAdditiveTMP(List<ObjAdditive> lstObjectAdditiveTMP) {
        // Replaces only the reference; a grid adapter made by Restart keeps the list it was given.
        this.lstObjectAdditiveTMP = lstObjectAdditiveTMP;
    }

    public boolean isStopApp() {
        return StopApp;
    }

    public void setStopApp(boolean stopApp) {
        StopApp = stopApp;
    }

    public double getPARAMETER_MAX_SEARCH_PRODUCT() {
        return PARAMETER_MAX_SEARCH_PRODUCT;
    }

    public double getPARAMETER_MAX_FINISH_PRODUCT() {
        return PARAMETER_MAX_FINISH_PRODUCT;
    }

    public double getPARAMETER_MINIMUM_ADDITIVE_CHANGE_WAIT() {
        return PARAMETER_MINIMUM_ADDITIVE_CHANGE_WAIT;
    }

    public double getPARAMETER_MINIMUM_ADDITIVE_LFINISH() {
        return PARAMETER_MINIMUM_ADDITIVE_LFINISH;
    }

    public int getPARAMETER_DIMEN_IMAGEPICTURE() {
        return PARAMETER_DIMEN_IMAGEPICTURE;
    }

    public boolean isPARAMETER_DETECT() {
        return PARAMETER_DETECT;
    }

    public String[] getPARAMETER_DETECT_INGREDIENTS() {
        return PARAMETER_DETECT_INGREDIENTS;
    }

    public boolean isPARAMETER_DEBUG() {
        return PARAMETER_DEBUG;
    }

    public String getPARAMETER_DEBUG_OCR_TEXT() {
        return PARAMETER_DEBUG_OCR_TEXT;
    }

    public TextView getPARAMETER_DEBUG_TEXTVIEW() {
        return PARAMETER_DEBUG_TEXTVIEW;
    }

    public AsUser getGeneral_AsUser() {
        return General_AsUser;
    }

    public String getLevelToxicProduct() {
        return LevelToxicProduct;
    }

    public void setLevelToxicProduct(String levelToxicProduct) {
        LevelToxicProduct = levelToxicProduct;
    }

    public boolean isPARAMETER_DEBUG_OCR_TEXT_CHANGE() {
        return PARAMETER_DEBUG_OCR_TEXT_CHANGE;
    }

    public void setPARAMETER_DEBUG_OCR_TEXT_CHANGE(boolean PARAMETER_DEBUG_OCR_TEXT_CHANGE) {
        this.PARAMETER_DEBUG_OCR_TEXT_CHANGE = PARAMETER_DEBUG_OCR_TEXT_CHANGE;
    }

    public List<String> getBLOC_OCR() {
        return BLOC_OCR;
    }

    public void setBLOC_OCR(List<String> BLOC_OCR) {
        this.BLOC_OCR = BLOC_OCR;
        // Setting new lines runs the ingredient search at once, so BLOC_OCR_PARTINGREDIENT always
        // reflects the latest block passed in.
        SearchPartIngredientBLOC_OCR();
    }

    public void SearchPartIngredientBLOC_OCR(){
        if (BLOC_OCR!= null)
        {
            if (BLOC_OCR.size()>0)
            {
                boolean FindNewIngredient=false;
                // The outer loop walks the lines and the inner loop walks the keywords, and both
                // stop once a line is accepted. A line is accepted if it contains a keyword and is
                // at least as long as the stored block. If the stored block has 40 characters,
                // "Ingredients: sugar" with 18 is skipped and the later lines are still checked.
                for (int i_min=0; i_min<BLOC_OCR.size()  && FindNewIngredient==false; i_min++ )
                {
                    for (int i_max=0; i_max<PARAMETER_DETECT_INGREDIENTS.length  && FindNewIngredient==false; i_max++)
                    {
                        if (BLOC_OCR.get(i_min).toLowerCase().toString().indexOf(PARAMETER_DETECT_INGREDIENTS[i_max].toLowerCase().toString())>=0 && BLOC_OCR_PARTINGREDIENT.length() <=BLOC_OCR.get(i_min).toString().length())
                        {
                            BLOC_OCR_PARTINGREDIENT= BLOC_OCR.get(i_min).toString();
                            // Each accepted line is logged so the chosen ingredient block can be
                            // followed while scanning.
                            AsLibGlobal.Log(">>>> ENTRY : " + BLOC_OCR_PARTINGREDIENT);
                            FindNewIngredient=true;
                        }
                    }
                }
            }
        }
    }

    public String getBLOC_OCR_PARTINGREDIENT() {
        return BLOC_OCR_PARTINGREDIENT;
    }

    public void setBLOC_OCR_PARTINGREDIENT(String BLOC_OCR_PARTINGREDIENT) {
        // Setting this directly skips the keyword search, so the caller must pass a value
        // consistent with BLOC_OCR.
        this.BLOC_OCR_PARTINGREDIENT = BLOC_OCR_PARTINGREDIENT;
    }



}
