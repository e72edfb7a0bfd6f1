/*
 * Keeps one user's app profile as a single object and saves it as JSON in a private app file. The
 * profile holds identity, device and version info, usage and scan counters, an error log,
 * marketing flags, premium, trial and coupon state, and custom additive statuses. The constructor
 * loads that file or, when it is missing or empty, fills defaults and writes them at once. Each
 * Add, Update and Delete method changes memory and then rewrites the whole file through Save,
 * while plain setters change memory only. Loading resets everything to defaults first and then
 * overlays the stored values.
 */
package miratra.muslim.halal.haram.mushbooh.Lib;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import miratra.muslim.halal.haram.mushbooh.NotificationPush.Lib.ShowNotification;
import miratra.muslim.halal.haram.mushbooh.ObjAdditive.CustomStatusAdditive;

/**
 * Marked Serializable, but the on-disk form is Gson JSON; transient fields are skipped by both
 * Java serialization and Gson.
 */
public class AsUser implements Serializable {

    /**
     * The empty string only lasts until DefaultValue runs during loading; it then becomes a random
     * UUID, or the stored id when the file has one.
     */
    private String IdUser = "";

    /**
     * Only AddNewEntryAPP and AddNewEntryAPPWithoutCon increment these counters, and both save
     * immediately.
     */
    private long NumberEntryAPP;
    private long NumberEntryAPPWithoutCon;

    private long ScanOK;
    private long ScanKO;

    private String AndroidId;
    private String VersionAndroid;
    private String VersionApp;
    private String LanguageDevice;

    private Date FirstDateLaunch;

    private boolean WidgetSimple = false;

    /**
     * Each entry is the current date from AsLibGlobal.getDateNow, a hyphen, then the message;
     * AddLogError keeps the list at roughly 3000 entries.
     */
    private List<String> ListLogError = new ArrayList<>();

    private String Email;
    private boolean Marketing_RateApp;
    private boolean Marketing_Facebook;
    private String Marketing_QuestionPremium;
    private ShowNotification LastNotification;

    private long Last_SendUserInServer;

    private boolean PremiumActive = false;
    private String PremiumType = "";
    private String PremiumTimestamp = "";
    /**
     * Only AddTransactionPremium appends to this list; nothing in this class removes entries from
     * it.
     */
    private List<TransactionPremium> lstTrasactionPremium;

    private long TrialDt;
    private int TrialNum;

    private long CouponDt;
    private int CouponNumberDay;
    private String CouponId;

    /**
     * Entries are matched by getId when replacing or deleting, but by getCodeAdditive when looking
     * one up or testing for one.
     */
    private List<CustomStatusAdditive> lstCustomStatusAdditives;

    //PARAMETERS GLOBAL
    private transient String NAME_FILE = "AsUser_Data";
    /**
     * Stored as 1 when the AsCLT flag is true and 0 otherwise; DefaultValue sets it again from the
     * flag at load time.
     */
    private int Control_CONSTANTS_SHOW_ADS = AsCLT.CONSTANTS_SHOW_ADS ? 1 : 0 ;
    private int Control_CONSTANTS_IS_USERPREMIUM = AsCLT.CONSTANTS_IS_USERPREMIUM ? 1 : 0 ;
    /**
     * Save, LoadObject and DefaultValue all use this context for file access, version lookup and
     * the content resolver.
     */
    private transient Context General_Context;

    public AsUser(Context context){
        // The context must be set before LoadObject runs, because loading reads the file and may
        // write it through this context.
        General_Context = context;
        LoadObject();
    }

    /**
     * Each counter method writes the whole file once per call, so ten calls mean ten full
     * rewrites.
     */
    public void AddNewEntryAPP() {
        NumberEntryAPP++;
        Save();
    }

    public void AddNewEntryAPPWithoutCon() {
        NumberEntryAPPWithoutCon++;
        Save();
    }

    public void AddScanOK() {
        ScanOK++;
        Save();
    }

    public void AddScanKO() {
        ScanKO++;
        Save();
    }

    /**
     * Each call rewrites the whole file with the full object in Gson's default format, including
     * both Control_ fields, which are not transient. NAME_FILE and General_Context are transient,
     * so they are never written. An IOException is only logged, so the caller never learns that a
     * save failed; the file is closed either way.
     */
    public void Save(){
        Gson gson = new Gson();
        String gsonString = gson.toJson(this);
        try (FileOutputStream fOut = General_Context.openFileOutput(NAME_FILE,
                    Context.MODE_PRIVATE)) {
            fOut.write(gsonString.getBytes());
        }catch (IOException e){
            AsLibGlobal.Log("ERROR-Save:" + e.getMessage());
        }
    }

