/*
 * Records one evaluation as strings (language, type, result, value, a user message and a UTC
 * timestamp) plus a SendServer flag, and can serialize itself to JSON through Gson.
 */
package miratra.muslim.halal.haram.mushbooh.ObjAdditive;

import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class Evaluation implements Serializable {

    private  String Id;
    private  String Language;
    private  String Type;
    private  String Result;
    private  String Value;
    private String MessageUser;
    /**
     * Stored as given and never parsed or checked, so whatever format the caller uses ends up
     * unchanged in toJSON.
     */
    private String DatetimeUtc;
    private  boolean SendServer;

    // ######  CONSTRUCTOR  ######
    public Evaluation(String Id,String Language,String Type, String Result, String Value, String messageUser,String DatetimeUtc, boolean SendServer){
        this.Id=Id;
        this.Language=Language;
        this.Type=Type;
        this.Result=Result;
        this.Value = Value;
        this.MessageUser=messageUser;
        this.DatetimeUtc = DatetimeUtc;
        this.SendServer = SendServer;
    }

    // ###########   FUNCTION   #################
    public String toJSON(){
      // Every field, the boolean included, is written under its Java name, and Gson's default
      // settings skip null strings. The date format only matters for Date fields, which this class
      // lacks, so DatetimeUtc keeps the text it holds.
      return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(this);
    }

    // ######  GETTER SETTER  ########################
    public String getId() {
        return Id;
    }
    public void setId(String Id) {
        this.Id = Id;
    }

    public String getLanguage() {
        return Language;
    }
    public void setLanguage(String Language) {
        this.Language = Language;
    }

    public String getType() {
        return Type;
    }
    public void setType(String Type) {
        this.Type = Type;
    }

    public String getResult() {
        return Result;
    }
    public void setResult(String Result) {
        this.Result = Result;
    }

    public String getValue() {
        return Value;
    }
    public void setValue(String Value) {
        this.Value = Value;
    }

    public String getDatetimeUtc() {
        return this.DatetimeUtc;
    }
    public void setDatetimeUtc(String dateUtc) {
        this.DatetimeUtc = dateUtc;
    }

    public boolean isSendServer() {
        return SendServer;
    }

    public void setSendServer(boolean sendServer) {
        SendServer = sendServer;
    }

    public String getMessageUser() {
        return MessageUser;
    }

    public void setMessageUser(String messageUser) {
        this.MessageUser = messageUser;
    }
}
