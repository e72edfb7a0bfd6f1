/*
 * Holds one additive as read from the additive files, and, being Serializable, travels whole in an
 * Intent extra to the detail screen, as the list test reads it back. Only Reason has a setter. The
 * adapters pass Status to AsCLT to choose colours, and the Valid fields stay as the text the files
 * give.
 */
package miratra.muslim.halal.haram.mushbooh.ObjAdditive;

import java.io.Serializable;
import java.util.List;

/**
 * One food additive as the additive files describe it; the field names are the files' JSON keys.
 * Reason is not in the files: a scan sets it to the word that found the additive.
 */
public class ObjAdditive implements Serializable {

    private int ID;
    /**
     * The key that custom statuses and list rows match on, e.g. "E120".
     */
    private String Code;
    private String Title;
    private String Type;
    private String Description;
    /**
     * The file's own status; the adapters show the user's custom status for the same Code in its
     * place without changing this field.
     */
    private String Status;
    private String LevelToxic;
    private String Origin;
    private List<String> Indice;
    private List<String> IndiceIngredient;
    /**
     * Null until a scan sets it.
     */
    private String Reason;

    /**
     * Kept as raw text; nothing here parses them.
     */
    private String ValidEU;
    private String ValidUSA;
    private String ValidAUS;
    private String ValidBIO;
    private String ValidVEGAN;
    private String ValidJECFA;
    private String ValidCANCER;
    private String ValidPREGNANT;
    private String ValidBABIES;
    private String ValidVEGETARIAN;
    private String ValidALLERGIC;

    public int getID() { return ID; }

    public String getCode() { return Code; }

    public String getTitle() { return Title; }

    public String getType() { return Type; }

    public String getDescription() { return Description; }

    public String getStatus() { return Status; }

    public String getLevelToxic() { return LevelToxic; }

    public String getOrigin() { return Origin; }

    public List<String> getIndice() { return Indice; }

    public List<String> getIndiceIngredient() { return IndiceIngredient; }

    public String getReason() { return Reason; }

    public void setReason(String reason) { Reason = reason; }

    public String getValidEU() { return ValidEU; }

    public String getValidUSA() { return ValidUSA; }

    public String getValidAUS() { return ValidAUS; }

    public String getValidBIO() { return ValidBIO; }

    public String getValidVEGAN() { return ValidVEGAN; }

    public String getValidJECFA() { return ValidJECFA; }

    public String getValidCANCER() { return ValidCANCER; }

    public String getValidPREGNANT() { return ValidPREGNANT; }

    public String getValidBABIES() { return ValidBABIES; }

    public String getValidVEGETARIAN() { return ValidVEGETARIAN; }

    public String getValidALLERGIC() { return ValidALLERGIC; }
}