    /**
     * Chooses between first-time setup and restoring: a missing file or an empty read both lead to
     * CreationFirstTimeUserParameters, which also writes the file. Any exception is only logged,
     * so the object keeps whatever state it reached before the failure, and nothing is saved.
     */
    public void LoadObject(){
        try{

            File fileCompleta = General_Context.getFileStreamPath(NAME_FILE);

            if (fileCompleta.exists()){
                String json = getStringFromFile(fileCompleta.getPath());
                // getStringFromFile appends a newline after every line, so any file with content
                // gives a non-empty string; only a zero-length file reaches this branch.
                if (json.equals("")){
                    CreationFirstTimeUserParameters();
                }else{
                    LoadUserParamerter(json);
                }
            }else{
                CreationFirstTimeUserParameters();
            }

        }catch (IOException io){
            AsLibGlobal.Log("ERROR-LoadObject:" + io.getMessage());
        }catch (Exception e){
            AsLibGlobal.Log("ERROR-LoadObject:" + e.getMessage());
        }
    }

    /**
     * Produces the same fields as Save, but dates use the pattern yyyy-MM-dd HH:mm:ss instead of
     * Gson's default date format, so this text and the file contents can differ.
     */
    public String toJSON(){
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
        Gson gson = gsonb.create();
        return gson.toJson(this);
    }

