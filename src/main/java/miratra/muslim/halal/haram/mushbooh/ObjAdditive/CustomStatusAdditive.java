/*
 * Holds a status chosen for one additive, keyed by its own Id plus the additive's id, code and
 * name, and turns itself into JSON with Gson.
 */
package miratra.muslim.halal.haram.mushbooh.ObjAdditive;

import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class CustomStatusAdditive implements Serializable {

    private  String Id;
    private  String CodeAdditive;
    private  String IdAdditive;
    private  String NameAdditive;
    private  String Status;

    // ######  CONSTRUCTOR  ######
    public CustomStatusAdditive(String id,String idAdditive,String codeAdditive,String NameAdditive,String Status){
        this.Id=id;
        this.CodeAdditive=codeAdditive;
        this.IdAdditive=idAdditive;
        this.NameAdditive=NameAdditive;
        this.Status=Status;
    }

    // ###########  FUNCTION  #################
    public String toJSON(){
      // Gson writes each field under its Java name, such as CodeAdditive, and leaves out fields
      // that are null. The date format has no effect because the class holds no Date.
      return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(this);
    }

    // ######  GETTER SETTER  ########################

    public String getId() {
        return Id;
    }
    public void setId(String Id) {
        this.Id = Id;
    }

    public String getCodeAdditive() {
        return CodeAdditive;
    }
    public void setCodeAdditive(String CodeAdditive) {
        this.CodeAdditive = CodeAdditive;
    }

    public String getIdAdditive() {
        return IdAdditive;
    }
    public void setIdAdditive(String IdAdditive) {
        this.IdAdditive = IdAdditive;
    }

    public String getStatus() {
        return Status;
    }
    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getNameAdditive() {
        return NameAdditive;
    }

    public void setNameAdditive(String NameAdditive) {
        this.NameAdditive = NameAdditive;
    }
}
