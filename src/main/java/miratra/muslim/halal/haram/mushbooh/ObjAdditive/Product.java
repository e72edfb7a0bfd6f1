/*
 * Carries one scanned product through analysis: an id, the user and a PRSID value, the capture
 * date, the image as Base64 text and as an in-memory Bitmap, the OCR text and its blocks, a
 * barcode, additive text, and the resulting halal status with its detail, reason and toxicity
 * level. toJSON turns it into a string with Gson, and GetStatusProduct maps a status word back to
 * the enum.
 */
package miratra.muslim.halal.haram.mushbooh.ObjAdditive;

import android.graphics.Bitmap;

import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Product implements Serializable {

    // ######  ATTRIBUTE   ######
    private  String IdProduct;
    private  String IdUser;
    private  String PRSID;

    private Date date;

    private String ImageBase64;
    /**
     * transient keeps the Bitmap out of both Java serialization and Gson output. After either
     * round trip it is null, and only ImageBase64 carries the image.
     */
    private transient Bitmap bitmap;
    private String NameFile;
    private  String TextAddiditive;
    private StatusProduct Status; // NONE, HALAL, HARAM, MUSHBOOH
    private  String TextOcr;
    private List<String> BlocOcr;
    private  String CodeBarre;
    private String DetallResultAdditive;
    private String ReasonAdditive;
    private String LevelToxic;


    public enum StatusProduct {
        NONE,
        HALAL,
        HARAM,
        MUSHBOOH
    }

    // ######  CONSTRUCTOR  ######

    public Product() {
        // Each default product gets a fresh random UUID as its id. Every String field starts empty
        // and Status starts at NONE, except LevelToxic, which stays null; date also stays null.
        this.IdProduct = UUID.randomUUID().toString();
        IdUser = "";
        PRSID = "";
        this.date = null;
        this.ImageBase64 = "";
        this.bitmap = null;
        this.NameFile = "";
        this.TextAddiditive = "";
        this.Status = StatusProduct.NONE;
        this.TextOcr = "";
        this.CodeBarre ="";
        this.DetallResultAdditive = "";
        this.ReasonAdditive = "";
        this.BlocOcr = new ArrayList<String>();
    }

    /**
     * Takes every field at once and stores the given objects as they are, BlocOcr included. The
     * list therefore stays shared with the caller, and later changes on either side show on both.
     */
    public Product(String idProduct,String IdUser,String PRSID,Date date,String ImageBase64, Bitmap bitmap, String NameFile, String TextAddditive,
                   StatusProduct Status, String TextOcr, List<String> BlocOcr, String CodeBarre, String DetallResultAdditive, String ReasonAdditive, String LevelToxic) {

        this.IdProduct=idProduct;

        this.IdUser=IdUser;
        this.PRSID=PRSID;
        this.date = date;

        this.ImageBase64 = ImageBase64;
        this.bitmap = bitmap;
        this.NameFile = NameFile;
        this.TextAddiditive = TextAddditive;
        this.Status = Status;
        this.TextOcr = TextOcr;
        this.CodeBarre = CodeBarre;

        this.DetallResultAdditive = DetallResultAdditive;
        this.ReasonAdditive = ReasonAdditive;
        this.LevelToxic = LevelToxic;

        this.BlocOcr = BlocOcr;
    }

    // ###########   FUNCTION   #################
    public String toJSON() {

        // The date is written as yyyy-MM-dd HH:mm:ss and bitmap is skipped as transient. With
        // Gson's defaults, null fields such as LevelToxic or the date left by the default
        // constructor are omitted rather than written as null.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(this);
    }

    // ######  GETTER SETTER  ########################

    public String getIdUser() {
        return IdUser;
    }

    public void setIdUser(String idUser) {
        IdUser = idUser;
    }

    public String getPRSID() {
        return PRSID;
    }

    public void setPRSID(String PRSID) {
        this.PRSID = PRSID;
    }

    public Date getDate() {
        return this.date;
    }
    public void setDate(Date value) {
        this.date = value;
    }

    public String getImageBase64() {
        return this.ImageBase64;
    }
    public void setImageBase64(String value) {
        this.ImageBase64 = value;
    }

    public String getNameFile() {
        return NameFile;
    }

    public void setNameFile(String NameFile) {
        this.NameFile = NameFile;
    }

    public String getTextAddiditive() {
        return this.TextAddiditive;
    }
    public void setTextAddiditive(String TextAddiditive) {
        this.TextAddiditive = TextAddiditive;
    }

    public StatusProduct getStatus() {
        return this.Status;
    }
    public void setStatus(StatusProduct status) {
        this.Status = status;
    }

    public String getTextOcr() {
        return this.TextOcr;
    }
    public void setTextOcr(String textOcr) {
        this.TextOcr = textOcr;
    }

    public String getCodeBarre() {
        return CodeBarre;
    }

    public void setCodeBarre(String codeBarre) {
        this.CodeBarre = codeBarre;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    public String getDetallResultAdditive() {
        return DetallResultAdditive;
    }

    public void setDetallResultAdditive(String detallResultAdditive) {
        DetallResultAdditive = detallResultAdditive;
    }

    public String getReasonAdditive() {
        return ReasonAdditive;
    }

    public void setReasonAdditive(String reasonAdditive) {
        ReasonAdditive = reasonAdditive;
    }

    public String getIdProduct() {
        return IdProduct;
    }

    public void setIdProduct(String IdProduct) {
        this.IdProduct = IdProduct;
    }

    public String getLevelToxic() {
        return LevelToxic;
    }

    public void setLevelToxic(String levelToxic) {
        LevelToxic = levelToxic;
    }

    public List<String> getBlocOcr() {
        return BlocOcr;
    }

    public void setBlocOcr(List<String> blocOcr) {
        this.BlocOcr = blocOcr;
    }

    /**
     * Matching is exact and case-sensitive: HARAM gives HARAM, while haram or any other text gives
     * NONE. A null value throws NullPointerException at the first equals call.
     */
    public static StatusProduct GetStatusProduct(String value)
    {
        StatusProduct st = StatusProduct.NONE;
        if (value.equals("HALAL"))
            st= StatusProduct.HALAL;
        else if (value.equals("MUSHBOOH"))
            st = StatusProduct.MUSHBOOH ;
        else if (value.equals("HARAM"))
            st = StatusProduct.HARAM ;

        return st;
    }
}