    /**
     * Resets every persisted field in memory and writes nothing; callers that need the defaults on
     * disk call Save afterwards, as CreationFirstTimeUserParameters does.
     */
    public void DefaultValue(){
        // A new random id on every call; it survives only on first creation, since
        // LoadUserParamerter replaces it with the stored id when one exists.
        IdUser = UUID.randomUUID().toString();

        VersionApp = AsLibGlobal.GetVersionApp(General_Context);
        LanguageDevice = AsLibGlobal.getLanguageDevice();
        FirstDateLaunch = new Date();
        VersionAndroid = AsLibGlobal.GetAndroidVersion();

        try {
            // If reading the setting throws, the fallback below is the literal four-letter text
            // NULL, not a null reference.
            AndroidId = Settings.Secure.getString(General_Context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            AndroidId = "NULL";
        }

        // Starts at 1 rather than 0, so the launch that creates the profile is already counted.
        NumberEntryAPP = 1;
        NumberEntryAPPWithoutCon = 0;

        ScanOK = 0;
        ScanKO = 0;

        WidgetSimple = false;

        ListLogError = new ArrayList<>();

        Email = "";

        Marketing_RateApp = false;
        Marketing_Facebook = false;
        Marketing_QuestionPremium = "";

        // The send time starts as the value AsLibGlobal.getTimeStampSegons gives for the moment of
        // creation.
        Last_SendUserInServer = AsLibGlobal.getTimeStampSegons(new Date());
        PremiumActive = false;
        PremiumType = "";
        PremiumTimestamp = "";
        lstTrasactionPremium = new ArrayList<>();

        // TrialDt and the coupon fields start at -1, and TrialNum starts at 3.
        TrialDt = -1;
        TrialNum = 3;

        CouponDt = -1;
        CouponNumberDay = -1;
        CouponId = "";

        LastNotification = null;

        Control_CONSTANTS_SHOW_ADS = AsCLT.CONSTANTS_SHOW_ADS ? 1 : 0 ;
        Control_CONSTANTS_IS_USERPREMIUM = AsCLT.CONSTANTS_IS_USERPREMIUM ? 1 : 0 ;

        lstCustomStatusAdditives = new ArrayList<>();
    }

    /**
     * DefaultValue must run before Save; otherwise the file would get the empty field
     * initializers.
     */
    public void CreationFirstTimeUserParameters(){
        DefaultValue();
        Save();
    }

    /**
     * DefaultValue runs first so every field starts from a fresh value. AndroidId, VersionAndroid,
     * VersionApp, LanguageDevice and both Control_ fields are never copied from the JSON below,
     * so after a load they hold the current device and build values. Any reference
     * field that comes back null from the JSON keeps its default.
     */
    public void LoadUserParamerter(String json){
        DefaultValue();

        Gson gson = new Gson();
        // Gson builds a separate AsUser here without running this constructor; its values are only
        // read through getters and copied onto this instance.
        AsUser data = gson.fromJson(json,AsUser.class);

        IdUser = (data.getIdUser() != null) ? data.getIdUser() : IdUser;
        FirstDateLaunch = (data.getFirstDateLaunch() != null) ? data.getFirstDateLaunch() : FirstDateLaunch;

        NumberEntryAPP = AsLibGlobal.isNumeric(String.valueOf(data.getNumberEntryAPP())) ?
                data.getNumberEntryAPP() : NumberEntryAPP;
        NumberEntryAPPWithoutCon = AsLibGlobal.isNumeric(String.valueOf(data.getNumberEntryAPPWithoutCon())) ?
                data.getNumberEntryAPPWithoutCon() : NumberEntryAPPWithoutCon;
        ScanOK = AsLibGlobal.isNumeric(String.valueOf(data.getScanOK())) ?
                data.getScanOK() : ScanOK;
        ScanKO = AsLibGlobal.isNumeric(String.valueOf(data.getScanKO())) ?
                data.getScanKO() : ScanKO;

        // Copied with no check, so a stored file lacking this key gives false, which matches the
        // default.
        WidgetSimple = data.isWidgetSimple();

        Last_SendUserInServer = AsLibGlobal.isNumeric(String.valueOf(data.getLast_SendUserInServer())) ?
                data.getLast_SendUserInServer() : Last_SendUserInServer;

        ListLogError = (data.getListLogError() != null) ? data.getListLogError() : ListLogError;

        Email = (data.getEmail() != null) ? data.getEmail() : Email;

        Marketing_RateApp = AsLibGlobal.isBool(String.valueOf(data.isMarketing_RateApp())) ?
                data.isMarketing_RateApp() : Marketing_RateApp;
        Marketing_Facebook = AsLibGlobal.isBool(String.valueOf(data.isMarketing_Facebook())) ?
                data.isMarketing_Facebook() : Marketing_Facebook;
        Marketing_QuestionPremium = (data.getMarketing_QuestionPremium() != null) ?
                data.getMarketing_QuestionPremium() : Marketing_QuestionPremium;

        PremiumActive = AsLibGlobal.isBool(String.valueOf(data.isPremiumActive())) ?
                data.isPremiumActive() : PremiumActive;
        PremiumType = (data.getPremiumType() != null) ? data.getPremiumType() : PremiumType;
        PremiumTimestamp = (data.getPremiumTimestamp() != null) ? data.getPremiumTimestamp() : PremiumTimestamp;
        lstTrasactionPremium = (data.getLstTrasactionPremium() != null) ?
                data.getLstTrasactionPremium() : lstTrasactionPremium;

        TrialDt = AsLibGlobal.isNumeric(String.valueOf(data.getTrialDt())) ? data.getTrialDt() : TrialDt;
        TrialNum = AsLibGlobal.isNumeric(String.valueOf(data.getTrialNum())) ? data.getTrialNum() : TrialNum;
        CouponDt = AsLibGlobal.isNumeric(String.valueOf(data.getCouponDt())) ? data.getCouponDt() : CouponDt;
        CouponNumberDay = AsLibGlobal.isNumeric(String.valueOf(data.getCouponNumberDay())) ? data.getCouponNumberDay() : CouponNumberDay;
        CouponId = (data.getCouponId() != null) ? data.getCouponId() : CouponId;

        LastNotification = (data.getLastNotification() != null) ?  data.getLastNotification() : LastNotification;

        lstCustomStatusAdditives = (data.getLstCustomStatusAdditives() != null) ? data.getLstCustomStatusAdditives() : lstCustomStatusAdditives;

    }

    /**
     * A null list is replaced first so that old files holding null still accept entries. Worked
     * example: with 3001 entries the size test passes, two are removed to give 2999, and the add
     * brings it to 3000. The next call adds without trimming to 3001, so the list settles between
     * 3000 and 3001.
     */
    public void AddLogError(String log){
        if(ListLogError == null){
            ListLogError = new ArrayList<>();
        }
        if(ListLogError.size() > 3000){
            // drop the two oldest entries
            ListLogError.remove(0);
            ListLogError.remove(0);
        }
        ListLogError.add(AsLibGlobal.getDateNow() + "-" + log);
        Save();
    }

    /**
     * Reads the whole file as text through convertStreamToString; read errors propagate to
     * LoadObject, which logs them.
     */
    private String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Joins lines with a newline after each one, so Windows line breaks become plain newlines and
     * the result always ends with a newline when the file has content. Bytes are decoded with the
     * platform default charset, the same one String.getBytes uses in Save.
     */
    private String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Appends without checking for duplicates, so the same transaction added twice is stored
     * twice, then saves.
     */
    public void AddTransactionPremium(TransactionPremium t){
        if(lstTrasactionPremium == null){
            lstTrasactionPremium = new ArrayList<>();
        }
        lstTrasactionPremium.add(t);
        Save();
    }

    /**
     * Acts as insert-or-replace keyed by getId: a matching entry is overwritten in place, keeping
     * its position; otherwise the new one goes to the end. The null check must come first because
     * the index lookup walks the list.
     */
    public void UpdateCustomStatusAdditive(CustomStatusAdditive cs){
        if(lstCustomStatusAdditives == null){
            lstCustomStatusAdditives = new ArrayList<>();
        }
        int index = GetIndexLstCustomStatusAdditive(cs.getId());
        if(index >= 0){
            lstCustomStatusAdditives.set(index , cs);
        }else{
            lstCustomStatusAdditives.add(cs);
        }
        Save();
    }

    /**
     * Removes only the first entry whose id matches; the file is rewritten even when nothing was
     * removed.
     */
    public void DeleteCustomStatusAdditive(CustomStatusAdditive cs){
        int index = GetIndexLstCustomStatusAdditive(cs.getId());
        if(index >= 0){
            lstCustomStatusAdditives.remove(index);
        }
        Save();
    }

    /**
     * Returns the position of the first entry whose getId equals idCustom, or -1 when none
     * matches; the flag stops the loop at the first hit.
     */
    public int GetIndexLstCustomStatusAdditive(String idCustom){
        int result = -1;
        boolean getIt = false;
        for (int i = 0; !getIt && i < lstCustomStatusAdditives.size(); i++){
            if(lstCustomStatusAdditives.get(i).getId().equals(idCustom)){
                getIt = true;
                result = i;
            }
        }
        return result;
    }

    /**
     * Returns the first entry whose getCodeAdditive equals code, or null when no entry matches.
     */
    public CustomStatusAdditive GetCustomStatusAdditive_FromCode(String code){
        boolean getIt = false;
        CustomStatusAdditive result = null;
        for (int i = 0; !getIt && i < lstCustomStatusAdditives.size(); i++){
            if(lstCustomStatusAdditives.get(i).getCodeAdditive().equals(code)){
                getIt = true;
                result = lstCustomStatusAdditives.get(i);
            }
        }
        return result;
    }


    /**
     * Same scan as GetCustomStatusAdditive_FromCode, but answers only whether a matching code
     * exists.
     */
    public boolean ExistLstCustomStatusAdditive(String Code){
        boolean getIt = false;
        for (int i = 0; !getIt && i < lstCustomStatusAdditives.size(); i++){
            if(lstCustomStatusAdditives.get(i).getCodeAdditive().equals(Code)){
                getIt = true;
            }
        }
        return getIt;
    }

    /**
     * Getters and setters below only read or change memory; a change made through a setter reaches
     * the file only on the next Save, which the Add, Update and Delete methods trigger.
     */
    public String getIdUser() {
        return IdUser;
    }

    public void setIdUser(String idUser) {
        IdUser = idUser;
    }

    public long getNumberEntryAPP() {
        return NumberEntryAPP;
    }

    public void setNumberEntryAPP(long numberEntryAPP) {
        NumberEntryAPP = numberEntryAPP;
    }

    public long getScanOK() {
        return ScanOK;
    }

    public void setScanOK(long scanOK) {
        ScanOK = scanOK;
    }

    public long getScanKO() {
        return ScanKO;
    }

    public void setScanKO(long scanKO) {
        ScanKO = scanKO;
    }

    public String getAndroidId() {
        return AndroidId;
    }

    public void setAndroidId(String androidId) {
        AndroidId = androidId;
    }

    public String getVersionAndroid() {
        return VersionAndroid;
    }

    public void setVersionAndroid(String versionAndroid) {
        VersionAndroid = versionAndroid;
    }

    public String getVersionApp() {
        return VersionApp;
    }

    public void setVersionApp(String versionApp) {
        VersionApp = versionApp;
    }

    public Date getFirstDateLaunch() {
        return FirstDateLaunch;
    }

    public void setFirstDateLaunch(Date firstDateLaunch) {
        FirstDateLaunch = firstDateLaunch;
    }

    public String getLanguageDevice() {
        return LanguageDevice;
    }

    public void setLanguageDevice(String languageDevice) {
        LanguageDevice = languageDevice;
    }

    public boolean isWidgetSimple() {
        return WidgetSimple;
    }

    public void setWidgetSimple(boolean widgetSimple) {
        WidgetSimple = widgetSimple;
    }

    public List<String> getListLogError() {
        return ListLogError;
    }

    public void setListLogError(List<String> listLogError) {
        ListLogError = listLogError;
    }

    public long getNumberEntryAPPWithoutCon() {
        return NumberEntryAPPWithoutCon;
    }

    public void setNumberEntryAPPWithoutCon(long numberEntryAPPWithoutCon) {
        NumberEntryAPPWithoutCon = numberEntryAPPWithoutCon;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public boolean isMarketing_RateApp() {
        return Marketing_RateApp;
    }

    public void setMarketing_RateApp(boolean marketing_RateApp) {
        Marketing_RateApp = marketing_RateApp;
    }

    public boolean isMarketing_Facebook() {
        return Marketing_Facebook;
    }

    public void setMarketing_Facebook(boolean marketing_Facebook) {
        Marketing_Facebook = marketing_Facebook;
    }

    public boolean isPremiumActive() {
        return PremiumActive;
    }

    public void setPremiumActive(boolean premiumActive) {
        PremiumActive = premiumActive;
    }

    public String getPremiumType() {
        return PremiumType;
    }

    public void setPremiumType(String premiumType) {
        PremiumType = premiumType;
    }

    public String getPremiumTimestamp() {
        return PremiumTimestamp;
    }

    public void setPremiumTimestamp(String premiumTimestamp) {
        PremiumTimestamp = premiumTimestamp;
    }

    public List<TransactionPremium> getLstTrasactionPremium() {
        return lstTrasactionPremium;
    }

    public void setLstTrasactionPremium(List<TransactionPremium> lstTrasactionPremium) {
        this.lstTrasactionPremium = lstTrasactionPremium;
    }

    public long getTrialDt() {
        return TrialDt;
    }

    public void setTrialDt(long trialDt) {
        TrialDt = trialDt;
    }

    public int getTrialNum() {
        return TrialNum;
    }

    public void setTrialNum(int trialNum) {
        TrialNum = trialNum;
    }

    public long getCouponDt() {
        return CouponDt;
    }

    public void setCouponDt(long couponDt) {
        CouponDt = couponDt;
    }

    public int getCouponNumberDay() {
        return CouponNumberDay;
    }

    public void setCouponNumberDay(int couponNumberDay) {
        CouponNumberDay = couponNumberDay;
    }

    public String getCouponId() {
        return CouponId;
    }

    public void setCouponId(String couponId) {
        CouponId = couponId;
    }

    public int getControl_CONSTANTS_SHOW_ADS() {
        return Control_CONSTANTS_SHOW_ADS;
    }

    public void setControl_CONSTANTS_SHOW_ADS(int control_CONSTANTS_SHOW_ADS) {
        Control_CONSTANTS_SHOW_ADS = control_CONSTANTS_SHOW_ADS;
    }

    public int getControl_CONSTANTS_IS_USERPREMIUM() {
        return Control_CONSTANTS_IS_USERPREMIUM;
    }

    public void setControl_CONSTANTS_IS_USERPREMIUM(int control_CONSTANTS_IS_USERPREMIUM) {
        Control_CONSTANTS_IS_USERPREMIUM = control_CONSTANTS_IS_USERPREMIUM;
    }

    public String getMarketing_QuestionPremium() {
        return Marketing_QuestionPremium;
    }

    public void setMarketing_QuestionPremium(String marketing_QuestionPremium) {
        Marketing_QuestionPremium = marketing_QuestionPremium;
    }

    public ShowNotification getLastNotification() {
        return LastNotification;
    }

    public void setLastNotification(ShowNotification lastNotification) {
        LastNotification = lastNotification;
    }

    public long getLast_SendUserInServer() {
        return Last_SendUserInServer;
    }

    public void setLast_SendUserInServer(long last_SendUserInServer) {
        Last_SendUserInServer = last_SendUserInServer;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object and are written
     * by the next Save.
     */
    public List<CustomStatusAdditive> getLstCustomStatusAdditives() {
        return lstCustomStatusAdditives;
    }

    /**
     * Replaces the list reference without saving; a null passed here leaves the lookup methods
     * with no list to scan.
     */
    public void setLstCustomStatusAdditives(List<CustomStatusAdditive> lstCustomStatusAdditives) {
        this.lstCustomStatusAdditives = lstCustomStatusAdditives;
    }
}
